package com.orange.soft.d4m.clusteredmaplib;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraBearing_Nokia = 0x7f010012;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLat_Nokia = 0x7f010013;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTargetLng_Nokia = 0x7f010014;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraTilt_Nokia = 0x7f010015;
        public static final int cameraZoom = 0x7f010008;
        public static final int cameraZoom_Nokia = 0x7f010016;
        public static final int mapType = 0x7f010003;
        public static final int mapType_Nokia = 0x7f010011;
        public static final int uiCompass = 0x7f010009;
        public static final int uiCompass_Nokia = 0x7f010017;
        public static final int uiRotateGestures = 0x7f01000a;
        public static final int uiRotateGestures_Nokia = 0x7f010018;
        public static final int uiScrollGestures = 0x7f01000b;
        public static final int uiScrollGestures_Nokia = 0x7f010019;
        public static final int uiTiltGestures = 0x7f01000c;
        public static final int uiTiltGestures_Nokia = 0x7f01001a;
        public static final int uiZoomControls = 0x7f01000d;
        public static final int uiZoomControls_Nokia = 0x7f01001b;
        public static final int uiZoomGestures = 0x7f01000e;
        public static final int uiZoomGestures_Nokia = 0x7f01001c;
        public static final int useViewLifecycle = 0x7f01000f;
        public static final int useViewLifecycle_Nokia = 0x7f01001d;
        public static final int zOrderOnTop = 0x7f010010;
        public static final int zOrderOnTop_Nokia = 0x7f01001e;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f06000b;
        public static final int common_signin_btn_dark_text_default = 0x7f060002;
        public static final int common_signin_btn_dark_text_disabled = 0x7f060004;
        public static final int common_signin_btn_dark_text_focused = 0x7f060005;
        public static final int common_signin_btn_dark_text_pressed = 0x7f060003;
        public static final int common_signin_btn_default_background = 0x7f06000a;
        public static final int common_signin_btn_light_text_default = 0x7f060006;
        public static final int common_signin_btn_light_text_disabled = 0x7f060008;
        public static final int common_signin_btn_light_text_focused = 0x7f060009;
        public static final int common_signin_btn_light_text_pressed = 0x7f060007;
        public static final int common_signin_btn_text_dark = 0x7f06006a;
        public static final int common_signin_btn_text_light = 0x7f06006b;
        public static final int ref_v2_venue_button_background = 0x7f06000f;
        public static final int ref_v2_zoom_button_bg_color = 0x7f06000c;
        public static final int ref_v2_zoom_button_bg_disabled_color = 0x7f06000d;
        public static final int ref_v2_zoom_button_bg_pressed_color = 0x7f06000e;
    }
    public static final class dimen {
        public static final int ref_v2_overlay_button_margin = 0x7f070010;
        public static final int ref_v2_zoom_button_corner_radius = 0x7f070012;
        public static final int ref_v2_zoom_button_divider_height = 0x7f070013;
        public static final int ref_v2_zoom_button_height = 0x7f070011;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 0x7f0200ae;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f0200af;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200b0;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0200b1;
        public static final int common_signin_btn_icon_disabled_light = 0x7f0200b2;
        public static final int common_signin_btn_icon_focus_dark = 0x7f0200b3;
        public static final int common_signin_btn_icon_focus_light = 0x7f0200b4;
        public static final int common_signin_btn_icon_light = 0x7f0200b5;
        public static final int common_signin_btn_icon_normal_dark = 0x7f0200b6;
        public static final int common_signin_btn_icon_normal_light = 0x7f0200b7;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f0200b8;
        public static final int common_signin_btn_icon_pressed_light = 0x7f0200b9;
        public static final int common_signin_btn_text_dark = 0x7f0200ba;
        public static final int common_signin_btn_text_disabled_dark = 0x7f0200bb;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200bc;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f0200bd;
        public static final int common_signin_btn_text_disabled_light = 0x7f0200be;
        public static final int common_signin_btn_text_focus_dark = 0x7f0200bf;
        public static final int common_signin_btn_text_focus_light = 0x7f0200c0;
        public static final int common_signin_btn_text_light = 0x7f0200c1;
        public static final int common_signin_btn_text_normal_dark = 0x7f0200c2;
        public static final int common_signin_btn_text_normal_light = 0x7f0200c3;
        public static final int common_signin_btn_text_pressed_dark = 0x7f0200c4;
        public static final int common_signin_btn_text_pressed_light = 0x7f0200c5;
        public static final int ic_launcher = 0x7f02017a;
        public static final int ic_plusone_medium_off_client = 0x7f02017f;
        public static final int ic_plusone_small_off_client = 0x7f020180;
        public static final int ic_plusone_standard_off_client = 0x7f020181;
        public static final int ic_plusone_tall_off_client = 0x7f020182;
        public static final int poi_map = 0x7f0201c3;
        public static final int poi_map_cluster = 0x7f0201c4;
        public static final int ref_v2_compass_button = 0x7f0201c8;
        public static final int ref_v2_compass_day = 0x7f0201c9;
        public static final int ref_v2_compass_day_pressed = 0x7f0201ca;
        public static final int ref_v2_compass_indicator_states = 0x7f0201cb;
        public static final int ref_v2_down = 0x7f0201cc;
        public static final int ref_v2_icon_tracking_on = 0x7f0201cd;
        public static final int ref_v2_icon_tracking_on_pressed = 0x7f0201ce;
        public static final int ref_v2_my_location_button_states = 0x7f0201cf;
        public static final int ref_v2_up = 0x7f0201d0;
        public static final int ref_v2_zoom_in_button_bg = 0x7f0201d1;
        public static final int ref_v2_zoom_in_button_bg_disabled = 0x7f0201d2;
        public static final int ref_v2_zoom_in_button_bg_pressed = 0x7f0201d3;
        public static final int ref_v2_zoom_in_button_states = 0x7f0201d4;
        public static final int ref_v2_zoom_minus = 0x7f0201d5;
        public static final int ref_v2_zoom_out_button_bg = 0x7f0201d6;
        public static final int ref_v2_zoom_out_button_bg_disabled = 0x7f0201d7;
        public static final int ref_v2_zoom_out_button_bg_pressed = 0x7f0201d8;
        public static final int ref_v2_zoom_out_button_states = 0x7f0201d9;
        public static final int ref_v2_zoom_plus = 0x7f0201da;
    }
    public static final class id {
        /**
         * Satellite map with streets and the names of streets
         */
        public static final int hybrid = 0x7f090005;
        public static final int hybrid_Nokia = 0x7f090009;
        /**
         * Map that displays no tiles
         */
        public static final int none = 0x7f090001;
        /**
         * Standard road map
         */
        public static final int normal = 0x7f090002;
        public static final int normal_Nokia = 0x7f090006;
        /**
         * Satellite map with no labels
         */
        public static final int satellite = 0x7f090003;
        public static final int satellite_Nokia = 0x7f090007;
        /**
         * Map that shows the physical relief of the world
         */
        public static final int terrain = 0x7f090004;
        public static final int terrain_Nokia = 0x7f090008;
    }
    public static final class integer {
        public static final int nokia_services_version = 0x7f080001;
    }
    public static final class string {
        public static final int app_name = 0x7f0a004c;
        /**
         * Title on the 'Google Play services is disabled, turn it on?' dialog.
         */
        public static final int auth_client_needs_enabling_title = 0x7f0a0047;
        /**
         * Title on the 'Google Play services is missing or out of date' dialog.
         */
        public static final int auth_client_needs_installation_title = 0x7f0a0048;
        /**
         * Title on the 'Google Play services needs an update' dialog.
         */
        public static final int auth_client_needs_update_title = 0x7f0a0049;
        /**
         * Message on the Google Play services error notification.
         */
        public static final int auth_client_play_services_err_notification_msg = 0x7f0a004a;
        /**
         * Message when a package is requesting Google Play services, shown on error
         *              notifications.
         */
        public static final int auth_client_requested_by_msg = 0x7f0a004b;
        /**
         * Title on the 'Your version of Google Play services has a known issue'
         *              dialog.
         */
        public static final int auth_client_using_bad_version_title = 0x7f0a0046;
        /**
         * Title of a button in a dialog dialogue, come back and start
         *              by enabling Google Play services
         */
        public static final int common_google_play_services_enable_button = 0x7f0a0039;
        /**
         * Dialog body text, advice to enable Google Play services
         */
        public static final int common_google_play_services_enable_text = 0x7f0a0038;
        /**
         * Dialog title advising the user to enable Google Play services.
         */
        public static final int common_google_play_services_enable_title = 0x7f0a0037;
        /**
         * Title of a button in a dialog dialogue, come back and start
         *              by installing Google Play services
         */
        public static final int common_google_play_services_install_button = 0x7f0a0036;
        /**
         * Notification body text, advice to install Google Play services on a phone
         */
        public static final int common_google_play_services_install_text_phone = 0x7f0a0034;
        /**
         * Notification body text, advice to install Google Play services on a tablet
         */
        public static final int common_google_play_services_install_text_tablet = 0x7f0a0035;
        /**
         * Dialog title advising the user to install Google Play services.
         */
        public static final int common_google_play_services_install_title = 0x7f0a0033;
        /**
         * Dialog body text the user's Google account is invalid and requires extra
         *              action to fix.
         */
        public static final int common_google_play_services_invalid_account_text = 0x7f0a003f;
        /**
         * Dialog title advising the user he must fix his account before he can use Google Play
         *              services
         */
        public static final int common_google_play_services_invalid_account_title = 0x7f0a003e;
        /**
         * Dialog body text communicating that some error occurred that may have been triggered by
         *              the network
         */
        public static final int common_google_play_services_network_error_text = 0x7f0a003d;
        /**
         * Dialog title communicating that there's a network error
         */
        public static final int common_google_play_services_network_error_title = 0x7f0a003c;
        /**
         * Dialog body text indicating that there was an unknown error.
         */
        public static final int common_google_play_services_unknown_issue = 0x7f0a0040;
        /**
         * Dialog body text communicating that there is no version of Google Play services
         *              available for this device, hence no apps that depend on Google Play services can
         *              possibly work on it
         */
        public static final int common_google_play_services_unsupported_text = 0x7f0a0042;
        /**
         * Dialog title advising the user that the version of Google Play services on his device
         *              is not supported
         */
        public static final int common_google_play_services_unsupported_title = 0x7f0a0041;
        /**
         * Title on the right-hand button on the dialog that tries to fix the user's
         *              "bad version of Google Play services" problem.
         */
        public static final int common_google_play_services_update_button = 0x7f0a0043;
        /**
         * Dialog body text advising the user to update Google Play services
         */
        public static final int common_google_play_services_update_text = 0x7f0a003b;
        /**
         * Dialog title advising the user to update a stale version of Google Play services
         */
        public static final int common_google_play_services_update_title = 0x7f0a003a;
        /**
         * Button text indicating that the user can tap this button to sign in.
         */
        public static final int common_signin_button_text = 0x7f0a0044;
        /**
         * Longer button text indicating that the user can tap this button to sign in.
         */
        public static final int common_signin_button_text_long = 0x7f0a0045;
    }
    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f0b0000;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0b0001;
    }
    public static final class styleable {
        public static final int[] MapAttrs = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
        public static final int MapAttrs_mapType = 0;
        public static final int mapAttrs_Nokia_cameraBearing_Nokia = 1;
        public static final int mapAttrs_Nokia_cameraTargetLat_Nokia = 2;
        public static final int mapAttrs_Nokia_cameraTargetLng_Nokia = 3;
        public static final int mapAttrs_Nokia_cameraTilt_Nokia = 4;
        public static final int mapAttrs_Nokia_cameraZoom_Nokia = 5;
        public static final int mapAttrs_Nokia_mapType_Nokia = 0;
        public static final int mapAttrs_Nokia_uiCompass_Nokia = 6;
        public static final int mapAttrs_Nokia_uiRotateGestures_Nokia = 7;
        public static final int mapAttrs_Nokia_uiScrollGestures_Nokia = 8;
        public static final int mapAttrs_Nokia_uiTiltGestures_Nokia = 9;
        public static final int mapAttrs_Nokia_uiZoomControls_Nokia = 10;
        public static final int mapAttrs_Nokia_uiZoomGestures_Nokia = 11;
        public static final int mapAttrs_Nokia_useViewLifecycle_Nokia = 12;
        public static final int mapAttrs_Nokia_zOrderOnTop_Nokia = 13;
        public static final int[] mapAttrs_Nokia = { 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
