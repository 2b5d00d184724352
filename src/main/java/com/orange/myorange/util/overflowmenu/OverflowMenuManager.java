package com.orange.myorange.util.overflowmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.settings.Settings;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.tutorial.TutorialActivity;

import java.util.Hashtable;
import java.util.List;

/**
 * @description overflow menu management for menu options use / implementations <br>
 * <code> - onCreate(Activity activity, Bundle savedInstanceState) <br>
 *          - onCreateOptionsMenu(String tag, Menu menu) <br>
 *          - onPrepareOptionsMenu(Activity activity, String tag, Menu menu, String overflowMenuCode) <br>
 *          - onOptionsItemSelected(Activity activity, String tag, MenuItem item) <br>
 *          - onOverflowMenu(Activity activity, String tag, MenuItem item)  <br>
 *          - onActivityResult(Activity activity, String tag, int requestCode, int resultCode, Intent data) <br>
 * </code>
 */
public class OverflowMenuManager {

    // request code of the settings screen and extra key used to restart the main activity
    public static final int SETTINGS_REQUEST_CODE = 2;
    public static final String RESTART_ACTIVITY = "restartActivity";

    // instance management
    private static OverflowMenuManager instance = null;

    // overflow menu list
    public Hashtable<Integer, String> optionsMenu;

    // menu of the activity : kept here by onPrepareOptionsMenu(...) call
    protected Menu androidOptionMenu;

    // reserved menu item for refresh
    protected MenuItem refreshMenuItem;

    // utility flag to launch the overflow menu once
    protected boolean doLaunchMenu = true;

    // refreshing activity
    protected boolean refreshing = false;

    // get instance
    public static OverflowMenuManager getInstance() {
        // Created on first call and shared by every activity, so the menu fields below hold the
        // state of whichever activity prepared its menu last.
        if (instance == null)
            instance = new OverflowMenuManager();
        return instance;
    }

    // activity creation
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state means the activity is being recreated; the whole application is
        // restarted rather than the screen being restored.
        if (savedInstanceState != null) { // recreated from a saved state
            MyOrangeApplication.restartApplication(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // requestFeature must run before the activity sets its content view, or Android
            // throws, so this onCreate has to be called before setContentView.
            activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            if (activity instanceof SherlockMapActivity) {
                ((SherlockMapActivity) activity).getSupportActionBar().hide();
            }
        }
    }

    /**
     * Same as the Activity overload, except that the action bar is always hidden instead of only
     * for map activities.
     */
    public void onCreate(SherlockListActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) { // recreated from a saved state
            MyOrangeApplication.restartApplication(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            activity.getSupportActionBar().hide();
        }
    }

    public void onCreate(SherlockFragmentActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) { // recreated from a saved state
            MyOrangeApplication.restartApplication(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            activity.getSupportActionBar().hide();
        }
    }

    public boolean onKeyUp(String tag, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Opens the overflow submenu added with id 30 in onPrepareOptionsMenu, so that method
            // must already have run to set androidOptionMenu.
            this.androidOptionMenu.performIdentifierAction(30 // overflow sub menu id
                    , 0);
            return true;
        }
        return false;
    }

    // interceptor for options menu creation
    public void onCreateOptionsMenu(String tag, Menu menu) {
        this.doLaunchMenu = false; // prevents the automatic launch of the overflow menu in onPrepareOptionsMenu
        MyLog.d(tag, "onCreateOptionsMenu");
    }


    // builds menu options
    public void onPrepareOptionsMenu(Activity activity, String tag, Menu menu, String overflowMenuCode) {
        MyLog.d(tag, "onPrepareOptionsMenu");
        this.androidOptionMenu = menu;
        // The menu and the id map are rebuilt from scratch on every prepare, so items and ids from
        // the previous pass never remain.
        this.androidOptionMenu.clear();
        this.optionsMenu = new Hashtable<Integer, String>();
        List<String> optionsList = ConfigManager.getInstance(activity).getOptionsMenus();
        int i;
        // Id 30 must match the id used by onKeyUp and by the delayed launch below.
        SubMenu subMenuView = this.androidOptionMenu.addSubMenu(Menu.FIRST, 30, 2, "");
        // Tutorial should be top
        if (MyOrangeApplication.tutoEnabled) {
            // Id 10 is reserved for the tutorial; onOverflowMenu recognises it by this id and not
            // by its code.
            MenuItem itemTuto = subMenuView.add(Menu.NONE, 10, 0, activity.getString(R.string.tutorial_label));
            this.optionsMenu.put(itemTuto.getItemId(), activity.getString(R.string.tutorial_label));
        }

        for (i = 0; i < optionsList.size(); i++) {
            // exclude the activity's label (to avoid go to itself, you're already here, period.)
            if (!optionsList.get(i).equals(overflowMenuCode)) {
                // Item id is 11 plus the index in optionsList, so the excluded entry leaves a gap:
                // with 4 options and index 1 excluded, the ids are 11, 13 and 14.
                subMenuView.add(Menu.NONE, 11 + i, i, ConfigManager.getInstance(activity).getMenuLabel(optionsList.get(i)));
            }
            // The excluded entry stays in the map too, so every activity sharing this manager
            // finds its own items in it.
            this.optionsMenu.put(11 + i, optionsList.get(i));
        }

        if (EdenLibManager.dataMode == "FROM_EDEN_PREPROD_HACK_MODE") {
            // configure MSISDN
            MenuItem item = subMenuView.add(Menu.NONE, 11 + i, i, "MSISDN");
            optionsMenu.put(
                    item.getItemId(),
                    "msisdn");
        }

        MenuItem subMenuItem = subMenuView.getItem();

        subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow);

        // Keeps the overflow icon always visible in the action bar instead of folding it away.
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // The flag is false only for the prepare that directly follows onCreateOptionsMenu, and it
        // is then reset. Any later prepare on API below 14 opens the submenu automatically.
        if (this.doLaunchMenu) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // before Android 4.0
                // The Handler binds to the calling thread's looper, and posting runs the launch
                // after this prepare has returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        androidOptionMenu.performIdentifierAction(30 // overflow sub menu id
                                , 0);
                    }
                }, 300);
            }
        } else
            this.doLaunchMenu = true;
    }

    public void onOptionsItemSelected(Activity activity, String tag, MenuItem item) {
        // The action bar home icon acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            // icon on the top left of action bar
            MyLog.d(tag, "Home...");
            activity.onBackPressed();
        } else {
            onOverflowMenu(activity, tag, item);
        }
    }

    // executes menu options
    public void onOverflowMenu(Activity activity, String tag, MenuItem item) {
        // Ids that are not in the map, such as items added by the activity itself, fall through
        // and do nothing.
        String menuCode = this.optionsMenu.get(item.getItemId());
        if (menuCode != null) {
            if (menuCode.equals("msisdn")) {
                MyLog.d(tag, "Configure MSISDN");
                showTestMSISDNDialog(activity, tag);
            } else if (item.getItemId() == 10) {
                Intent activityIntent = new Intent(activity, TutorialActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activityIntent.putExtra("from_option_menu", true);
                activity.startActivity(activityIntent);
            } else {
                MyLog.d(tag, menuCode + "...");
                Intent activityIntent = new Intent(activity, ConfigManager.getInstance(activity).getMenuClass(menuCode));
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (menuCode.equals("settings")) {
                    // Only settings is started for a result, so onActivityResult can restart the
                    // main activity when Settings asks for it.
                    activity.startActivityForResult(activityIntent, SETTINGS_REQUEST_CODE);
                } else
                    activity.startActivity(activityIntent);
            }
        }
    }

    public void onBackPressed(Activity activity, String tag) {
        Utils.overridePendingTransitionBack(activity);
    }

    protected void onActivityResult(Activity activity, String tag, int requestCode, int resultCode, Intent data) {
        MyLog.v(tag, "onActivityResult");
        if (requestCode == SETTINGS_REQUEST_CODE) {
            boolean needRestart = Settings.onActivityResult(tag, activity, data);
            if (needRestart) {
                restartMainActivity(activity, tag);
            }
        }
    }

    public void restartMainActivity(Activity activity, String tag) {
        MyLog.v(tag, "restartMainActivity");
        Intent activityIntent = new Intent(activity, MyOrangeActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP finishes every activity above an existing MyOrangeActivity, and the
        // RESTART_ACTIVITY extra tells it that this is a restart.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra(RESTART_ACTIVITY, true);
        activity.startActivity(activityIntent);
        activity.finish();
        // Called after finish so that the closing screen leaves without an animation.
        activity.overridePendingTransition(0, 0);
    }

    public void showTestMSISDNDialog(final Activity activity, final String tag) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle("Set up your MSISDN :");

        // Set an EditText view to get user input
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        input.setText(EdenLibManager.getMsisdn());
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The value is trimmed but not checked, so an empty entry is saved as it is and
                // still triggers a restart.
                String value = input.getText().toString().trim();
                EdenLibManager.setMsisdn(activity, value);
                restartMainActivity(activity, tag);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }

}
