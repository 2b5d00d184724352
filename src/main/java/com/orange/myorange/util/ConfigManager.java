/*
 * Process-wide, lazily built view of the app's configuration. The first getInstance call reads the
 * raw config properties resource and the menu and option code arrays, builds per-code tables
 * (class name, icon, sound, hidden flag, ACE settings) and seeds preference defaults. Most other
 * getters read the Properties directly on each call. Menu labels are loaded separately by
 * loadMenuLabels, and which menus show depends on whether setTabs has supplied tabs. The current
 * menu and prospect mode are mutable state shared by every caller of the singleton.
 */
package com.orange.myorange.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.orange.eden.data.model.get.TabElement;
import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.roaming.RoamingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ConfigManager {

    private final static String TAG = "ConfigManager";
    /**
     * Fallback for getSplashscreenMinTime when splashscreen.time is absent, in the same unit as
     * that property.
     */
    private final long DEFAULT_SPLASH_TIME = 3000;

    private static ConfigManager instance;
    /**
     * Static and replaced on every getInstance call, so the constructor and all later resource and
     * preference lookups use the context passed last.
     */
    private static Context context;

    private Properties properties;

    private String currentMenuCode;
    private boolean prospectMode = false;

    /**
     * Class names per menu and option code; an empty string means no class is configured.
     */
    private Hashtable<String, String> menuClasses;
    /**
     * Stays null until loadMenuLabels runs.
     */
    private Hashtable<String, String> menuLabels;
    /**
     * Only codes whose icon was configured and resolved get an entry, so lookups for other codes
     * return null.
     */
    private Hashtable<String, Drawable> menuIcons;
    private Hashtable<String, String> menuSounds;
    /**
     * One entry per code in menus_list_code; getMenus reads it only when no tabs are set.
     */
    private Hashtable<String, Boolean> menuHidden;

    private Hashtable<String, AceConfig> menuAceConfig;

    /**
     * The order of these arrays sets which codes get tables, and they are paired with the label
     * arrays by index.
     */
    private String[] menuCodeList;
    private String[] optionsCodeList;

    /**
     * When non-null, these tabs decide which menus getMenus keeps and supply the URLs for
     * getMenuUrl, instead of the hidden flags.
     */
    private List<TabElement> tabs;

    /**
     * Order matters: the properties and code arrays must be loaded before the table builders and
     * preference seeding read them. On a missing resource or read error the constructor only logs,
     * so the instance still exists but every field set after the failure stays null.
     */
    private ConfigManager() {

        InputStream raw = null;
        try {
            // Uses the static context, so getInstance must assign it before it constructs the
            // instance.
            raw = context.getResources().openRawResource(R.raw.config);
            properties = new Properties();
            properties.load(raw);
            MyLog.d(TAG, "Config properties: " + properties);

            menuCodeList = context.getResources().getStringArray(R.array.menus_list_code);
            optionsCodeList = context.getResources().getStringArray(R.array.options_list_code);

            loadMenuConfigs();
            loadAceConfigs();
            saveSettingsIntoPrefs();

        } catch (Resources.NotFoundException e) {
            MyLog.e(TAG, "Did not find raw resource config.properties", e);
        } catch (IOException e) {
            MyLog.e(TAG, "Failed to open config property file", e);
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "Failed to close config property file", e);
                }
            }
        }
    }

    /**
     * Replaces the shared context on every call but builds the instance only on the first, so
     * later contexts do not reload the configuration.
     */
    public static ConfigManager getInstance(Context ctx) {
        context = ctx;

        if (instance == null)
            instance = new ConfigManager();

        return instance;
    }

    private void loadMenuConfigs() {

        Drawable icon;
        String iconId;
        String soundId;

        menuClasses = new Hashtable<String, String>();
        menuIcons = new Hashtable<String, Drawable>();
        menuSounds = new Hashtable<String, String>();
        menuHidden = new Hashtable<String, Boolean>();

        // Keys are the code plus a suffix, e.g. code balance reads balance.class, balance.icon,
        // balance.sound and balance.hidden.
        for (int i = 0; i < menuCodeList.length; i++) {

            menuClasses.put(menuCodeList[i], properties.getProperty(menuCodeList[i] + ".class", ""));

            iconId = properties.getProperty(menuCodeList[i] + ".icon", "");

            if (!iconId.equals("")) {
                // The icon property holds a drawable resource name, which is resolved to an id in
                // this package at load time.
                icon = context.getResources().getDrawable(
                        context.getResources().getIdentifier(iconId, "drawable", context.getPackageName()));

                if (icon != null) {
                    menuIcons.put(menuCodeList[i], icon);
                }
            }

            soundId = properties.getProperty(menuCodeList[i] + ".sound", "");

            if (!soundId.equals("")) {
                menuSounds.put(menuCodeList[i], soundId);
            }

            // Boolean(String) is true only for true in any letter case; an absent or other value
            // gives false.
            menuHidden.put(menuCodeList[i], new Boolean(properties.getProperty(menuCodeList[i] + ".hidden", "false")));
        }

        // Options get only a class entry: no icon, sound, hidden flag or ACE settings.
        for (int i = 0; i < optionsCodeList.length; i++) {
            menuClasses.put(optionsCodeList[i], properties.getProperty(optionsCodeList[i] + ".class", ""));
        }
    }

    /**
     * Builds one AceConfig per menu code, and each field defaults to an empty string when its key
     * is missing.
     */
    private void loadAceConfigs() {

        AceConfig aceConfig;

        menuAceConfig = new Hashtable<String, AceConfig>();

        for (int i = 0; i < menuCodeList.length; i++) {

            aceConfig = new AceConfig();

            aceConfig.setCatalogId(properties.getProperty(menuCodeList[i] + ".catalogId", ""));
            aceConfig.setStatisticsViewPageId(properties.getProperty(menuCodeList[i] + ".statisticsViewPageId", ""));
            aceConfig.setStatisticsLeafViewPageId(properties.getProperty(menuCodeList[i] + ".statisticsLeafViewPageId",
                    ""));
            aceConfig.setStatisticsInterViewPageId(properties.getProperty(menuCodeList[i]
                    + ".statisticsInterViewPageId", ""));
            aceConfig.setStatisticsButtonClicId(properties.getProperty(menuCodeList[i] + ".statisticsButtonClicId", ""));
            aceConfig.setStatisticsBannerClicId(properties.getProperty(menuCodeList[i] + ".statisticsBannerClicId", ""));
            aceConfig.setStatisticsExternalLaunchClicId(properties.getProperty(menuCodeList[i]
                    + ".statisticsExternalLaunchClicId", ""));
            aceConfig.setEmptyTextResId(properties.getProperty(menuCodeList[i] + ".emptyTextResId", ""));

            menuAceConfig.put(menuCodeList[i], aceConfig);
        }

    }

    /**
     * Not called by the constructor, so it must run before getMenuLabel or getCurrentMenuLabel. It
     * rebuilds the whole table on each call. Labels pair with codes by index: menus_list_label
     * must be at least as long as the menu codes, and because the option loop runs over the label
     * array, optionsCodeList must be at least as long as options_list_label.
     */
    public void loadMenuLabels() {

        String[] menuLabelList = context.getResources().getStringArray(R.array.menus_list_label);
        String[] optionsLabelList = context.getResources().getStringArray(R.array.options_list_label);

        menuLabels = new Hashtable<String, String>();

        for (int i = 0; i < menuCodeList.length; i++) {
            menuLabels.put(menuCodeList[i], menuLabelList[i]);
        }

        for (int i = 0; i < optionsLabelList.length; i++) {
            menuLabels.put(optionsCodeList[i], optionsLabelList[i]);
        }
    }

    /**
     * Writes each setting's default into preferences only when no value is stored yet, so values
     * already saved survive later launches; a defaultValue of NO_DEFAULT skips that setting.
     */
    public void saveSettingsIntoPrefs() {
        List<String> settingsItems = getSettingsItems();
        String key;
        String defaultValue;
        for (String setting : settingsItems) {
            key = getSettingsKey(setting);
            defaultValue = getSettingsdefaultValue(setting);
            if (!defaultValue.equals("NO_DEFAULT")) {
                if (PrefManager.getPreferencesValue(context, key, null) == null) {
                    PrefManager.saveInPreferences(context, key, defaultValue);
                }
            }

        }
    }


    /**
     * The key must exist; the comma-separated items are split without trimming whitespace.
     */
    public List<String> getRootMenus() {
        return Arrays.asList(((String) properties.get("root.menus")).split(","));
    }

    public List<String> getMenus(String parentMenuCode) {
        String menuList = (String) properties.get(parentMenuCode + ".menus");
        // Copied into a LinkedList because the list from Arrays.asList is fixed-size and the
        // filtering below removes items from it.
        List<String> menus = new LinkedList<String>(Arrays.asList(menuList.split(",")));

        if (tabs != null) {

            String menuCode;
            boolean found;

            // Keeps only the codes that match a tab name.
            for (int i = 0; i < menus.size(); i++) {
                menuCode = menus.get(i);
                found = false;

                for (int j = 0; j < tabs.size() && (!found); j++) {
                    if (tabs.get(j).getName().equals(menuCode)) {
                        found = true;
                    }
                }

                if (!found) {
                    menus.remove(i);
                    // Steps back after a removal so the element that moved into slot i is still
                    // checked: with [a, b, c] and b removed at i = 1, i becomes 0 and the next
                    // pass checks c at index 1.
                    i--;
                }
            }
        } else {
            // With no tabs, falls back to the hidden flags from the properties.
            MyLog.w(TAG, "Warning tabs not found : hide some menus");

            String menuCode;

            for (int i = 0; i < menus.size(); i++) {
                menuCode = menus.get(i);
                // Unboxes the stored flag, so every listed code must appear in menus_list_code.
                if (menuHidden.get(menuCode)) {
                    menus.remove(i);
                    i--;
                }
            }
        }

        return menus;
    }

    /**
     * Returns the web URL of the first tab named menuCode, or null when no tabs are set or none
     * matches.
     */
    public String getMenuUrl(String menuCode) {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getName().equals(menuCode)) {
                    return tabs.get(i).getWebViewurl();
                }
            }
        }

        return null;
    }

    public AceConfig getMenuAceConfig(String menuCode) {
        return menuAceConfig.get(menuCode);
    }

    public void setTabs(List<TabElement> tabs) {
        this.tabs = tabs;
    }

    public List<String> getOptionsMenus() {
        return Arrays.asList(((String) properties.get("options.menus")).split(","));
    }

    public float getDefaultMapCenterLatitude() {
        // No default here: a missing or non-numeric value makes the parse throw; the same holds
        // for the longitude and zoom getters.
        float lat = Float.parseFloat((String) properties.get("defaultlocation.lat"));
        return lat;
    }

    public float getDefaultMapCenterLongitude() {
        float lon = Float.parseFloat((String) properties.get("defaultlocation.lon"));
        return lon;
    }

    public int getDefaultMapZoom() {
        return Integer.parseInt((String) properties.get("defaultzoom"));
    }

    public String getMapsVersion() {
        return (String) properties.get("mapsVersion");
    }

    /**
     * Like most flag getters below, an absent key gives a fixed default, false here, and
     * parseBoolean treats any value except true, in any letter case, as false.
     */
    public boolean isRaterDisabled() {
        String raterDisabled = (String) properties.get("rater.disabled");
        return raterDisabled != null ? Boolean.parseBoolean(raterDisabled) : false;
    }

    public boolean isMapsDisabled() {
        String mapsDisabled = (String) properties.get("maps.disabled");
        return mapsDisabled != null ? Boolean.parseBoolean(mapsDisabled) : false;
    }

    public boolean displayFavNumPrefix() {
        String favNumPrefix = (String) properties.get("favnum.prefix");
        return favNumPrefix != null ? Boolean.parseBoolean(favNumPrefix) : false;
    }

    /**
     * An absent key gives false; otherwise the value is parsed as in the other flags.
     */
    public boolean getMapClustering() {
        return !properties.containsKey("mapsClustering") ? false : Boolean.parseBoolean((String) properties
                .get("mapsClustering"));
    }

    /**
     * On first read it falls back to default.menu; setCurrentMenu and resetCurrentMenu change the
     * value afterwards.
     */
    public String getCurrentMenu() {
        if (currentMenuCode == null) {
            currentMenuCode = (String) properties.get("default.menu");
        }

        return currentMenuCode;
    }

    public void setCurrentMenu(String menuCode) {
        currentMenuCode = menuCode;
    }

    public void resetCurrentMenu() {
        currentMenuCode = (String) properties.get("default.menu");
    }

    public String getMenuLabel(String menuCode) {
        return menuLabels.get(menuCode);
    }

    public Drawable getMenuIcon(String menuCode) {
        return menuIcons.get(menuCode);
    }

    public String getMenuSound(String menuCode) {
        return menuSounds.get(menuCode);
    }

    /**
     * Reads currentMenuCode as it stands, without getCurrentMenu's fallback, and needs
     * loadMenuLabels to have run.
     */
    public String getCurrentMenuLabel() {
        return menuLabels.get(currentMenuCode);
    }

    /**
     * Returns null when the code has no class configured or the class cannot be loaded; the code
     * must be a menu or option code, because className is dereferenced.
     */
    public Class<?> getMenuClass(String menuCode) {
        Class c = null;
        String className = menuClasses.get(menuCode);
        if (!className.equals("")) {
            try {
                c = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                MyLog.e(TAG, "Failed to get Menu Class " + className, e);
            }
        }
        return c;
    }

    public List<String> getSettingsItems() {
        String settingsList = ((String) properties.get("settings.items"));
        // An absent or empty list gives a new empty list, so callers can iterate without a null
        // check.
        return TextUtils.isEmpty(settingsList) ? new ArrayList<String>() : Arrays.asList(settingsList.split(","));
    }

    public String getSettingsTitle(String setting) {
        return (String) properties.get("settings." + setting + ".title");
    }

    public String getSettingsKey(String setting) {
        return (String) properties.get("settings." + setting + ".key");
    }

    public String getSettingsLaunchEntries(String setting) {
        return (String) properties.get("settings." + setting + ".launchEntries");
    }

    public String getSettingsEntries(String setting) {
        return (String) properties.get("settings." + setting + ".entries");
    }

    public String getSettingsEntryValues(String setting) {
        return (String) properties.get("settings." + setting + ".entryValues");
    }

    public String getSettingsdefaultValue(String setting) {
        return (String) properties.get("settings." + setting + ".defaultValue");
    }

    public String getSettingsDescription(String setting) {
        return (String) properties.get("settings." + setting + ".description");
    }

    public String getSettingsLaunchDescription(String setting) {
        return (String) properties.get("settings." + setting + ".launchDescription");
    }

    public String getSettingsShortDescription(String setting) {
        return (String) properties.get("settings." + setting + ".shortDescription");
    }

    public String getSettingsType(String setting) {
        return (String) properties.get("settings." + setting + ".type");
    }

    public String getSettingsData(String setting) {
        return (String) properties.get("settings." + setting + ".data");
    }

    public boolean getSettingsRestartApp(String setting) {
        String restartApp = (String) properties.get("settings." + setting + ".restartApp");
        return restartApp != null ? Boolean.parseBoolean(restartApp) : false;
    }

    /**
     * For example, splashscreen.time=2000 gives 2000, while a missing key logs an error and gives
     * 3000.
     */
    public long getSplashscreenMinTime() {
        long splashscreenMinTime;
        String splashScreenTime = (String) properties.get("splashscreen.time");
        if (splashScreenTime != null) {
            splashscreenMinTime = Long.parseLong(splashScreenTime);
        } else {
            MyLog.e(TAG, "splashscreen.time not configured");
            splashscreenMinTime = DEFAULT_SPLASH_TIME;
        }

        return splashscreenMinTime;
    }

    /**
     * Only the key's presence counts, so any value, even false, allows language change.
     */
    public boolean isChangeLanguageAllowed() {
        String languageAllowed = (String) properties.get("settings.language.key");
        return languageAllowed != null;
    }

    public String getCountryCode() {
        return (String) properties.get("country.code");
    }

    public String getMCO() {
        return (String) properties.get("country.mco");
    }

    /**
     * Unlike most flags, an absent key means true here; the prospect, side menu and options
     * availability flags below do the same.
     */
    public boolean displayTitle() {
        String displayTitle = (String) properties.get("display.title");
        return displayTitle != null ? Boolean.parseBoolean(displayTitle) : true;
    }

    public boolean isProspectAllowed() {
        String prospectAllowed = (String) properties.get("prospect.allowed");
        return prospectAllowed != null ? Boolean.parseBoolean(prospectAllowed) : true;
    }

    public boolean createShortcut() {
        String createShortcut = (String) properties.get("shortcut");
        return createShortcut != null ? Boolean.parseBoolean(createShortcut) : false;
    }

    public boolean isSidemenuShownAtLaunch() {
        String sidemenuShownAtLaunch = (String) properties.get("sidemenu.shownAtLaunch");
        return sidemenuShownAtLaunch != null ? Boolean.parseBoolean(sidemenuShownAtLaunch) : true;
    }

    public boolean isOptionsAvailabilityDisplayed() {
        String optionsAvailability = (String) properties.get("options.availability");
        return optionsAvailability != null ? Boolean.parseBoolean(optionsAvailability) : true;
    }

    public boolean displayBillsDetail() {
        String displayBillsDetail = (String) properties.get("bills.detail");
        return displayBillsDetail != null ? Boolean.parseBoolean(displayBillsDetail) : false;
    }

    public String getPhoneNumberPrefix() {
        String phoneNumberPrefix = (String) properties.get("phone.number.prefix");
        // An absent value or NONE in any letter case yields an empty prefix, so callers can always
        // prepend the result.
        return phoneNumberPrefix == null || phoneNumberPrefix.equalsIgnoreCase("NONE") ? "" : phoneNumberPrefix;
    }

    public String getInternationalPhoneNumberPrefix() {
        String phoneInternationalNumberPrefix = (String) properties.get("phone.number.international.prefix");
        return phoneInternationalNumberPrefix == null || phoneInternationalNumberPrefix.equalsIgnoreCase("NONE") ? ""
                : phoneInternationalNumberPrefix;
    }

    public String getPhoneNumberMaxInput() {
        String phoneNumberMaxInput = (String) properties.get("phone.number.topup.maxinput");
        return phoneNumberMaxInput;
    }

    /**
     * No fallback: the key must be present and hold an integer, or parseInt throws
     * NumberFormatException.
     */
    public int getScratchCardMaxLength() {
        String scratchCardMaxLengthProperty = (String) properties.get("topup.scratchCard.maxLength");
        int scratchCardMaxLength = Integer.parseInt(scratchCardMaxLengthProperty);
        return scratchCardMaxLength;
    }

    public String getHelpTopupLayout() {
        return (String) properties.get("help.topup.layout");
    }

    public String getHelpTopupTransferConfirmLayout() {
        return (String) properties.get("help.topup.transfer.confirm.layout");
    }

    public String getHelpTopupRecipientLayout() {
        return (String) properties.get("help.topup.recipient.layout");
    }

    public String getHelpBalanceMainLayout() {
        return (String) properties.get("help.balance.main.layout");
    }

    public boolean balanceFillGaugeWithUsed() {
        String fillGaugeWithUsed = (String) properties.get("balance.fillGaugeWithUsed");
        return fillGaugeWithUsed != null ? Boolean.parseBoolean(fillGaugeWithUsed) : false;
    }

    public boolean balanceDisplayUsed() {
        String displayUsed = (String) properties.get("balance.displayUsed");
        return displayUsed != null ? Boolean.parseBoolean(displayUsed) : false;
    }

    public boolean isInProspectMode() {
        return prospectMode;
    }

    /**
     * Kept only in memory on the singleton, not in preferences.
     */
    public void setInProspectMode(boolean prospectMode) {
        MyLog.v(TAG, "setInProspectMode=" + prospectMode);
        this.prospectMode = prospectMode;
    }

    /**
     * get statistics engine configured
     *
     * @return the tagging engine
     */
    public String getStatisticsEngine() {
        String statisticsEngine = (String) properties.get("statistics");
        return statisticsEngine; // may be null
    }

    public String getComscoreCountry() {
        String result = (String) properties.get("comscore.country");
        return result;
    }

    public String getApplicationPhase() {
        String result = (String) properties.get("phase");
        return result;
    }

    public String getNsSite() {
        String result = (String) properties.get("ns_site");
        return result;
    }

    /**
     * True only when shuntAce is present and parses as true; each call logs the outcome.
     */
    public boolean isAceShunted() {
        boolean isAceShunted;
        String property = (String) properties.get("shuntAce");

        if (property != null && Boolean.parseBoolean(property)) {
            MyLog.v(TAG, "ACE is shunted");
            isAceShunted = true;
        } else {
            MyLog.v(TAG, "ACE is not shunted");
            isAceShunted = false;
        }

        return isAceShunted;
    }

    public boolean isCrashlyticsEnabled() {
        String property = (String) properties.get("crashlytics.enabled");
        return property != null && Boolean.parseBoolean(property);
    }

    /**
     * Return the configured roaming activity class,
     * or RoamingActivity if the configured class is not found
     *
     * @return the Class
     */
    public Class<?> getRoamingActivityClass() {
        Class<?> roamingClass;
        // Falls back to RoamingActivity when the named class cannot be loaded.
        String className = (String) properties.get("roaming.activity.class");
        try {
            roamingClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            MyLog.e(TAG, "roaming.activity.class config property : " + className + " not found");
            roamingClass = RoamingActivity.class;
            e.printStackTrace();
        }
        return roamingClass;
    }

    /**
     * Get statistics view id for a given menu.
     *
     * @param menuCode the menu code
     * @return the corresponding Statistics View ID
     */
    public String getMenuWebStatisticsViewId(String menuCode) {
        // The key is built from the code, e.g. menu code balance reads
        // balance.webStatisticsViewId.
        String result = (String) properties.get(menuCode + ".webStatisticsViewId");
        return result;
    }

    public String getMenuChannel(String menuCode) {
        String result = (String) properties.get(menuCode + ".channel");
        return result;
    }

    public String getChannelMenu(String channel) {
        // Reverse mapping: channel.<channel>.menu names the menu for a channel, while
        // getMenuChannel reads <menu>.channel.
        String result = (String) properties.get("channel." + channel + ".menu");
        return result;
    }

    public int getChannelMaxMsgStored(String channel) {
        // The key must be present and numeric, or parseInt throws.
        int result = Integer.parseInt((String) properties.get("channel." + channel + ".maxMsgStored"));
        return result;
    }

    public String getChannelNotifId(String channel) {
        String result = (String) properties.get("channel." + channel + ".notifId");
        return result;
    }

    public String getChannelMsgResId(String channel) {
        String result = (String) properties.get("channel." + channel + ".msgResId");
        return result;
    }

    public String getNotifGCMSenderId() {
        String result = (String) properties.get("gcm.sender.id");
        return result;
    }

}
