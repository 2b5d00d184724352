package com.orange.appsplus.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.R;
import com.orange.appsplus.StateListener;

/**
 * Base activity to load and display a catalog
 */
public class AppsPlusBaseActivity extends Activity implements StateListener, DialogInterface.OnCancelListener
{
   /** Intent's extra data for the optional default catalog URL */
   public static final String EXTRA_MAIN_CATALOG_URL = "com.orange.appsplus.intent.extra.MAIN_CATALOG_URL";

   /** Intent's extra data for the optional client identifier */
   public static final String EXTRA_MAIN_CLIENT_ID = "com.orange.appsplus.intent.extra.CLIENT_IDENTIFIER";

   /** Intent's extra data indicating if the content table is enabled */
   public static final String EXTRA_CONTENT_TABLE_ENABLED = "com.orange.appsplus.intent.extra.CONTENT_TABLE_ENABLED";

   static final String LOG_TAG = "AppsPlus";

   /** Default URL if nothing is defined */
   static final String JSON_CATALOG_URL = "http://catalog.example/appplus/ACE/mashup/ExposeV1/getCatalog?service=YOUR_SERVICE_ID&mco=FR&language=fr_FR&platform=Android2";

   /** Custom progress dialog for long time process */
   private ProgressDialog mProgress;

   /** Catalog management */
   private AppsPlusManager mCatalog;

   /** Indicate if activity is stopped */
   private boolean mStopped;

   /** Indicate if the catalog has been loaded */
   private boolean mCatalogLoaded;

   /** Handler to display message box */
   private Handler mHandler;

   /** Alert message to display or display after activity resumes */
   private String mTaskMsg;

   /* (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // requestWindowFeature must run before setContentView, otherwise Android throws.
      super.onCreate(savedInstanceState);

      // Require progress bar support
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

      // Load a real activity
      setContentView(R.layout.appsplus_base_activity);

      mCatalogLoaded = false;
      mStopped = false;

      // Create the catalog controller
      String clientId = getIntent().getStringExtra(AppsPlusBaseActivity.EXTRA_MAIN_CLIENT_ID);
      if(TextUtils.isEmpty(clientId))
      {
         // Same value as AppsPlusConstants.DEFAULT_CLIENT_ID. It is only used for
         // setCatalogListAsHome below, since the manager is created without a client identifier.
         clientId = "DefaultClient";
         mCatalog = AppsPlusManager.createInstance((FrameLayout)findViewById(R.id.appsplus_main_content_frame));
      }
      else
      {
         mCatalog = AppsPlusManager.createInstance((FrameLayout)findViewById(R.id.appsplus_main_content_frame), null, clientId);
      }
      mCatalog.setStateListener(this);
      
      // Set the main catalog URL
      final String catalogUrl = getIntent().getStringExtra(AppsPlusBaseActivity.EXTRA_MAIN_CATALOG_URL);
      // An absent or empty extra falls back to JSON_CATALOG_URL.
      mCatalog.setCatalogUrl(TextUtils.isEmpty(catalogUrl) ? JSON_CATALOG_URL : catalogUrl);

      // Set the state of the catalog list as HOME catalog 
      mCatalog.setCatalogListAsHome(clientId, getIntent().getBooleanExtra(EXTRA_CONTENT_TABLE_ENABLED, false));
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
   @Override
   protected void onResume()
   {
      super.onResume();

      // Init the handler for alerts
      mHandler = new Handler();

      // Until a load ends without the error bit, every resume starts the initial load again.
      if (!mCatalogLoaded)
      {
         mStopped = false;
         mCatalog.initCatalog(false);
      }
      else if(mStopped)
      {
         // Refresh the catalog after the activity was stopped
         mStopped = false;
         // mProgress is only dismissed in onStop, not cleared, so the same dialog is shown again
         // for the refresh. It is null if the task finished while stopped.
         mCatalog.updateCatalog(false);
         if (mProgress != null)
         {
            mProgress.show();
         }
      }
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onPause()
    */
   @Override
   protected void onPause()
   {
      // Without a handler, onTaskResult posts no alert while the activity is paused. Its message
      // is stored in mTaskMsg but not displayed.
      mHandler = null;
      super.onPause();
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onStop()
    */
   @Override
   protected void onStop()
   {
      // Dismissed without clearing mProgress so onResume can show it again.
      mStopped = true;
      if (mProgress != null)
      {
         mProgress.dismiss();
      }
      super.onStop();
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Back is always consumed. The catalog navigates back first, and the activity finishes only
      // when there is nothing left to go back to.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         if (!mCatalog.back())
         {
            closeApp();
         }

         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   /*
    *   IMPLEMENT OnCancelListener FOR PROGRESS BAR
    */
   /**
    * Implement dialog's cancel
    * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
    */
   public void onCancel(DialogInterface dialog)
   {
      // Called when the user cancels a progress dialog created in onStartTask. It aborts the
      // current catalog task.
      mCatalog.cancel();
   }

   /*
    *    IMPLEMENT StateListener INTERFACE
    */
   /**
    * Implement the interface method for the beginning of a task
    * @see com.orange.appsplus.StateListener#onStartTask(int, java.lang.String)
    */
   public void onStartTask(int pAction, String pInfo)
   {
      // Tasks starting while stopped are ignored, so no dialog is created on a stopped activity.
      if (!mStopped)
      {
         mTaskMsg = pInfo;
         setProgressBarIndeterminateVisibility(true);
         // Actions 1 and 9 open an indeterminate, cancelable progress dialog with this activity as
         // cancel listener. A dialog already showing is kept with its message unchanged. Action 7
         // runs without a dialog.
         if (pAction == AppsPlusStates.STATE_INIT_CATALOG)
         {
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Start Catalogs initialization");
            // Case of the essential load
            if (mProgress == null || !mProgress.isShowing())
            {
               String msg = getResources().getString(AppsPlusStates.getMessage(pAction));
               if (pInfo != null)
               {
                  msg += pInfo;
               }
               mProgress = ProgressDialog.show(AppsPlusBaseActivity.this, getResources().getText(R.string.app_wait), msg, true, true, this);
            }
            // A new initial load counts as not loaded until onTaskResult reports its result.
            mCatalogLoaded = false;
         }
         else if (pAction == AppsPlusStates.STATE_LOAD_CATALOG_SUPP)
         {
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Start supplementary Catalogs initialization");
         }
         else if (pAction == AppsPlusStates.STATE_SMS_SENDING)
         {
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Start sending SMS");
            // Case of SMS sending. 
            if (mProgress == null || !mProgress.isShowing())
            {
               String msg = getResources().getString(AppsPlusStates.getMessage(pAction));
               if (pInfo != null)
               {
                  msg += pInfo;
               }
               mProgress = ProgressDialog.show(AppsPlusBaseActivity.this, getResources().getText(R.string.app_wait), msg, true, true, this);
            }
         }
      }
   }

   /**
    * Display a message from the download / parse process
    * @see com.orange.appsplus.StateListener#onProgress(int)
    */
   public void onProgress(int pCode)
   {
      if (!mStopped && mProgress != null)
      {
         mProgress.setMessage(getResources().getText(AppsPlusStates.getMessage(pCode)));
      }
   }

   /**
    * Result of the process
    * @see com.orange.appsplus.StateListener#onTaskResult(int, int)
    */
   public void onTaskResult(int pTaskCode, int pResultCode)
   {
      String msg = null;

      if (!mStopped)
      {
         if (pTaskCode == AppsPlusStates.STATE_INIT_CATALOG)
         {
            // Essential Catalog load result
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Catalogs initialization result = " + pResultCode);
            // Loaded unless the error bit is set
            if ((pResultCode & AppsPlusStates.STATUS_ERROR_FLAG) == 0)
            {
               // 0x20000 is 131072. Errors such as 131073 (0x20001) carry this bit and leave the
               // catalog unloaded. Warnings such as 65537 (0x10001), and 4096, still count as
               // loaded.
               mCatalogLoaded = true;
            }
            switch (pResultCode)
            {
               case AppsPlusStates.STATUS_OK:
                  // No error
                  msg = getResources().getString(R.string.no_error);
                  break;
               case AppsPlusStates.STATUS_OK_NOT_MODIFIED:
                  // Not modified
                  msg = getResources().getString(R.string.ok_not_modified);
                  break;
               case AppsPlusStates.STATUS_WARNING_DOWNLOAD:
                  // Warning in download
                  msg = getResources().getString(R.string.warning_download);
                  break;
               case AppsPlusStates.STATUS_WARNING_PARSING:
                  // Warning in parsing
                  msg = getResources().getString(R.string.warning_parsing);
                  break;
               case AppsPlusStates.STATUS_WARNING_DISPLAY:
                  // Warning in display
                  msg = getResources().getString(R.string.warning_display);
                  break;
               case AppsPlusStates.STATUS_WARNING_WRITE_FILE:
                  // Warning in storage
                  msg = getResources().getString(R.string.warning_storage);
                  break;
               case AppsPlusStates.STATUS_ERROR_DOWNLOAD:
                  // Error in download
                  msg = getResources().getString(R.string.error_download);
                  break;
               case AppsPlusStates.STATUS_ERROR_NO_CATALOG:
                  // Error for the catalog
                  msg = getResources().getString(R.string.error_catalog);
                  break;
               case AppsPlusStates.STATUS_ERROR_PARSING:
                  // Error in parsing
                  msg = getResources().getString(R.string.error_parsing);
                  break;
               case AppsPlusStates.STATUS_ERROR_DISPLAY:
                  // error in display
                  msg = getResources().getString(R.string.error_display);
                  break;
               case AppsPlusStates.STATUS_ERROR_CANCELLED:
                  // Aborted
                  msg = getResources().getString(R.string.error_abort);
                  break;
               case AppsPlusStates.STATUS_ERROR_BUSY:
                  // Busy
                  msg = getResources().getString(R.string.error_busy);
                  break;
               // Unrecognized codes still produce an alert, with the raw code appended.
               default:
                  // Unknown
                  msg = getResources().getString(R.string.error_unknown) + " (" + pResultCode + ')';
                  break;
            }
         }
         else if (pTaskCode == AppsPlusStates.STATE_LOAD_CATALOG_SUPP)
         {
            // Supplementary Catalog load result
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Supplementary Catalogs initialization result = " + pResultCode);
         }
         else if (pTaskCode == AppsPlusStates.STATE_SMS_SENDING)
         {
            // Case of the message sending
            Log.i(LOG_TAG, "AppsPlusBaseActivity class - Sending SMS result = " + pResultCode);
         }

         // Tasks 7 and 9 leave msg null, so no alert follows them and any earlier pending message
         // is cleared.
         mTaskMsg = msg;

         // The dialog is dismissed whichever task finished, even if another task opened it.
         if (mProgress != null)
         {
            mProgress.dismiss();
            mProgress = null;
         }

         // A null handler means the activity is paused, so the alert is skipped.
         if (msg != null && mHandler != null)
         {
            mHandler.post(mAlertDisplayer);
         }

         setProgressBarIndeterminateVisibility(false);
      }
      else
      {
         // The dialog was already dismissed in onStop, and dropping it keeps onResume from showing
         // it again. The result is discarded, so mCatalogLoaded keeps its previous value.
         mProgress = null;
      }
   }

   /**
    * Implement the interface method
    * @see com.orange.appsplus.StateListener#onExternalLaunch(int, java.lang.String)
    */
   public void onExternalLaunch(int pCode, String pData)
   {
      // Nothing to do here
   }

   // Displays the pending alert message when posted to the handler
   final private Runnable mAlertDisplayer = new Runnable()
   {
      public void run()
      {
         execAlertDisplay();
      }
   };

   /**
    * Execute the alert display
    */
   void execAlertDisplay()
   {
      // Runs on the thread of mHandler, which is created in onResume on the UI thread.
      if (!TextUtils.isEmpty(mTaskMsg))
      {
         AlertDialog.Builder build = new AlertDialog.Builder(this);
         build.setMessage(mTaskMsg)
            .setPositiveButton(R.string.result_dialog_btn,
                                new DialogInterface.OnClickListener()
                                {
                                   public void onClick(DialogInterface dialog, int id)
                                   {
                                      dialog.dismiss();
                                   }
                                }
                               )
            .create()
            .show();
      }
   }

   /**
    * Free the screen
    */
   void closeApp()
   {
      finish();
   }
}
