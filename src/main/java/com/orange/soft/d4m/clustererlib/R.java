package com.orange.soft.d4m.clustererlib;

public final class R {
    public static final class attr {
        /** Either <code>none</code>, <code>normal</code>, <code>satellite</code>,
     <code>hybrid</code> or <code>terrain</code>. */
        public static final int mapType=0x7f010003;
        /** The camera bearing, in degrees clockwise from north. */
        public static final int cameraBearing=0x7f010004;
        /** The latitude of the target of the camera. */
        public static final int cameraTargetLat=0x7f010005;
        /** The longitude of the target of the camera. */
        public static final int cameraTargetLng=0x7f010006;
        /** The camera tilt, in degrees. */
        public static final int cameraTilt=0x7f010007;
        /** The camera zoom level. */
        public static final int cameraZoom=0x7f010008;
        /** Enables the compass view. */
        public static final int uiCompass=0x7f010009;
        /** Enables the rotate gestures. */
        public static final int uiRotateGestures=0x7f01000a;
        /** Enables the scroll gestures. */
        public static final int uiScrollGestures=0x7f01000b;
        /** Enables the tilt gestures. */
        public static final int uiTiltGestures=0x7f01000c;
        /** Enables the zoom controls. */
        public static final int uiZoomControls=0x7f01000d;
        /** Enables the zoom gestures. */
        public static final int uiZoomGestures=0x7f01000e;
        /** Sets whether or not the map view should observe the lifecycle of its containing view. */
        public static final int useViewLifecycle=0x7f01000f;
        /** Sets whether or not the map view's content is placed above its containing window. */
        public static final int zOrderOnTop=0x7f010010;
        /** Either <code>none</code>, <code>normal</code>, <code>satellite</code>,
     <code>hybrid</code> or <code>terrain</code>. */
        public static final int mapType_Nokia=0x7f010011;
        /** The camera bearing, in degrees clockwise from north. */
        public static final int cameraBearing_Nokia=0x7f010012;
        /** The latitude of the target of the camera. */
        public static final int cameraTargetLat_Nokia=0x7f010013;
        /** The longitude of the target of the camera. */
        public static final int cameraTargetLng_Nokia=0x7f010014;
        /** The camera tilt, in degrees. */
        public static final int cameraTilt_Nokia=0x7f010015;
        /** The camera zoom level. */
        public static final int cameraZoom_Nokia=0x7f010016;
        /** Enables the compass view. */
        public static final int uiCompass_Nokia=0x7f010017;
        /** Enables the rotate gestures. */
        public static final int uiRotateGestures_Nokia=0x7f010018;
        /** Enables the scroll gestures. */
        public static final int uiScrollGestures_Nokia=0x7f010019;
        /** Enables the tilt gestures. */
        public static final int uiTiltGestures_Nokia=0x7f01001a;
        /** Enables the zoom controls. */
        public static final int uiZoomControls_Nokia=0x7f01001b;
        /** Enables the zoom gestures. */
        public static final int uiZoomGestures_Nokia=0x7f01001c;
        /** Sets whether or not the map view should observe the lifecycle of its containing view. */
        public static final int useViewLifecycle_Nokia=0x7f01001d;
        /** Sets whether or not the map view's content is placed above its containing window. */
        public static final int zOrderOnTop_Nokia=0x7f01001e;
    }
    public static final class color {
        /** Default background color of common sign in button */
        public static final int common_signin_btn_default_background=0x7f06000a;
        /** Dark button color of disabled state */
        public static final int common_signin_btn_dark_text_disabled=0x7f060004;
        /** Dark button color of focused state */
        public static final int common_signin_btn_dark_text_focused=0x7f060005;
        /** Dark button color of pressed state */
        public static final int common_signin_btn_dark_text_pressed=0x7f060003;
        /** Dark button color of default enabled state */
        public static final int common_signin_btn_dark_text_default=0x7f060002;
        /** Light button color of disabled state */
        public static final int common_signin_btn_light_text_disabled=0x7f060008;
        /** Light button color of focused state */
        public static final int common_signin_btn_light_text_focused=0x7f060009;
        /** Light button color of pressed state */
        public static final int common_signin_btn_light_text_pressed=0x7f060007;
        /** Light button color of default enabled state */
        public static final int common_signin_btn_light_text_default=0x7f060006;
        public static final int common_action_bar_splitter=0x7f06000b;
        public static final int common_signin_btn_text_light=0x7f06006b;
        public static final int common_signin_btn_text_dark=0x7f06006a;
        public static final int ref_v2_venue_button_background=0x7f06000f;
        public static final int ref_v2_zoom_button_bg_color=0x7f06000c;
        public static final int ref_v2_zoom_button_bg_disabled_color=0x7f06000d;
        public static final int ref_v2_zoom_button_bg_pressed_color=0x7f06000e;
    }
    public static final class dimen {
        public static final int ref_v2_overlay_button_margin=0x7f070010;
        public static final int ref_v2_zoom_button_corner_radius=0x7f070012;
        public static final int ref_v2_zoom_button_divider_height=0x7f070013;
        public static final int ref_v2_zoom_button_height=0x7f070011;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_light=0x7f0200b5;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f0200b1;
        public static final int common_signin_btn_icon_disabled_light=0x7f0200b2;
        public static final int common_signin_btn_icon_focus_light=0x7f0200b4;
        public static final int common_signin_btn_icon_normal_light=0x7f0200b7;
        public static final int common_signin_btn_icon_pressed_light=0x7f0200b9;
        public static final int common_signin_btn_text_light=0x7f0200c1;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f0200bd;
        public static final int common_signin_btn_text_disabled_light=0x7f0200be;
        public static final int common_signin_btn_text_focus_light=0x7f0200c0;
        public static final int common_signin_btn_text_normal_light=0x7f0200c3;
        public static final int common_signin_btn_text_pressed_light=0x7f0200c5;
        public static final int common_signin_btn_icon_dark=0x7f0200ae;
        public static final int common_signin_btn_icon_disabled_dark=0x7f0200af;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f0200b0;
        public static final int common_signin_btn_icon_focus_dark=0x7f0200b3;
        public static final int common_signin_btn_icon_normal_dark=0x7f0200b6;
        public static final int common_signin_btn_icon_pressed_dark=0x7f0200b8;
        public static final int common_signin_btn_text_dark=0x7f0200ba;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f0200bc;
        public static final int common_signin_btn_text_disabled_dark=0x7f0200bb;
        public static final int common_signin_btn_text_focus_dark=0x7f0200bf;
        public static final int common_signin_btn_text_normal_dark=0x7f0200c2;
        public static final int common_signin_btn_text_pressed_dark=0x7f0200c4;
        public static final int ic_launcher=0x7f02017a;
        public static final int ic_plusone_medium_off_client=0x7f02017f;
        public static final int ic_plusone_small_off_client=0x7f020180;
        public static final int ic_plusone_standard_off_client=0x7f020181;
        public static final int ic_plusone_tall_off_client=0x7f020182;
        public static final int ref_v2_compass_button=0x7f0201c8;
        public static final int ref_v2_compass_day=0x7f0201c9;
        public static final int ref_v2_compass_day_pressed=0x7f0201ca;
        public static final int ref_v2_compass_indicator_states=0x7f0201cb;
        public static final int ref_v2_down=0x7f0201cc;
        public static final int ref_v2_icon_tracking_on=0x7f0201cd;
        public static final int ref_v2_icon_tracking_on_pressed=0x7f0201ce;
        public static final int ref_v2_my_location_button_states=0x7f0201cf;
        public static final int ref_v2_up=0x7f0201d0;
        public static final int ref_v2_zoom_in_button_bg=0x7f0201d1;
        public static final int ref_v2_zoom_in_button_bg_disabled=0x7f0201d2;
        public static final int ref_v2_zoom_in_button_bg_pressed=0x7f0201d3;
        public static final int ref_v2_zoom_in_button_states=0x7f0201d4;
        public static final int ref_v2_zoom_minus=0x7f0201d5;
        public static final int ref_v2_zoom_out_button_bg=0x7f0201d6;
        public static final int ref_v2_zoom_out_button_bg_disabled=0x7f0201d7;
        public static final int ref_v2_zoom_out_button_bg_pressed=0x7f0201d8;
        public static final int ref_v2_zoom_out_button_states=0x7f0201d9;
        public static final int ref_v2_zoom_plus=0x7f0201da;
    }
    public static final class id {
        public static final int hybrid=0x7f090005;
        public static final int hybrid_Nokia=0x7f090009;
        public static final int none=0x7f090001;
        public static final int normal=0x7f090002;
        public static final int normal_Nokia=0x7f090006;
        public static final int satellite=0x7f090003;
        public static final int satellite_Nokia=0x7f090007;
        public static final int terrain=0x7f090004;
        public static final int terrain_Nokia=0x7f090008;
    }
    public static final class integer {
        public static final int nokia_services_version=0x7f080001;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button=0x7f0a0039;
        public static final int common_google_play_services_enable_text=0x7f0a0038;
        public static final int common_google_play_services_enable_title=0x7f0a0037;
        public static final int common_google_play_services_install_button=0x7f0a0036;
        public static final int common_google_play_services_install_text_phone=0x7f0a0034;
        public static final int common_google_play_services_install_text_tablet=0x7f0a0035;
        public static final int common_google_play_services_install_title=0x7f0a0033;
        public static final int common_google_play_services_invalid_account_text=0x7f0a003f;
        public static final int common_google_play_services_invalid_account_title=0x7f0a003e;
        public static final int common_google_play_services_network_error_text=0x7f0a003d;
        public static final int common_google_play_services_network_error_title=0x7f0a003c;
        public static final int common_google_play_services_unknown_issue=0x7f0a0040;
        public static final int common_google_play_services_unsupported_text=0x7f0a0042;
        public static final int common_google_play_services_unsupported_title=0x7f0a0041;
        public static final int common_google_play_services_update_button=0x7f0a0043;
        public static final int common_google_play_services_update_text=0x7f0a003b;
        public static final int common_google_play_services_update_title=0x7f0a003a;
        public static final int common_signin_button_text=0x7f0a0044;
        public static final int common_signin_button_text_long=0x7f0a0045;
        public static final int auth_client_using_bad_version_title=0x7f0a0046;
        public static final int auth_client_needs_enabling_title=0x7f0a0047;
        public static final int auth_client_needs_installation_title=0x7f0a0048;
        public static final int auth_client_needs_update_title=0x7f0a0049;
        public static final int auth_client_play_services_err_notification_msg=0x7f0a004a;
        public static final int auth_client_requested_by_msg=0x7f0a004b;
        public static final int app_name=0x7f0a004c;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b0001;
        public static final int AppBaseTheme=0x7f0b0000;
    }
    public static final class styleable {
        /** Supported attributes for the Nokia map view. */
        public static final int[] mapAttrs_Nokia={
        0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
        0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
        0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
        0x7f01001d, 0x7f01001e
         };
        public static final int mapAttrs_Nokia_mapType_Nokia = 0;
        public static final int mapAttrs_Nokia_cameraBearing_Nokia = 1;
        public static final int mapAttrs_Nokia_cameraTargetLat_Nokia = 2;
        public static final int mapAttrs_Nokia_cameraTargetLng_Nokia = 3;
        public static final int mapAttrs_Nokia_cameraTilt_Nokia = 4;
        public static final int mapAttrs_Nokia_cameraZoom_Nokia = 5;
        public static final int mapAttrs_Nokia_uiCompass_Nokia = 6;
        public static final int mapAttrs_Nokia_uiRotateGestures_Nokia = 7;
        public static final int mapAttrs_Nokia_uiScrollGestures_Nokia = 8;
        public static final int mapAttrs_Nokia_uiTiltGestures_Nokia = 9;
        public static final int mapAttrs_Nokia_uiZoomControls_Nokia = 10;
        public static final int mapAttrs_Nokia_uiZoomGestures_Nokia = 11;
        public static final int mapAttrs_Nokia_useViewLifecycle_Nokia = 12;
        public static final int mapAttrs_Nokia_zOrderOnTop_Nokia = 13;
        /**  Supported attributes for the MapAttrs. 
 */
        public static final int[] MapAttrs={
        0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
        0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
        0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
        0x7f01000f, 0x7f010010
         };
        public static final int MapAttrs_mapType = 0;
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
