/*
 * Builds the single statistics object for the app and holds the state every engine shares: whether
 * statistics are switched on, whether the tracking plan loaded, and tables that map each stat id
 * to a path and optional extra-data keys. getInstance creates it once through the Builder, which
 * picks the engine from configuration. The chosen subclass must call init, which reads the saved
 * on/off preference and, when on, loads the plan from a raw properties resource. Senders check
 * isReadyAndActive before each event and look ids up in the tables, and setStatActivation flips
 * and persists the switch.
 */
package com.orange.myorange.statistics;

import android.content.Context;
import android.content.res.Resources;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public abstract class StatisticsManager implements StatisticsEvents {

  /**
   * Shared by all subclasses and the Builder; a subclass constructor may overwrite it, changing
   * the tag for all of them.
   */
  protected static String TAG = "StatisticsManager";

  /**
   * Cached result of getInstance, created on the first call and then returned every time.
   */
  public static StatisticsEvents instance;

  /**
   * Static, so one context is shared by every instance; init and each getInstance call replace it,
   * and setStatActivation saves preferences through it.
   */
  protected static Context mContext;

  /**
   * Raw entries of the statistics resource, set only when init loads it.
   */
  protected Properties properties;

  public static final String STAT_TYPE_VIEW = "view";
  public static final String STAT_TYPE_CLIC = "click";

  /**
   * Stat ids are looked up in the tables init builds, so an id is sent only if it appears in the
   * resource's stats list with a path.
   */
  public static final String MYORANGE_VIEW_ID = "myorange_view";
  public static final String ABOUT_VIEW_ID = "about_view";
  public static final String FAQ_VIEW_ID = "faq_view";
  public static final String FAQ_DETAILS_VIEW_ID = "faq_detail_view";
  public static final String FAQ_DETAILS_SHARE_CLIC_ID = "faq_detail_share_view";
  public static final String FAQ_USER_CLIC_ID = "faq_user_clic";
  public static final String FAQ_EXT_LAUNCH_CLIC_ID = "faq_ext_launch_clic";
  public static final String FAQ_INTERMEDIATE_VIEW_ID = "faq_inter_view";
  public static final String FAQ_SEARCH_EXPAND_CLIC_ID = "faq_search_expand_clic";
  public static final String FAQ_SEARCH_CLIC_ID = "faq_search_clic";
  public static final String FAQ_PAGE_CLIC_ID = "faq_page_clic";
  public static final String BALANCE_VIEW_ID = "balance_view";
  public static final String BALANCE_ADD_OPTION_CLIC_ID = "balance_add_option_clic";
  public static final String BALANCE_DETAIL_VIEW_ID = "balance_detail_view";
  public static final String BALANCE_ACTIVATE_OPTION_CLIC_ID = "balance_activate_option_clic";
  public static final String BALANCE_SET_OPTION_VALUE_CLIC_ID = "balance_set_option_value_clic";
  public static final String BALANCE_PLAN_VIEW_ID = "balance_plan_view";
  public static final String SETTINGS_VIEW_ID = "settings_view";
  public static final String SETTINGS_LANGUAGE_SWITCH = "settings_language_switch";
  public static final String SETTINGS_DATACOLLECTION_SWITCH = "settings_datacollection_switch";
  public static final String SETTINGS_DATACOLLECTION_OPTIN = "settings_datacollection_optin";
  public static final String SETTINGS_DATACOLLECTION_OPTOUT = "settings_datacollection_optout";
  public static final String SETTINGS_DATACOLLECTION_OPTOUT_INFO = "settings_datacollection_optout_info";
  public static final String SETTINGS_NOTIFS_SWITCH = "settings_notifications_switch";

  public static final String SHOPS_VIEW_ID = "shops_view";
  public static final String SHOPS_AROUNDME_VIEW_ID = "shops_aroundme_view";
  public static final String SHOPS_ALL_VIEW_ID = "shops_all_view";
  public static final String SHOPS_DETAIL_VIEW_ID = "shops_detail_view";
  public static final String SHOPS_DETAIL_CALL_CLIC_ID = "shops_detail_call_clic";
  public static final String SHOPS_DETAIL_MAP_CLIC_ID = "shops_detail_map_clic";
  public static final String SHOPS_SEARCH_EXPAND_CLIC_ID = "shops_search_expand_clic";
  public static final String SHOPS_SEARCH_STORE_CLIC_ID = "shops_search_clic";
  public static final String SHOPS_SEARCH_BUTTON_CLIC_ID = "shops_search_button_clic";
  public static final String SHOPS_SEARCH_STORE_TEXT_CLIC_ID = "shops_search_text_clic";
  public static final String SHOPS_MAP_VIEW_ID = "shops_map_view";
  public static final String SHOPS_MAP_CLIC_ID = "shops_map_clic";
  public static final String SHOPS_MAP_ACCEPT_CLIC_ID = "shops_map_accept_clic";
  public static final String SHOPS_MAP_CANCEL_CLIC_ID = "shops_map_cancel_clic";
  public static final String SHOPS_MAP_DONT_WARN_CLIC_ID = "shops_map_dont_warn_clic";
  public static final String SHOPS_MAP_ACCEPT_INFO_ID = "shops_map_accept_info";

  public static final String MESSAGES_EDIT_CLIC_ID = "messages_edit_clic";
  public static final String MESSAGES_DELETE_ALL_CLIC_ID = "messages_delete_all_clic";
  public static final String MESSAGES_DELETE_CLIC_ID = "messages_delete_clic";
  public static final String MESSAGES_VIEW_ID = "messages_view";

  public static final String OPTIONS_VIEW_ID = "options_view";

  public static final String OPTIONS_ADD_VIEW_ID = "options_add_view";
  public static final String OPTIONS_ADD_CLIC_ID = "options_add_clic";
  public static final String OPTIONS_ADD_DETAIL_VIEW_ID = "options_add_detail_view";
  public static final String OPTIONS_ADD_DETAIL_VIEW_NAME_ID = "options_add_detail_view_name";
  public static final String OPTIONS_SET_OPTION_VALUE_CLIC_ID = "options_set_option_value_clic";
  public static final String OPTIONS_BUY_CLIC_ID = "options_buy_clic";
  public static final String OPTIONS_BUY_CLIC_ID_ID = "options_buy_clic_id";
  public static final String OPTIONS_BUY_CLIC_NAME_ID = "options_buy_clic_name";
  public static final String OPTIONS_SUBSCRIBE_CLIC_ID = "options_subscribe_clic";
  public static final String OPTIONS_SUBSCRIBE_CLIC_ID_ID = "options_subscribe_clic_id";
  public static final String OPTIONS_SUBSCRIBE_CLIC_NAME_ID = "options_subscribe_clic_name";
  public static final String OPTIONS_SUBSCRIBE_CONDITIONS_VIEW_ID = "options_subscribe_conditions_view";
  public static final String OPTIONS_SUBSCRIBE_CONFIRM_VIEW_ID = "options_subscribe_confirm_view";
  public static final String OPTIONS_UNSUBSCRIBE_CLIC_ID = "options_unsubscribe_clic";
  public static final String OPTIONS_UNSUBSCRIBE_CLIC_ID_ID = "options_unsubscribe_clic_id";
  public static final String OPTIONS_UNSUBSCRIBE_CLIC_NAME_ID = "options_unsubscribe_clic_name";
  public static final String OPTIONS_DETAIL_CLIC_NAME_ID = "options_detail_clic_name";

  public static final String FF_MAIN_VIEW_ID = "ff_main";
  public static final String FF_ADD_VIEW_ID = "ff_setnewff";
  public static final String FF_ADD_CLIC_ID = "ff_setnewff_confirm_clic";
  public static final String FF_DELETE_CLIC_ID = "ff_fflistitem_delete_clic";

  public static final String TOPUP_MAIN_VIEW_ID = "topup_main";
  public static final String TOPUP_MYACCOUNT_RECHARGE_VIEW_ID = "topup_myaccount_recharge";
  public static final String TOPUP_MYACCOUNT_RECHARGE_VALIDATE_CLIC_ID = "topup_myaccount_recharge_validate_clic";
  public static final String TOPUP_OTHER_RECHARGE_VIEW_ID = "topup_other_recharge";
  public static final String TOPUP_OTHER_RECHARGE_VALIDATE_CLIC_ID = "topup_other_recharge_validate";
  public static final String TOPUP_OTHER_SELECTRECIPIENT_SELECTFROMADDRESSBOOK_CLIC_ID = "topup_other_selectrecipient_selectfromaddressbook_clic";
  public static final String TOPUP_OTHER_SELECTRECIPIENT_MANUALVALIDATION_CLIC_ID = "topup_other_selectrecipient_manualvalidation_clic";

  public static final String INVOICES_VIEW_ID = "invoices_view";
  public static final String INVOICES_DETAIL_VIEW_ID = "invoices_detail_view";
  public static final String INVOICES_GRAPH_VIEW_ID = "invoices_graph_view";

  public static final String ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED = "error_network_backend_not_authenticated";

  /**
   * Description per id, present only for ids with a .description entry.
   */
  protected Hashtable<String, String> statDesc;
  /**
   * Key : stats id, value : path
   */
  protected Hashtable<String, String> statPath;
  /**
   * Bundle key for the first extra value, per id; ids without .extraKey are absent, and senders
   * then attach no extra data.
   */
  protected Hashtable<String, String> statExtraKey;
  /**
   * Bundle key for the second extra value, used only together with an extraKey.
   */
  protected Hashtable<String, String> statExtra2Key;

  /**
   * Starts true and becomes false on any failure to load the plan; nothing here sets it back, so
   * that instance then sends nothing.
   */
  protected boolean trackPlanConfigured = true;

  /**
   * The user's on/off choice, read from preferences in init and changed by setStatActivation.
   */
  protected boolean statsActivated = true;

  public static StatisticsEvents getInstance(Context ctx) {
    // Replaced on every call, even when the instance already exists.
    mContext = ctx;
    if (instance == null) {

      // The manager is built with the application context, not the caller's; a subclass init then
      // stores that in mContext as well.
      instance = new Builder(ctx.getApplicationContext()).create();
    }
    return instance;
  }

  @Override
  public void init(Context ctx) {
    MyLog.d(TAG, "init");
    mContext = ctx;

    // Boolean.parseBoolean yields true only for "true" in any case, so a missing preference
    // (default "true") means on and any other stored text means off.
    statsActivated = Boolean.parseBoolean(PrefManager.getPreferencesValue(ctx,
            "webtrends_allow_key", "true"));

    // When off, no resource is read and the tables stay null, while trackPlanConfigured keeps its
    // true default.
    if (statsActivated) {
      InputStream is = null;
      try {
        is = ctx.getResources().openRawResource(R.raw.statistics);
        properties = new Properties();
        properties.load(is);
        statDesc = new Hashtable<String, String>();
        statPath = new Hashtable<String, String>();
        statExtraKey = new Hashtable<String, String>();
        statExtra2Key = new Hashtable<String, String>();

        // The stats entry is a comma-separated id list; for example stats=faq_view,about_view
        // gives two ids. No trimming is done, so spaces around commas become part of the ids, and
        // without this entry the tables stay empty.
        String propertyStats = properties.getProperty("stats");
        if (propertyStats != null) {
          List<String> statsIds = new LinkedList<String>(Arrays.asList(propertyStats.split(",")));
          for (int i = 0; i < statsIds.size(); i++) {
            String statKey = statsIds.get(i);
            MyLog.d(TAG, "read property " + statKey);
            // Every listed id needs a .path entry: Hashtable refuses null values, so a missing one
            // throws, the generic catch marks the plan unconfigured, and later ids are not read.
            // Example: faq_view.path=Help/FAQ stores faq_view mapped to Help/FAQ.
            statPath.put(statKey, properties.getProperty(statKey
                            + ".path")
            );
            String desc = properties.getProperty(statKey + ".description");
            if (desc != null) {
              statDesc.put(statKey, desc);
            }
            String extraKey = properties.getProperty(statKey + ".extraKey");
            if (extraKey != null) {
              statExtraKey.put(statKey, extraKey);
            }
            String extra2Key = properties.getProperty(statKey + ".extra2Key");
            if (extra2Key != null) {
              statExtra2Key.put(statKey, extra2Key);
            }
          }
        }
      } catch (Resources.NotFoundException nfe) {
        MyLog.e(TAG, "Did not find raw resource statistics.properties", nfe);
        trackPlanConfigured = false;
      } catch (IOException ioe) {
        MyLog.e(TAG, "Failed to open statistics property file", ioe);
        trackPlanConfigured = false;
      } catch (Exception e) {
        MyLog.e(TAG, "Failed to read statistics property file", e);
        trackPlanConfigured = false;
      } finally {
        // Closed whichever way loading ended; a failure to close is ignored.
        if (is != null) {
          try {
            is.close();
          } catch (IOException ignored) {
          }
        }
      }
    }
  }

  @Override
  public void setStatActivation(boolean activate) {
    MyLog.d(TAG, "setStatActivation to " + activate);
    // Only the flag changes here; tables not loaded in init stay unloaded until init runs again.
    statsActivated = activate;

    // Stored as "true" or "false" under the key init reads, so the choice survives a restart.
    PrefManager.saveInPreferences(mContext, "webtrends_allow_key",
            String.valueOf(activate));
  }

  protected boolean isReadyAndActive() {
    // The plan must have loaded and the user switch must be on for any event to be sent.
    return trackPlanConfigured && statsActivated;
  }

  /**
   * Chooses the engine named in the app configuration.
   */
  public static class Builder {

    private static final String WEBTRENDS = "webtrends";
    private static final String COMSCORE = "comscore";
    private static final String CAPPTAIN = "capptain";
    /**
     * Static and separate from the outer class's mContext; each new Builder replaces it.
     */
    private static Context mContext = null;

    public Builder(Context ctx) {
      mContext = ctx;
    }

    public StatisticsManager create() {
      final String engine;
      // Compared case-insensitively; webtrends and comscore are only logged and then fall through,
      // like any unknown name, to the error log and the do-nothing manager.
      if ((engine = ConfigManager.getInstance(mContext).getStatisticsEngine()).equalsIgnoreCase(WEBTRENDS)) {
        MyLog.i(TAG, "Using Webtrends");
      } else if (engine.equalsIgnoreCase(COMSCORE)) {
        MyLog.i(TAG, "Using Comscore");
      } else if (engine.equalsIgnoreCase(CAPPTAIN)) {
        MyLog.i(TAG, "Using Capptain");
        // Only capptain yields a manager that sends data.
        return new CapptainManager(mContext);
      }
      MyLog.e(TAG, "No statistics manager set !!!!");
      return new NoStatisticsManager();
    }
  }

}
