package com.orange.myorange.ace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

import java.lang.reflect.Constructor;

/**
 * AceActivity provides an activity to load AceFragments.
 * You must add INTENT_ACE_FRAGMENT_CLASS parameter in Intent extra
 * You can also add INTENT_ACE_PAGE_ID with the page you want to load
 */
public class AceActivity extends AbstractOverflowMenuActivity implements OnFragmentRefreshedListener {
	
	public static final String TAG = AceActivity.class.getName();

	/** parameter to identify which fragment you want to load in AceActivity */
	public static final String INTENT_ACE_FRAGMENT_CLASS = "ace_fragment_class";
	
	/** Linked with AceFragment, to setup which ACE page should be displayed when you call loadPage on the AceFragment */
	public static final String INTENT_ACE_PAGE_ID = "ace_page_id";
	
	/** actionbar displayed by activity */
    private ActionBar actionBar;

    /** fragment used on the current activity */
	private Fragment currentFragment;

    @Override
    public String getOverflowMenuCode() {
        return "";
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLog.v(TAG, "onCreate");

		Utils.switchToUserLocale(this);
		setContentView(R.layout.ace_activity);
		

        // Action bar
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		if(savedInstanceState == null)
		{
			loadFragment();
		}
		else
		{
			currentFragment = getSupportFragmentManager().findFragmentByTag("content");
			loadFragment();
		}
	}

    @Override
    public void onPreRefresh() {
    }

    @Override
    public void onPostRefresh() {
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.v(TAG, "onPause");
        MyOrangeApplication.activityPaused(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MyLog.v(TAG, "onResume");
        MyOrangeApplication.activityResumed(this);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			MyLog.d(TAG,"Home...");
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
        MyLog.i(TAG,"onNewIntent");
		super.onNewIntent(intent);
		
		// Just update intent in activity
		setIntent(intent);
	}
	
	/**
	 * Load the Fragment whose class is given in the intent extras
	 */
	private void loadFragment() {
		Bundle extrasBundle = getIntent().getExtras();
		if(extrasBundle != null) {
            MyLog.i(TAG,"Arguments are not null");
			String classname  = (String)extrasBundle.get(INTENT_ACE_FRAGMENT_CLASS);
			if(classname != null) {
				clearFragments();
				currentFragment = createFragment(classname);
				// add fragment and check if existing (use-case : same fragment but different argument)
				addFragmentToStack(currentFragment, "content");		
			}
		}
	}
	
	/**
	 * Create Fragment instance from class name
	 * @param classname Fragment classname
	 * @return the created Fragment, or null on failure
	 */
	private Fragment createFragment(String classname) {
		MyLog.v(TAG, " create Fragment of class" + classname);
        try {
        	Constructor<?> ctr;
        	Class<?> frag = Class.forName(classname); 
            if (frag != null) {
            	ctr = frag.getConstructor(); 
                Fragment fragment = (Fragment) ctr.newInstance();
                Bundle extrasBundle = getIntent().getExtras();
                String pageId = (String) extrasBundle.get(AceActivity.INTENT_ACE_PAGE_ID);
        		if(pageId != null && fragment != null){
        			((AceFragment)fragment).setArguments((Bundle) extrasBundle.clone());
        		}
                extrasBundle.remove(AceActivity.INTENT_ACE_PAGE_ID);
        		return fragment;
            }
        } catch (Exception e) {
		    MyLog.v(TAG, "An exception occured while instanciating " + classname + " class", e);
        }
		return null;
	}
	
	/**
	 * Shows a Fragment, adding it if not yet added
	 * @param view we want to add
	 * @param tag associated with this Fragment
	 */
	private void addFragmentToStack(Fragment view, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// make transaction
		if(view.isAdded()) {
			ft.show(view);
		}
		else {
			ft.add(R.id.aceFragment, view, tag);
		}
		currentFragment = view;
		ft.commitAllowingStateLoss();
	}


	/**
	 * Remove the current fragment
	 */
	private void clearFragments() {
		MyLog.v(TAG, "clearFragments");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if(currentFragment != null ) {			
			ft.remove(currentFragment);
		}
		ft.commit();
	}

	/**
	 * No-op.
	 * @param menuCode
	 * @param menuLabel
	 */
    @Override
    public void updateMenuLabel(String menuCode, String menuLabel) {
    }	
}
