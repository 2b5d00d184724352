/*
 * Short-lived activity opened by a deep-link URI. It takes an optional menu code from the URI,
 * restarts the main activity in a fresh task if one is already running or else starts from the
 * splash screen, then finishes itself so it leaves nothing on screen.
 */
package com.orange.myorange.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.SplashActivity;

import java.util.List;

public class DeepLinkActivity extends Activity {
    private final static String TAG = "DeepLinkActivity";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate ");

        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        // Lists the running tasks to find out whether the main activity already roots one; this
        // API is deprecated, hence the suppression.
        List<RunningTaskInfo> services = activityManager
                .getRunningTasks(Integer.MAX_VALUE);

        Intent intent = getIntent();
        // The intent must carry a data URI, since getData() is dereferenced without a check.
        MyLog.v(TAG, "deep link host= " + intent.getData().getHost());
        MyLog.v(TAG, "deep link path= " + intent.getData().getPath());
        String menuToSet = null;
        // Only host menu, in any letter case, selects a menu; the leading slash is dropped, so
        // path /balance yields balance, while an empty path or / leaves it null.
        if (intent.getData().getHost() != null
                && intent.getData().getHost().equalsIgnoreCase("menu")) {
            String path = intent.getData().getPath();
            if (path != null && path.length() > 1) {
                menuToSet = path.substring(1);
            }
        }

        boolean alreadyRunning = false;
        // Stops at the first task whose base activity is the main activity.
        for (RunningTaskInfo task : services) {
            if (task.baseActivity.getClassName().equals(
                    "com.orange.myorange.MyOrangeActivity")) {
                alreadyRunning = true;
                bringMyOrangeActivityToFront(menuToSet);
            }
            if (alreadyRunning) {
                break;
            }
        }
        if (!alreadyRunning) {
            launchMyOrange(menuToSet);
        }

        finish();
    }

    private void bringMyOrangeActivityToFront(String menuToSet) {
        MyLog.v(TAG, "bringMyOrangeActivityToFront with menu " + menuToSet);
        Intent i = new Intent(this, MyOrangeActivity.class);
        if (menuToSet != null) {
            i.putExtra("setFragment", menuToSet);
        }
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the main activity
        // restarts with the setFragment extra rather than resuming its old state.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            MyLog.w(TAG, "MyOrange has not the show menu feature");
        }
    }

    private void launchMyOrange(String menuToSet) {
        MyLog.v(TAG, "launchMyOrange with menu " + menuToSet);
        Intent i = new Intent(getBaseContext(), SplashActivity.class);
        if (menuToSet != null) {
            i.putExtra("setFragment", menuToSet);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getBaseContext().startActivity(i);
    }

}
