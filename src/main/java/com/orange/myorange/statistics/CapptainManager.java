/*
 * Forwards app statistics to the Capptain agent. Each stat id is turned into a tracking path
 * through the tables the parent's init fills, and events are dropped when statistics are off or
 * the plan failed to load. A view event opens an agent activity, and onActivityPaused closes it
 * only for that same activity, so the two calls pair up through currentActivity. The first view
 * event also registers the device for push messages, checking Play services when no registration
 * id is stored. The registered flag is set either from a stored id or from a successful callback,
 * and it stops later attempts.
 */
package com.orange.myorange.statistics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orange.eden.util.MyLog;
import com.orange.myorange.util.pushnotif.GcmManager;
import com.ubikod.capptain.android.sdk.CapptainAgent;

public class CapptainManager extends StatisticsManager
    implements GcmManager.GcmRegistrationListener {

  /**
   * Request code handed to the Play services error dialog so that a resolution result can be
   * matched to this check.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  /**
   * Activity whose view was last opened with the agent; onActivityPaused compares against it and
   * clears it after ending the view.
   */
  private Activity currentActivity;
  /**
   * This class's own context field, separate from the parent's static mContext; every agent call
   * here goes through this one.
   */
  private Context mContext;

  /**
   * Becomes true once a push registration id exists, which stops sendViewEvent from trying again;
   * it stays false after a failed registration, so the next view event retries.
   */
  private boolean registered = false;

  public CapptainManager(Context ctx) {
    // TAG is a static field of the parent, so this assignment changes the log tag used by every
    // statistics class, including the Builder.
    TAG = "CapptainManager";
    // Reads the on/off preference and loads the stats tables at construction, so the manager can
    // send as soon as the Builder returns it.
    init(ctx);
  }

  @Override
  public void init(Context ctx) {
    // Kept in this class's field first; super.init then stores the same context in the parent's
    // static field and loads the preference and tables.
    mContext = ctx;
    super.init(ctx);
    MyLog.v(TAG, "Capptain enabled ? "+ CapptainAgent.getInstance(ctx).isEnabled());
  }

  /**
   * Vérification de la version du service Google play
   */
  private boolean checkPlayServices(Activity ctx) {
    MyLog.v(TAG, "checkPlayServices");
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
    // Only SUCCESS counts as available; any other code makes the method return false, whether or
    // not a dialog is shown.
    boolean playServicesOK = resultCode == ConnectionResult.SUCCESS;
    if (!playServicesOK) {
      // Only errors the user can resolve get a dialog; the others are just logged.
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
      {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                resultCode,
                ctx,
                PLAY_SERVICES_RESOLUTION_REQUEST);
        errorDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                  }
                });
        errorDialog.show();
      }
      MyLog.v(TAG, "Play services not OK");
    }
    else {
      MyLog.v(TAG, "Play services are OK");
    }
    return playServicesOK;
  }

  @Override
  public void onGcmUnregistrationDone(String operationStatus) {
  }

  @Override
  public void onGcmRegistrationDone(String operationStatus) {
    MyLog.v(TAG, "onGcmRegistrationDone "+ operationStatus);
    // Compared case-insensitively with "ok"; any other status leaves registered false so a later
    // view event tries again.
    if (operationStatus.equalsIgnoreCase("ok")) {
      GcmManager.addGcmUser(mContext);
      registered = true;
    }
  }

  private void registerToGcm(Activity ctx) {
    MyLog.v(TAG, "registerToGcm");
    // Registration is attempted only while the agent itself is enabled, which setStatActivation
    // keeps in step with the user's choice.
    if (CapptainAgent.getInstance(ctx).isEnabled()) {
      String registrationId = GcmManager.getRegistrationId(ctx);

      // An empty stored id means no registration yet: Play services are checked first, then
      // registration runs in the background with this object as listener, so registered is set
      // later in onGcmRegistrationDone.
      if (TextUtils.isEmpty(registrationId)) {
        if (checkPlayServices(ctx)) {
          GcmManager.registerInBackground(ctx, this);
        }
      }
      else {
        MyLog.v(TAG, "GCM is already registered");
        // A stored id is enough to skip registration from now on.
        registered = true;
      }
    }
    else {
      MyLog.v(TAG, "CapptainAgent isn't enabled");
    }
  }

  @Override
  public void sendViewEvent(Activity act, String statID) {
    if (isReadyAndActive()) {
      // Registration is tried here, on view events only, and only on API level 8 or higher.
      if (!registered && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
        registerToGcm(act);
      }

      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            // Ids with no configured path are only logged and not sent.
            if (path != null) {
              MyLog.d(TAG, "sendViewEvent " + statID + "(" + path + ")");
              // Remembered so that the pause of this same activity ends the view.
              currentActivity = act;
              CapptainAgent.getInstance(mContext).startActivity(act, path, null);
            } else {
              MyLog.d(TAG, "sendViewEvent " + statID + " NOK : path or description is null, path=" + path);
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendViewEvent " + statID + " NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendViewEvent(Activity act, String statID, String extra) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
          String path = statPath.get(statID);
          String extraKey = statExtraKey.get(statID);

          if (path != null) {
            MyLog.d(TAG, "sendViewEvent " + statID + "(" + path + ") with " + extraKey + " = " + extra);

            // Stays null when the id has no extraKey, so the extra value is then dropped and the
            // view goes without data.
            Bundle extraData = null;

            if (extraKey != null) {
              extraData = new Bundle();
              extraData.putString(extraKey, extra);
            }

            // As in the one-argument form, the pause of this activity will end the view.
            currentActivity = act;
            CapptainAgent.getInstance(mContext).startActivity(act, path, extraData);
          } else {
            MyLog.d(TAG, "sendViewEvent (with extra) " + statID + " NOK : path or description is null, path=" + path);
          }
        } catch (Exception e) {
          MyLog.i(TAG, "sendViewEvent (with extra) " + statID + " NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendClickEvent(String statID) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            if (path != null) {
              MyLog.d(TAG, "sendClickEvent " + statID + "(" + path + ")");
              CapptainAgent.getInstance(mContext).sendSessionEvent(path, null);
            } else {
              MyLog.d(TAG, "sendClickEvent " + statID + " NOK : path or description is null, path=" + path);
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendClickEvent NOK : exception occured ("+e.getClass()+") "+e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendClickEvent(String statID, String extra) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            String extraKey = statExtraKey.get(statID);

            if (path != null) {
              MyLog.d(TAG, "sendClickEvent "+statID+"("+path+") with "+extraKey+" = "+extra);

              // Example: an id with extraKey "name" and extra "Gold" sends the bundle {name=Gold};
              // with no extraKey the event goes with a null bundle and the value is lost.
              Bundle extraData = null;

              if (extraKey != null) {
                extraData = new Bundle();
                extraData.putString(extraKey, extra);
              }

              CapptainAgent.getInstance(mContext).sendSessionEvent(path, extraData);
            } else {
              MyLog.d(TAG, "sendClickEvent (with extra) " + statID + " NOK : path or description is null");
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendClickEvent (with extra) " + statID + " NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendClickEvent(String statID, String extra, String extra2) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            String extraKey = statExtraKey.get(statID);
            String extra2Key = statExtra2Key.get(statID);

            if (path != null) {
              MyLog.d(TAG, "sendClickEvent " + statID + "(" + path + ") with " + extraKey + " = " + extra + " with "+extra2Key+" = "+extra2);

              Bundle extraData = null;

              if (extraKey != null) {
                extraData = new Bundle();
                extraData.putString(extraKey, extra);
                // The second value is added only inside the first bundle, so it also needs
                // extraKey; a null extra2 or a missing extra2Key leaves just the first pair.
                if (extra2Key != null && extra2 != null)
                {
                  extraData.putString(extra2Key, extra2);
                }
              }

              CapptainAgent.getInstance(mContext).sendSessionEvent(path, extraData);
            } else {
              MyLog.d(TAG, "sendClickEvent (with extra) " + statID + " NOK : path or description is null");
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendClickEvent (with extra) " + statID + " NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendBoolInfoEvent(String statID, boolean extraData) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            if (path != null) {
              MyLog.d(TAG, "sendBoolInfoEvent " + statID + "(" + path+ ") set to "+extraData);
              // The configured path itself is the key of the app info value, not an extraKey; for
              // example path "optin" with true sends {optin=true}.
              Bundle info = new Bundle();
              info.putBoolean(path, extraData);
              CapptainAgent.getInstance(mContext).sendAppInfo(info);
            } else {
              MyLog.d(TAG, "sendBoolInfoEvent " + statID + " NOK : path or description is null, path=" + path);
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendBoolInfoEvent NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void sendErrorEvent(String statID) {
    if (isReadyAndActive()) {
      if (!TextUtils.isEmpty(statID)) {
        try {
            String path = statPath.get(statID);
            if (path != null) {
              MyLog.d(TAG, "sendErrorEvent " + statID + "(" + path + ")");
              // Sent as a session error rather than a session event, with no extra data.
              CapptainAgent.getInstance(mContext).sendSessionError(path, null);
            } else {
              MyLog.d(TAG, "sendErrorEvent " + statID + " NOK : path or description is null, path=" + path);
            }
        } catch (Exception e) {
          MyLog.i(TAG, "sendErrorEvent NOK : exception occured (" + e.getClass() + ") " + e.getMessage());
        }
      }
    }
    else {
      MyLog.i(TAG, "Statistics are not ready or disabled");
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // No view is ended while statistics are off, so currentActivity keeps its value until a pause
    // happens while active.
    if (isReadyAndActive()) {
      // Pauses of any other activity leave the open view alone; only the activity stored by
      // sendViewEvent ends it.
      if (activity == currentActivity) {
        MyLog.d(TAG, "End View ");
        CapptainAgent.getInstance(mContext).endActivity();
        currentActivity = null;
      }
    }
  }

  @Override
  public void setStatActivation(boolean activate) {
    // The parent updates the flag and the saved preference; the agent is then enabled or disabled
    // to match, which also gates registerToGcm.
    super.setStatActivation(activate);
    CapptainAgent.getInstance(mContext).setEnabled(activate);
  }

}
