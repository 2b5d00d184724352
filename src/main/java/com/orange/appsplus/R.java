package com.orange.appsplus;

public final class R {
    public static final class anim {
        public static final int appsplus_push_left_in=0x7f040004;
        public static final int appsplus_push_left_out=0x7f040005;
    }
    public static final class attr {
        public static final int appsplus_catalogUrl=0x7f010000;
        public static final int appsplus_catologsListAsHomePage=0x7f010002;
        public static final int appsplus_clientId=0x7f010001;
    }
    public static final class color {
        public static final int appsplus_grey_darkest=0x7f060001;
        public static final int appsplus_grey_light=0x7f060000;
    }
    public static final class dimen {
        public static final int appsplus_application_previews_spacing=0x7f07000f;
        public static final int appsplus_coverflow_image_max_height=0x7f07000b;
        public static final int appsplus_coverflow_image_min_width=0x7f07000c;
        public static final int appsplus_coverflow_images_spacing=0x7f07000d;
        public static final int appsplus_default_spacing=0x7f070002;
        public static final int appsplus_divider_height=0x7f070005;
        public static final int appsplus_items_left_margin=0x7f070006;
        public static final int appsplus_items_right_margin=0x7f070007;
        public static final int appsplus_large_spacing=0x7f070003;
        public static final int appsplus_list_chevron_max_width=0x7f070009;
        public static final int appsplus_list_icon_width=0x7f070008;
        public static final int appsplus_price_max_width=0x7f07000a;
        public static final int appsplus_sidebyside_image_max_height=0x7f07000e;
        public static final int appsplus_small_spacing=0x7f070001;
        public static final int appsplus_xlarge_spacing=0x7f070004;
        public static final int appsplus_xsmall_spacing=0x7f070000;
    }
    public static final class drawable {
        public static final int appplus_default_icon=0x7f02005f;
        public static final int appsplus_background_border=0x7f020060;
        public static final int appsplus_chevron_left_default=0x7f020061;
        public static final int appsplus_chevron_left_disable=0x7f020062;
        public static final int appsplus_chevron_left_focused=0x7f020063;
        public static final int appsplus_chevron_left_pressed=0x7f020064;
        public static final int appsplus_chevron_left_selector=0x7f020065;
        public static final int appsplus_chevron_right_default=0x7f020066;
        public static final int appsplus_chevron_right_disable=0x7f020067;
        public static final int appsplus_chevron_right_focused=0x7f020068;
        public static final int appsplus_chevron_right_pressed=0x7f020069;
        public static final int appsplus_chevron_right_selector=0x7f02006a;
        public static final int appsplus_default_banner=0x7f02006b;
        public static final int appsplus_default_icon=0x7f02006c;
        public static final int appsplus_divider_horizontal_dark=0x7f02006d;
        public static final int appsplus_preview_not_available=0x7f02006e;
    }
    public static final class id {
        public static final int appsplus_attached_element=0x7f090000;
        public static final int appsplus_basic_container=0x7f09004c;
        public static final int appsplus_input_text_field=0x7f09005d;
        public static final int appsplus_input_text_label=0x7f09005c;
        public static final int appsplus_main_content_frame=0x7f090054;
        public static final int coverflow_container=0x7f090055;
        public static final int coverflow_item_banner=0x7f090056;
        public static final int coverflow_item_name=0x7f090057;
        public static final int item_element_desc=0x7f09005b;
        public static final int item_element_icon=0x7f090059;
        public static final int item_element_name=0x7f09005a;
        public static final int item_element_price=0x7f090058;
        public static final int list_item_element_desc=0x7f090061;
        public static final int list_item_element_icon=0x7f09005f;
        public static final int list_item_element_name=0x7f090060;
        public static final int list_item_element_price=0x7f09005e;
        public static final int list_item_separator_title=0x7f090062;
        public static final int named_list_root=0x7f090063;
        public static final int page_appli_btn_interested=0x7f09006a;
        public static final int page_appli_btn_launch=0x7f090067;
        public static final int page_appli_btn_spacing=0x7f090068;
        public static final int page_appli_btn_update=0x7f090069;
        public static final int page_appli_btnline=0x7f090066;
        public static final int page_appli_btns_call=0x7f09006d;
        public static final int page_appli_btns_more=0x7f090071;
        public static final int page_appli_desc=0x7f09006b;
        public static final int page_appli_icon=0x7f090064;
        public static final int page_appli_name=0x7f090065;
        public static final int page_appli_previews=0x7f09006e;
        public static final int page_appli_rich_desc=0x7f09006c;
        public static final int page_appli_screens_title=0x7f09006f;
        public static final int page_appli_screenshots=0x7f090070;
        public static final int page_group_container=0x7f090072;
        public static final int page_input_form_btn_ok=0x7f090076;
        public static final int page_input_form_container=0x7f090075;
        public static final int page_input_form_divider=0x7f090074;
        public static final int page_input_form_title=0x7f090073;
        public static final int page_interested_application=0x7f090077;
        public static final int page_interested_btn_ok=0x7f090078;
        public static final int preview_item_img=0x7f090079;
        public static final int preview_item_name=0x7f09007a;
        public static final int side_by_side_container=0x7f09007b;
        public static final int side_by_side_item_banner=0x7f09007c;
        public static final int side_by_side_item_name=0x7f09007d;
        public static final int web_content_container=0x7f09007f;
        public static final int web_content_progress=0x7f09007e;
    }
    public static final class integer {
        public static final int appsplus_grid_columns_num=0x7f080000;
    }
    public static final class layout {
        public static final int appsplus_base_activity=0x7f03001d;
        public static final int appsplus_base_view_sample=0x7f03001e;
        public static final int appsplus_button=0x7f03001f;
        public static final int appsplus_coverflow=0x7f030020;
        public static final int appsplus_coverflow_item=0x7f030021;
        public static final int appsplus_divider=0x7f030022;
        public static final int appsplus_item_element=0x7f030023;
        public static final int appsplus_item_input_text=0x7f030024;
        public static final int appsplus_list_item_element=0x7f030025;
        public static final int appsplus_list_item_separator=0x7f030026;
        public static final int appsplus_named_list=0x7f030027;
        public static final int appsplus_page_application=0x7f030028;
        public static final int appsplus_page_group=0x7f030029;
        public static final int appsplus_page_input_form=0x7f03002a;
        public static final int appsplus_page_interested=0x7f03002b;
        public static final int appsplus_preview_item=0x7f03002c;
        public static final int appsplus_side_by_side=0x7f03002d;
        public static final int appsplus_side_by_side_item=0x7f03002e;
        public static final int appsplus_web_content=0x7f03002f;
    }
    public static final class string {
        public static final int app_wait=0x7f0a0024;
        public static final int appsplus_btn_accept=0x7f0a0018;
        public static final int appsplus_btn_call=0x7f0a0015;
        public static final int appsplus_btn_error_fill=0x7f0a001f;
        public static final int appsplus_btn_install=0x7f0a0010;
        public static final int appsplus_btn_interested=0x7f0a0012;
        public static final int appsplus_btn_launch=0x7f0a000f;
        public static final int appsplus_btn_more=0x7f0a0013;
        public static final int appsplus_btn_rate=0x7f0a0014;
        public static final int appsplus_btn_sms=0x7f0a0016;
        public static final int appsplus_btn_submit=0x7f0a001e;
        public static final int appsplus_btn_update=0x7f0a0011;
        public static final int appsplus_btn_ussd=0x7f0a0017;
        public static final int appsplus_call_error=0x7f0a001a;
        public static final int appsplus_content_table_title=0x7f0a001d;
        public static final int appsplus_default_extract_name=0x7f0a001b;
        public static final int appsplus_interested_intro=0x7f0a0021;
        public static final int appsplus_interested_msg=0x7f0a0022;
        public static final int appsplus_interested_title=0x7f0a0020;
        public static final int appsplus_more_error=0x7f0a0019;
        public static final int appsplus_msg_installed=0x7f0a000d;
        public static final int appsplus_no_content_title=0x7f0a001c;
        public static final int appsplus_source_url=0x7f0a0000;
        public static final int appsplus_step_download=0x7f0a0003;
        public static final int appsplus_step_error=0x7f0a000b;
        public static final int appsplus_step_idle=0x7f0a000c;
        public static final int appsplus_step_init=0x7f0a0002;
        public static final int appsplus_step_load_catalog_supp=0x7f0a0004;
        public static final int appsplus_step_load_page=0x7f0a0008;
        public static final int appsplus_step_orange_update=0x7f0a0009;
        public static final int appsplus_step_parsing=0x7f0a0007;
        public static final int appsplus_step_read_file=0x7f0a0005;
        public static final int appsplus_step_sms_sending=0x7f0a000a;
        public static final int appsplus_step_write_file=0x7f0a0006;
        public static final int appsplus_string_blank=0x7f0a0001;
        public static final int appsplus_title_screenshots=0x7f0a000e;
        public static final int error_abort=0x7f0a002f;
        public static final int error_busy=0x7f0a0030;
        public static final int error_catalog=0x7f0a0029;
        public static final int error_display=0x7f0a002c;
        public static final int error_download=0x7f0a0027;
        public static final int error_parsing=0x7f0a002a;
        public static final int error_sdcard=0x7f0a0031;
        public static final int error_unknown=0x7f0a0032;
        public static final int no_error=0x7f0a0025;
        public static final int ok_not_modified=0x7f0a0026;
        public static final int result_dialog_btn=0x7f0a0023;
        public static final int warning_display=0x7f0a002d;
        public static final int warning_download=0x7f0a0028;
        public static final int warning_parsing=0x7f0a002b;
        public static final int warning_storage=0x7f0a002e;
    }
    public static final class styleable {
        public static final int[] AppsPlusBaseView={0x7f010000, 0x7f010001, 0x7f010002};
        public static final int AppsPlusBaseView_appsplus_catalogUrl=0x00000000;
        public static final int AppsPlusBaseView_appsplus_catologsListAsHomePage=0x00000002;
        public static final int AppsPlusBaseView_appsplus_clientId=0x00000001;
        /** From android.widget.Gallery
         */
         public static final int[] CustomGallery={0x0101004c};
        /** Index of android:galleryItemBackground in CustomGallery.
         */
         public static final int CustomGallery_android_galleryItemBackground=0;
    }
}
