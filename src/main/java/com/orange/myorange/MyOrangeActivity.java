/*
 * Runs the app's main screen: a side menu built from configuration and a content area that shows
 * one fragment per menu code. Menu codes map through ConfigManager to fragment classes, which are
 * created by reflection and cached in menuFragments. A side-menu click, or a SET_FRAGMENT or
 * CHANNEL extra read in onResume, goes through setCurrentFragment, getFragment and
 * addFragmentToStack, which hides the previous fragment and shows or adds the new one. The
 * overflow options menu is rebuilt on every onPrepareOptionsMenu, and optionsMenu maps item ids
 * back to menu codes. Side-menu open, close and swipe events are passed on to the current
 * fragment, and restartActivity rebuilds the fragments and both menus.
 */
package com.orange.myorange;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.orange.eden.util.MyLog;
import com.orange.myorange.ace.AceConnector;
import com.orange.myorange.assistance.messages.MessagesFragment;
import com.orange.myorange.myaccount.options.OptionsFragment;
import com.orange.myorange.settings.Settings;
import com.orange.myorange.sidemenu.SideMenu;
import com.orange.myorange.sidemenu.SideMenuAdapter;
import com.orange.myorange.sidemenu.SideMenuItem;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.authent.AuthentSwitchListener;
import com.orange.myorange.util.authent.AuthentSwitchManager;
import com.orange.myorange.util.overflowmenu.OverflowMenuManager;
import com.orange.myorange.util.tutorial.TutorialActivity;
import com.orange.myorange.util.ui.Appirater;
import com.orange.myorange.web.WebViewFragment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import shared.ui.actionscontentview.ActionsContentListener;
import shared.ui.actionscontentview.ActionsContentView;

public class MyOrangeActivity extends SherlockFragmentActivity implements ActionsContentListener,OnFragmentRefreshedListener, AuthentSwitchListener {

	private static final String TAG = "MyOrangeActivity";
	/**
	 * Cache from menu code to its fragment. getFragment and loadMenuFragments fill it, and
	 * clearFragments empties it. The same fragment instance is reused each time its menu is
	 * selected again.
	 */
	private final Hashtable<String, Fragment> menuFragments = new Hashtable<String, Fragment>();
	
	public static final String FROM_MAIN_ACTIVITY = "fromMain";
	/**
	 * Item id of the tutorial entry. Config-driven options use ids from 11 upward, so the two
	 * ranges do not overlap.
	 */
	public static final int OPTION_TUTORIAL = 10;
	public static final String SET_FRAGMENT = "setFragment";
	public static final String CHANNEL = "channel";
	public static final String GOTO_ADD_OPTIONS = "goto_add_options";
	public static final int SETTINGS_REQUEST_CODE = 2;


	private ActionsContentView viewActionsContentView;
	
	private Fragment currentFragment;
	
	private SideMenuAdapter menuAdapter;
	private List<SideMenuItem> menu;
	/**
	 * Sound descriptors opened by initTexts, kept so the next rebuild can close them.
	 */
	private final List<AssetFileDescriptor> menuSoundFiles = new ArrayList<AssetFileDescriptor>();
	
	private List<String> rootMenus;
	private Context context;
	private ListView menuListView;
	private Menu androidOptionMenu;
	/**
	 * Maps each overflow item id to its menu code, or to the tutorial label for OPTION_TUTORIAL.
	 * It is rebuilt on every onPrepareOptionsMenu.
	 */
	private Hashtable<Integer, String> optionsMenu;
	public final static int MENU_SHARE = 23;
	public final static int MENU_SEARCH = 24;
	public final static int MENU_REFRESH = 25;
	public final static int MENU_ADD = 26;
	public final static int MENU_INFO = 27;
	public final static int MENU_DELETE = 28;
	public final static int MENU_EDIT = 29;
	private ActionBar actionBar;
	private String currentMenuCode;
	private ConfigManager configManager;
	private SideMenu sideMenu;
	private MenuItem refreshMenuItem;
	/**
	 * Set to false in the constructor and never changed, so the extras branch in onResume always
	 * runs.
	 */
	private final boolean skipRefresh;
	private AuthentSwitchManager authManager;

	/**
	 * Id of the overflow submenu. Both the hardware menu key and the delayed auto-open use it to
	 * open the submenu.
	 */
	public final static int SUB_MENU_ID = 30;

	/**
	 * True between onPreRefresh and onPostRefresh. createRefreshOptionMenu reads it to choose the
	 * refresh item's state.
	 */
	private boolean refreshing;
	
	
	public MyOrangeActivity() {
		skipRefresh=false;
		refreshing = false;
		// Starts true. onCreateOptionsMenu clears it so the first prepare after creation does not
		// auto-open the submenu.
		doLaunchMenu = true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate");
        if (savedInstanceState != null){
        	MyOrangeApplication.restartApplication(this);
        }
		
		// requestFeature must be called before any content is attached, which happens later at
		// attachToDecor. The bar is hidden here and shown again once configured.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Request the action bar window feature
		    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		    //Hide the actionbar
		    getSupportActionBar().hide();
		}
		
		
		context = this.getApplicationContext();
		configManager = ConfigManager.getInstance(context);
		// This activity is the listener, so onAuthenticationDone is called back on it.
		authManager = new AuthentSwitchManager(this, "myOrangeDialog",this);
		
		actionBar=getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_home_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.show();
		
		
		
		//Associate our main interface layout to the ActionsContentLayout
		final LayoutInflater inflater = LayoutInflater.from(this);
		viewActionsContentView = (ActionsContentView) inflater.inflate(R.layout.actions_content_view, null);
		// Attaches the side-menu layout and the content layout to the window decor. This supplies
		// R.id.menu and R.id.content, which later lookups and fragment transactions depend on.
		viewActionsContentView.attachToDecor(this,R.layout.sidemenu, R.layout.myorange_content);
		viewActionsContentView.setListener(this);

		sideMenu= (SideMenu) viewActionsContentView.findViewById(R.id.side_menu);
		// Touch on the side menu stays off while content is shown. onActionsShown and
		// onContentShown toggle it.
		sideMenu.setTouchEnabled(false);

		final LayoutInflater infla = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		final View sideMenuFooter= infla.inflate(R.layout.sidemenu_footer, null);
		

		menu= new ArrayList<SideMenuItem>();

		// rootMenus must be set before loadMenuFragments and initTexts, because both walk it.
		rootMenus=configManager.getRootMenus();
		currentMenuCode = configManager.getCurrentMenu();
		final Bundle extras= this.getIntent().getExtras();
		if (extras != null) {
			final String fragmentToset = extras.getString(SET_FRAGMENT);
			// A SET_FRAGMENT extra overrides the stored menu and is written back to the config.
			// initTexts later re-reads the current menu from the config.
			if (fragmentToset !=null){
				currentMenuCode= fragmentToset;
			}
			configManager.setCurrentMenu(currentMenuCode);
		}
		

		// After recreation the fragment manager has already restored fragments under their
		// menu-code tags. Collecting them here lets clearFragments remove them, so no stale copies
		// stay in the content area.
		if (savedInstanceState != null) {
			loadMenuFragments();
		}
		// Runs on every create. On a fresh start the cache is empty, and this commits an empty
		// transaction.
		clearFragments();
		menuListView= (ListView) findViewById(R.id.menu);
		// The footer cannot be selected and is added before initTexts sets the adapter. On older
		// platforms addFooterView must come before setAdapter.
		menuListView.addFooterView(sideMenuFooter, null, false);
		
		// The first screen is shown before the side menu is built. This call caches the fragment,
		// so initTexts reuses it.
		final Fragment fragmentToSet = getFragment(currentMenuCode);
		if (fragmentToSet != null){
			addFragmentToStack(fragmentToSet, currentMenuCode);
			actionBar.setDisplayHomeAsUpEnabled(true);
			viewActionsContentView.showContent();
			
		}
		
		AdapterView.OnItemClickListener mainMenuItemListener = new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
				// The position indexes the `menu` list directly, because the list has no header
				// views and the footer comes after all items.
				menuAdapter.setSelectedPos(position);
				setCurrentFragment(position);
			}
		};
		menuListView.setOnItemClickListener(mainMenuItemListener);
		
		
		if (configManager.isSidemenuShownAtLaunch()){
			viewActionsContentView.showActions();
		} else {
			// When the side menu is not configured to show at launch, it opens only once, on the
			// very first launch, and the preference records that.
			final boolean isFirstLaunch = PrefManager.getPreferencesBoolValue(this, "isFirstLaunch", true);
			if (isFirstLaunch){
				viewActionsContentView.showActions();
				PrefManager.saveBoolInPreferences(this, "isFirstLaunch",false);
			}
		}
		
		//Get common text from menu config file
		initTexts();

		if (!configManager.isRaterDisabled()) {
			Appirater.appLaunched(this);
		}

	}

	
	public AuthentSwitchManager getAuthManager() {
		return this.authManager;
	}

	
	/**
	 * Removes every cached fragment in one transaction and then empties the cache. The next
	 * getFragment for any code creates a new instance.
	 */
	private void clearFragments(){
		MyLog.v(TAG, "clearFragments");

		final FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
		final Enumeration<String> menucodes = menuFragments.keys();
		while (menucodes.hasMoreElements()) {
			final String key = menucodes.nextElement();
			MyLog.v(TAG,"remove Fragment " + key);
			final Fragment fragmentToRemove = menuFragments.get(key);
			ft.remove(fragmentToRemove);

		}
		ft.commit();
		menuFragments.clear();
		
	}
	
	public String getCurrentMenuCode() {
		return currentMenuCode;
	}

	private void initTexts(){

		// The user locale is applied first, so the labels and R.string lookups below resolve in
		// that language.
		Utils.switchToUserLocale(this);

		//Side menu is shown on the left
		viewActionsContentView.setActionsSide(this,"left");

		//Get menus labels from config file
		configManager.loadMenuLabels();
		//Set the app title
		setTitle(getString(R.string.app_name));
		
		//Prepare menu adapter

		for (final AssetFileDescriptor oldSoundFile : menuSoundFiles) {
			try {
				oldSoundFile.close();
			} catch (IOException e) {
				MyLog.e(TAG, "Error while closing sound file", e);
			}
		}
		menuSoundFiles.clear();
		menu.clear();

		currentMenuCode = configManager.getCurrentMenu();
		// Flattened index of the current menu in `menu`, where roots and their children are
		// interleaved. With roots A (children a1, a2) and B (child b1), `menu` becomes [A, a1, a2,
		// B, b1]. If b1 is current, menu.size() is 4 just before it is added, so position 4 is
		// selected.
		int defaultSelectedPos = 0;
		for (int i=0;i<rootMenus.size();i++){
			final String menuCode = rootMenus.get(i);
			if (menuCode.equals(currentMenuCode)){
				defaultSelectedPos= menu.size();
			}
			menu.add(new SideMenuItem(0,menuCode, configManager.getMenuLabel(menuCode),null,null));
			final List<String> childMenus= configManager.getMenus(menuCode);
			for (int j=0;j<childMenus.size();j++){
				final String childMenuCode=childMenus.get(j);
				if (childMenuCode.equals(currentMenuCode)){
					defaultSelectedPos= menu.size();
				}
				AssetFileDescriptor soundFile = null;

				final String sound = configManager.getMenuSound(childMenuCode);
				// Sound lookup tries the localized file first, then the default. For sound "x" and
				// language "fr" it tries sound/x_fr.mp3, then sound/x.mp3. If both fail, the item
				// gets a null sound.
				if(!TextUtils.isEmpty(sound)){
					MyLog.v(TAG, "Looking for sound asset file : sound/" + sound + "_" + Utils.getUserLocale(context).getLanguage().toLowerCase() + ".mp3");
					try {
						soundFile = context.getAssets().openFd("sound/" + sound + "_" + Utils.getUserLocale(context).getLanguage().toLowerCase() + ".mp3");
					}catch (IOException e) {
						MyLog.v(TAG, "Fallback to default sound asset file : sound/" + sound + ".mp3");
						try {
							soundFile = context.getAssets().openFd("sound/" + sound + ".mp3");
						}catch (IOException e2) {
							MyLog.e(TAG, "Error while getting this sound file", e2 );
						}
					}
				}
				
				if (soundFile != null) menuSoundFiles.add(soundFile);
				// Children get level 1 with an icon and sound. Roots get level 0 with neither.
				menu.add(new SideMenuItem(1,childMenuCode, configManager.getMenuLabel(childMenuCode),configManager.getMenuIcon(childMenuCode), soundFile));
				// The messages fragment is added hidden as soon as its menu entry exists, so it is
				// live before the user opens it. When it is already added, or is the screen being
				// opened, only its title is refreshed.
				if (childMenuCode.equals("messages")){

					// getFragment may create and cache the messages fragment here, so a later
					// selection reuses this same instance.
					final MyOrangeAbstractFragment msgFragment=(MyOrangeAbstractFragment) getFragment(childMenuCode);
					final FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
					if (!msgFragment.isAdded() && msgFragment != currentFragment){
						ft.add(R.id.content, msgFragment,childMenuCode);
						ft.hide(msgFragment);
						if (currentFragment != null) ft.show(currentFragment);
						// Allowing state loss lets this commit run even after the activity state
						// has been saved, for example during a restart triggered from
						// onActivityResult.
						ft.commitAllowingStateLoss();
					} else {
						msgFragment.setTitle();
					}
				}
			}
		}
		// A new adapter is built on each rebuild, with the position computed above already
		// selected.
		menuAdapter= new SideMenuAdapter(this,menu,defaultSelectedPos);

		menuListView.setAdapter(menuAdapter);
	}
	
	@Override
	public void updateMenuLabel(final String menuCode, final String menuLabel){

		for (int i=0;i<menu.size();i++){
			final SideMenuItem menuItem=menu.get(i);
			if (menuItem.getCode().equals(menuCode)){
				menuItem.setLabel(menuLabel);
				menuAdapter.updateMenuView(i);
			}
		}
		

	}

	

	@Override
	public void onPause(){
		super.onPause();
		MyLog.v(TAG, "onPause");
		menuAdapter.onPause();
		authManager.setPaused(true);
		MyOrangeApplication.activityPaused(this);
	}

	

	@Override
	protected void onNewIntent(final Intent intent) {
		MyLog.i(TAG, "onNewIntent " + intent.getData());
		super.onNewIntent(intent);
		this.setIntent(intent);
	}

	
	@Override
	public void onResume(){
		super.onResume();
		MyLog.v(TAG, "onResume");
		MyOrangeApplication.activityResumed(this);
		
		StatisticsManager.getInstance(this).sendViewEvent(this,"myorange_view");
		
		authManager.setPaused(false);

		// While authentication is ongoing, all intent handling is deferred. onAuthenticationDone
		// calls onResume again to run it.
		if (!authManager.authenticationOnGoing()){
			final Intent intent=this.getIntent();
			final boolean restart = intent.getBooleanExtra("restartActivity", false);
			if (restart){
				// The flag is removed before restarting, so a later resume does not restart again.
				intent.removeExtra("restartActivity");
				restartActivity();
			}
			
			if (!skipRefresh){
				MyLog.i(TAG, "refresh not skipped");


				final Bundle extras= this.getIntent().getExtras();
				
				if (extras != null) {
					String fragmentToset = extras.getString(SET_FRAGMENT);
					final String channel = extras.getString(CHANNEL);
					// A CHANNEL extra takes precedence over SET_FRAGMENT and is mapped to a menu
					// code by the config.
					if (channel!=null){
						fragmentToset = ConfigManager.getInstance(this).getChannelMenu(channel);
					}
					MyLog.i(TAG, "Fragment to set :" + fragmentToset);

					final int pos = menuAdapter.getItemPosition(fragmentToset);
					// The extras are removed only when the code is found in the side menu.
					// Otherwise they stay on the intent and the lookup repeats on the next resume.
					if (pos != -1){
						menuAdapter.setSelectedPos(pos);
						setCurrentFragment(pos);
						intent.removeExtra(SET_FRAGMENT);
						intent.removeExtra(CHANNEL);


						// GOTO_ADD_OPTIONS is read from the extras fetched above. It has an effect
						// only when the switch made an OptionsFragment current.
						final boolean gotoAddOptions = extras.getBoolean(GOTO_ADD_OPTIONS);
						if (gotoAddOptions){
							intent.removeExtra(GOTO_ADD_OPTIONS);

							if (currentFragment != null && (currentFragment instanceof OptionsFragment)){
								((OptionsFragment) currentFragment).startWithAddOptions();
							}
						}
					} else{
						MyLog.e(TAG, "Should not happen");
					}

				}
					
			} 
			
		}
		
		
		
		
		
	}
	

	@Override
	public void onPostResume(){
		super.onPostResume();
		// Authentication resumes only after the activity has fully resumed, and its completion
		// calls back into onAuthenticationDone.
		if (authManager.authenticationOnGoing()){
			authManager.continueAuthentication();
		}

	}

	

	/**
	 * Hides the previous fragment, then shows the new one if it is already added, or adds it under
	 * its menu-code tag. That tag is what loadMenuFragments looks up after recreation. When the
	 * new fragment is the current one, it is hidden and shown in the same transaction.
	 */
	private void addFragmentToStack(final Fragment fragmentToSet, final String tag) {
		//Reuse the fragment if already added, otherwise add it

		final FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) ft.hide(currentFragment);
		if (fragmentToSet.isAdded()){
			ft.show(fragmentToSet);
		}
		else {
			ft.add(R.id.content, fragmentToSet,tag);
		}

		currentFragment=fragmentToSet;
		ft.commitAllowingStateLoss();
	}

	private void loadMenuFragments(){
		MyLog.v(TAG, "loadMenuFragments");
		final FragmentManager fm = getSupportFragmentManager();

		//Collect the fragments restored by the fragment manager
		for (int i=0;i<rootMenus.size();i++){
			// Only child menu codes are scanned, since only child entries are added by tag through
			// the side menu.
			final List<String> childMenus= configManager.getMenus(rootMenus.get(i));
			for (int j=0;j<childMenus.size();j++){
				final String menucode=childMenus.get(j);
				final Fragment f=  fm.findFragmentByTag(menucode);
				if (f != null){
					menuFragments.put(menucode, f);
				}
			}

		}
	}

	/**
	 * Returns the cached fragment for a code, or builds one with the configured class's
	 * no-argument constructor and caches it. Arguments carry MENU_CODE and, when configured,
	 * WEB_URL. If the config has no class, or construction throws, it returns null and caches
	 * nothing. Every creation disables the refresh item until the fragment reports it has
	 * refreshed.
	 */
	private Fragment getFragment(final String menuCode ) {

		MyLog.v(TAG, " get Fragment of " + menuCode );
		
		Fragment fragmentToSet = menuFragments.get(menuCode);

		if (fragmentToSet != null){
			MyLog.v(TAG, " fragment already created ");
		} else {
			
			//Disable refresh button in action bar until the fragment in refreshed
			if (refreshMenuItem != null) refreshMenuItem.setEnabled(false);
			
			MyLog.v(TAG, " creating fragment ... ");

			@SuppressWarnings("rawtypes")
			final
			Class fragmentClass = configManager.getMenuClass(menuCode);
			if (fragmentClass != null){
				try {
					final String url=configManager.getMenuUrl(menuCode);
					final Constructor ctr = fragmentClass.getConstructor();
					fragmentToSet = (Fragment) ctr.newInstance();
					final Bundle args = new Bundle();
					args.putString("MENU_CODE", menuCode);
					if (url != null){
						args.putString("WEB_URL",url);
					}
					fragmentToSet.setArguments(args);
					menuFragments.put(menuCode, fragmentToSet);
				} catch (final Exception e) {
					MyLog.v(TAG, "An exception occured while instanciating "+fragmentClass.getName() + " class",e);
					fragmentToSet=null;
				}

			}
		}
		

		return fragmentToSet;
	}
	
	@Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
		final boolean b;
        // The menu key is always consumed. The overflow submenu opens only while the content, not
        // the side menu, is shown.
        if (keyCode == KeyEvent.KEYCODE_MENU) 
        {
        	// toggle the menu when the hardware button on the phone  is pressed.
        	if (viewActionsContentView.isContentShown())
        	androidOptionMenu.performIdentifierAction(MyOrangeActivity.SUB_MENU_ID, 0);
            b = true;
        }
        else
        {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }
	
	
	public Menu getMenu(){
		return androidOptionMenu;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Marks the menu as just created, so the next onPrepareOptionsMenu skips the auto-open.
		doLaunchMenu = false;
		
		MyLog.d(TAG,"onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}
	
	private boolean doLaunchMenu;
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu){

		MyLog.d(TAG,"onPrepareOptionsMenu");

		androidOptionMenu=menu;
		// The whole menu is cleared and rebuilt on every prepare, so optionsMenu is replaced as
		// well.
		androidOptionMenu.clear();

		optionsMenu= new Hashtable<Integer, String>();
		
		// get the option menu entries from the config file
		final List<String> optionsList=configManager.getOptionsMenus();
		
		//Create the overflow submenu
		final SubMenu subMenu1 =androidOptionMenu.addSubMenu(1, SUB_MENU_ID, 2, "");

		// Specific menu: tutorial
		if (MyOrangeApplication.tutoEnabled) {
			MenuItem item = subMenu1.add(0, OPTION_TUTORIAL, Menu.NONE, this.getResources().getString(R.string.tutorial_label));
			optionsMenu.put(item.getItemId(),this.getResources().getString(R.string.tutorial_label));
		}

		int counter;
		for (counter=0;counter<optionsList.size();counter++){
			// Ids are counter + 11 and order is counter. Three configured options get ids 11, 12
			// and 13.
			final MenuItem item = subMenu1.add(0, counter + 11, counter, configManager.getMenuLabel(optionsList.get(counter)));
			optionsMenu.put(item.getItemId(),optionsList.get(counter));
		}

		// Only in this data mode, an extra entry is added after the loop with the next id. With
		// three options that is id 14, at order 3.
		if (EdenLibManager.dataMode.equalsIgnoreCase("FROM_EDEN_PREPROD_HACK_MODE")){
			//Submenu for EDEN server preprod manual Msisdn configuration
			final MenuItem configureMSISDN = subMenu1.add(0, counter + 11, counter, "MSISDN");
			optionsMenu.put(configureMSISDN.getItemId(), "msisdn");
		}


		final MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.ic_menu_moreoverflow);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


		// Before Ice Cream Sandwich, open the submenu shortly after the menu is created
		if (doLaunchMenu && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			     @Override
			     public void run() {
			    	 androidOptionMenu.performIdentifierAction(MyOrangeActivity.SUB_MENU_ID, 0);
			     }
			}, 300);
		} else {
			doLaunchMenu = true;
		}
		// The refresh item is added after the clear, so it is recreated with the current
		// refreshing state every time.
		createRefreshOptionMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	
	private void createRefreshOptionMenu(final Menu menu) {
		
		refreshMenuItem =menu.add(1, MENU_REFRESH, 0,"");
		refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// While refreshing, the item is visible and disabled and shows the progress layout as its
		// action view. Otherwise it is hidden.
		refreshMenuItem.setEnabled(!refreshing);
		if(refreshing) {
			refreshMenuItem.setVisible(true);
			refreshMenuItem.setActionView(R.layout.option_menu_refresh);
		} else {
			refreshMenuItem.setVisible(false);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
  	
		if(item.getItemId()==android.R.id.home)
        {
			//Do not allow the user to change screens when in selection mode
			final Fragment fragmentToSet = getFragment(currentMenuCode);
        	// Opening the side menu is refused while the messages screen is in selection mode, and
        	// false is returned.
        	if (fragmentToSet instanceof MessagesFragment && ((MessagesFragment) fragmentToSet).isInSelectionMode()){
        		return false;
			}

			MyLog.d(TAG,"Home...");
			if (viewActionsContentView.isActionsShown()) {
				viewActionsContentView.showContent();
			} else {
				viewActionsContentView.showActions();
			}
        }
		else {

			//Find out the menu code of the clicked item
			final String menuCode = optionsMenu.get(item.getItemId());
			// Ids not in optionsMenu, such as the submenu itself, are ignored here and fall
			// through to super.
			if (menuCode != null){
				// The "msisdn" code is checked before the tutorial id, so the tutorial entry,
				// whose stored value is its label, reaches the second branch.
				if (menuCode.equals("msisdn")){
					MyLog.d(TAG,"Configure MSISDN");
					OverflowMenuManager.getInstance().showTestMSISDNDialog(this, TAG);
				} else if (item.getItemId()== OPTION_TUTORIAL){
					final Intent editPrefs = new Intent(this, TutorialActivity.class);
					editPrefs.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					editPrefs.putExtra("from_option_menu", true);
					startActivity(editPrefs);
				}
				else {

					MyLog.d(TAG,menuCode + "...");
					final Intent editPrefs = new Intent(this, configManager.getMenuClass(menuCode));
					editPrefs.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					if (menuCode.equals("settings")){
						// Only settings is started for a result, so onActivityResult can ask
						// Settings whether to restart.
						startActivityForResult(editPrefs,SETTINGS_REQUEST_CODE);
					} else {
						startActivity(editPrefs);
					}
				}

			}
			

		}

        return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTINGS_REQUEST_CODE){
			boolean restartApp = Settings.onActivityResult(TAG, this, data);
			
			if (restartApp){
				restartActivity();
			}
		}

	}

	/**
	 * runOnUiThread runs its action at once when called on the UI thread, and posts it otherwise.
	 * The fragments are cleared, the side menu and options menu are rebuilt, and then the config's
	 * current menu is shown again.
	 */
	private void restartActivity() {
		MyLog.v(TAG, "restartActivity");
		//Restart menu data by clearing fragments & loading initTexts() : 
		runOnUiThread(new Runnable () {

			@Override
			public void run() {
				clearFragments();

			}
		});


		initTexts();
		
		invalidateOptionsMenu();

		

		//Reinitialize ACE unless it is shunted
		if (!configManager.isAceShunted()){ 
			AceConnector.getInstance(this).init();
		}

		runOnUiThread(new Runnable () {

			@Override
			public void run() {
				// -1 makes setCurrentFragment take the current menu from the config instead of a
				// list position.
				setCurrentFragment(-1);

			}
		});
		
	}
	
	private void setCurrentFragment(final int pos){
		MyLog.v(TAG, "setCurrentFragment " + pos );
		
		// The config's current menu is updated only when a fragment could be resolved. For an
		// unresolvable code, only currentMenuCode changes.
		if (pos!=-1){
			currentMenuCode=menu.get(pos).getCode();
		} else {
			currentMenuCode=configManager.getCurrentMenu();
		}

		final Fragment fragmentToSet = getFragment(currentMenuCode);
		if (fragmentToSet != null){
			configManager.setCurrentMenu(currentMenuCode);
			addFragmentToStack(fragmentToSet, currentMenuCode);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			viewActionsContentView.showContent();

		}

		
	}

	@Override
	public void onActionsShown() {

		actionBar.setDisplayHomeAsUpEnabled(false);
		// When the config turns titles off, the title is hidden while the side menu is open and
		// shown again with the content.
		if (!configManager.displayTitle()) actionBar.setDisplayShowTitleEnabled(false);

		setTitle(getString(R.string.app_name));
		
		if (currentMenuCode!=null){
			final Fragment fragmentToSet = getFragment(currentMenuCode);
			// UnderConstructionFragment is skipped. The cast assumes every other menu fragment
			// implements ActionsContentListener.
			if (fragmentToSet != null && !(fragmentToSet  instanceof UnderConstructionFragment)){
				((ActionsContentListener) fragmentToSet).onActionsShown();
			}
		}
		
		sideMenu.setTouchEnabled(true);
		
		
	}

	@Override
	public void onContentShown() {

		actionBar.setDisplayHomeAsUpEnabled(true);
		if (!configManager.displayTitle()) actionBar.setDisplayShowTitleEnabled(true);
		
		if (currentMenuCode!=null){
			final Fragment fragmentToSet = getFragment(currentMenuCode);
			if (fragmentToSet != null && !(fragmentToSet  instanceof UnderConstructionFragment)){
				((ActionsContentListener) fragmentToSet).onContentShown();
			}
		}
		
		// Side-menu touch is disabled again, so touches while the content is shown do not reach
		// the side menu.
		sideMenu.setTouchEnabled(false);
		
	}

	@Override
	public void onStartSwipe() {
		if (currentMenuCode!=null){
			final Fragment fragmentToSet = getFragment(currentMenuCode);
			if (fragmentToSet != null && !(fragmentToSet  instanceof UnderConstructionFragment)){
				((ActionsContentListener) fragmentToSet).onStartSwipe();
			}
		}

	}

	@Override
	public void onEndSwipe() {
		if (currentMenuCode!=null){
			final Fragment fragmentToSet = getFragment(currentMenuCode);
			if (fragmentToSet != null && !(fragmentToSet  instanceof UnderConstructionFragment)){
				((ActionsContentListener) fragmentToSet).onEndSwipe();
			}
		}
	}

	@Override
	public void onPreRefresh() {
		refreshing = true;
		// Invalidating re-runs onPrepareOptionsMenu, whose createRefreshOptionMenu reads the
		// refreshing flag.
		this.invalidateOptionsMenu();
	}

	@Override
	public void onPostRefresh() {
		refreshing = false;
		this.invalidateOptionsMenu();
	}

	

	@Override
    public void onBackPressed() {
		
		// With content shown, Back first clears the messages selection, then lets a web view go
		// back, and otherwise opens the side menu. With the side menu open, Back resets the menu
		// and roaming state and finishes.
		if (viewActionsContentView.isContentShown()){
        	
			final Fragment fragmentToSet = getFragment(currentMenuCode);
			
        	if (fragmentToSet instanceof MessagesFragment && ((MessagesFragment) fragmentToSet).isInSelectionMode()){
        		((MessagesFragment) fragmentToSet).switchSelectionMode(-1); // Remove the selection
        		
			//On back button press in webview go to the previous page		
       		} else if (fragmentToSet instanceof WebViewFragment && ((WebViewFragment) fragmentToSet).onBackPressed()) {
				// handled by the web view
			} else {
				viewActionsContentView.showActions();
			}
        			                    
        } else {
        	
        	configManager.resetCurrentMenu();
        	configManager.setInProspectMode(false);
			// The roaming warning is re-armed from preferences, defaulting to true.
			Utils.checkRoaming = PrefManager.getPreferencesBoolValue(context,"displayRoamingWarn",true);
			Utils.isRoaming = false;
        	finish();
        }
    }
	
	public void hideActions(){
		if(viewActionsContentView.isActionsShown())
		viewActionsContentView.showContent();
	}


	public void setSwipeEnabled(final boolean isValueEnabled) {
		viewActionsContentView.setSwipingEnabled(isValueEnabled);
	}


	@Override
	public void onAuthenticationDone(final boolean isSuccess) {
		// Re-runs the deferred intent handling in onResume whether or not authentication
		// succeeded.
		onResume();

	}


}
