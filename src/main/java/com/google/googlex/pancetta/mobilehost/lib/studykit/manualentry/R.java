package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

public final class R {
    public static final class layout {
        public static final int actionbar_indeterminate_progress=0x7f040000;

        public static final int blood_pressure_entry_fragment=0x7f040001;

        public static final int body_weight_entry_fragment=0x7f040002;

        public static final int capicola_listitem=0x7f040003;

        public static final int date_time_row_layout=0x7f040004;

        public static final int hrm_listitem=0x7f040005;

        public static final int licenses_detail_fragment=0x7f040006;

        public static final int licenses_list_fragment=0x7f040007;

        public static final int licenses_listitem=0x7f040008;

        public static final int normal_activity=0x7f040009;

        public static final int normal_device_status_widget=0x7f04000a;

        public static final int normal_device_status_widget_info=0x7f04000b;

        public static final int normal_device_status_widget_not_setup=0x7f04000c;

        public static final int normal_navigation_drawer_listitem=0x7f04000d;

        public static final int normal_setup_authorize_fragment=0x7f04000e;

        public static final int normal_setup_check_whitelist_fragment=0x7f04000f;

        public static final int normal_setup_completion_fragment=0x7f040010;

        public static final int normal_setup_fragment=0x7f040011;

        public static final int normal_setup_pair_fragment=0x7f040012;

        public static final int normal_setup_pair_listitem=0x7f040013;

        public static final int normal_setup_prerequisites_fragment=0x7f040014;

        public static final int normal_setup_tos_fragment=0x7f040015;

        public static final int normal_setup_welcome_fragment=0x7f040016;

        public static final int normal_sign_out_fragment=0x7f040017;

        public static final int profile_fragment=0x7f040018;

        public static final int profile_listitem_3=0x7f040019;

        public static final int profile_subheader=0x7f04001a;

        public static final int spinner_item = 0x7f04001b;
    }
    public static final class id {
        public static final int adjust_height=0x7f0f0000;

        public static final int adjust_width=0x7f0f0001;

        public static final int none=0x7f0f0002;

        public static final int blood_pressure_systolic_input=0x7f0f0003;

        public static final int blood_pressure_diastolic_input=0x7f0f0004;

        public static final int body_weight_input_stone=0x7f0f0005;

        public static final int body_weight_input_default=0x7f0f0007;

        public static final int body_weight_unit_default=0x7f0f0008;

        public static final int body_weight_unit_spinner=0x7f0f0009;

        public static final int body_weight_unit_stone=0x7f0f0006;

        public static final int manual_entry_date_clicker=0x7f0f0013;

        public static final int manual_entry_save=0x7f0f004b;

        public static final int manual_entry_time_clicker=0x7f0f0015;
        public static final int date=0x7f0f0014;

        public static final int time=0x7f0f0016;

        public static final int normal_activity_drawer_container=0x7f0f001a;

        public static final int normal_activity_drawer_layout=0x7f0f0018;

        public static final int normal_activity_drawer_listview=0x7f0f001d;

        public static final int normal_activity_drawer_text=0x7f0f001c;

        public static final int normal_activity_drawer_title=0x7f0f001b;

        public static final int normal_activity_frame=0x7f0f0019;

        public static final int normal_activity_menu_about=0x7f0f004c;

        public static final int normal_activity_menu_feedback=0x7f0f004e;

        public static final int normal_activity_menu_sign_out=0x7f0f004d;

        public static final int normal_device_status_widget_button=0x7f0f0022;

        public static final int normal_device_status_widget_click=0x7f0f0021;

        public static final int normal_device_status_widget_clock=0x7f0f001e;

        public static final int normal_device_status_widget_date=0x7f0f0020;

        public static final int normal_device_status_widget_info_button_frame=0x7f0f0025;

        public static final int normal_device_status_widget_info_frame=0x7f0f0027;

        public static final int normal_device_status_widget_progress_bar=0x7f0f0026;

        public static final int normal_device_status_widget_spinner=0x7f0f0023;

        public static final int normal_device_status_widget_text=0x7f0f0024;

        public static final int normal_device_status_widget_time=0x7f0f001f;

        public static final int normal_navigation_drawer_listitem_title=0x7f0f0028;

        public static final int normal_setup_authorize_progress_bar=0x7f0f0029;

        public static final int normal_setup_authorize_progress_text=0x7f0f002a;

        public static final int normal_setup_authorize_retry_button=0x7f0f002b;

        public static final int normal_setup_check_whitelist_forbidden=0x7f0f002f;

        public static final int normal_setup_check_whitelist_progress=0x7f0f002c;

        public static final int normal_setup_check_whitelist_progress_bar=0x7f0f002d;

        public static final int normal_setup_check_whitelist_progress_text=0x7f0f002e;

        public static final int normal_setup_completion_ok_button=0x7f0f0032;

        public static final int normal_setup_completion_progress_bar=0x7f0f0030;

        public static final int normal_setup_completion_progress_text=0x7f0f0031;

        public static final int normal_setup_completion_retry_button=0x7f0f0033;

        public static final int normal_setup_fragment_frame=0x7f0f0034;

        public static final int normal_setup_pair_empty=0x7f0f0035;

        public static final int normal_setup_pair_enable_bluetooth=0x7f0f0037;

        public static final int normal_setup_pair_enable_bluetooth_button=0x7f0f0039;

        public static final int normal_setup_pair_listview=0x7f0f0036;

        public static final int normal_setup_pair_menu_scan_again=0x7f0f0050;

        public static final int normal_setup_pair_menu_spinner=0x7f0f004f;

        public static final int normal_setup_pair_select_button=0x7f0f0038;

        public static final int normal_setup_prerequisites_text_api_level=0x7f0f0041;

        public static final int normal_setup_prerequisites_text_ble_support=0x7f0f003f;

        public static final int normal_setup_prerequisites_text_brand=0x7f0f003c;

        public static final int normal_setup_prerequisites_text_manufacturer=0x7f0f003d;

        public static final int normal_setup_prerequisites_text_model=0x7f0f003e;

        public static final int normal_setup_prerequisites_text_release=0x7f0f0040;

        public static final int normal_setup_tos_accept_button=0x7f0f0044;

        public static final int normal_setup_tos_progress_frame=0x7f0f0043;

        public static final int normal_setup_tos_retry_button=0x7f0f0045;

        public static final int normal_setup_tos_text=0x7f0f0042;

        public static final int normal_setup_welcome_ok_button=0x7f0f0046;

        public static final int normal_sign_out_ok_button=0x7f0f0049;

        public static final int normal_sign_out_progress_frame=0x7f0f0048;

        public static final int normal_sign_out_text=0x7f0f0047;

        public static final int profile_listitem_avatar=0x7f0f000a;

        public static final int profile_listitem_deselected=0x7f0f000c;

        public static final int profile_listitem_icon=0x7f0f000f;

        public static final int profile_listitem_icon_button=0x7f0f0010;

        public static final int profile_listitem_icon_image=0x7f0f0011;

        public static final int profile_listitem_icon_switch=0x7f0f0017;

        public static final int profile_listitem_primary_text=0x7f0f000d;

        public static final int profile_listitem_progressbar=0x7f0f0012;

        public static final int profile_listitem_selected=0x7f0f000b;

        public static final int profile_listitem_text2=0x7f0f000e;

        public static final int profile_listitem_text3=0x7f0f004a;

        public static final int profile_menu_add_device=0x7f0f0052;

        public static final int profile_menu_delete=0x7f0f0051;

        public static final int profile_menu_sync=0x7f0f0053;

        public static final int scan_listitem_avatar=0x7f0f003a;

        public static final int scan_listitem_title=0x7f0f003b;
    }
    public static final class string {
        public static final int Theme_StudyKit_FontFamily = 0x7f090094;
        public static final int Theme_StudyKit_FontFamily_Medium = 0x7f090095;
        public static final int alert_dialog_cancel = 0x7f090078;
        public static final int alert_dialog_discard = 0x7f090079;
        public static final int alert_dialog_ok = 0x7f090077;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f09002e;
        public static final int auth_google_play_services_client_google_display_name=0x7f09002d;
        public static final int blood_pressure_entry_action_bar_label = 0x7f09006e;
        public static final int blood_pressure_entry_diastolic = 0x7f090071;
        public static final int blood_pressure_entry_systolic = 0x7f090070;
        public static final int blood_pressure_entry_title = 0x7f09006f;
        public static final int body_weight_entry_title=0x7f090065;

        public static final int body_weight_entry_weight_label = 0x7f090064;

        public static final int body_weight_unit_label=0x7f09006c;
        public static final int common_android_wear_notification_needs_update_text=0x7f090031;

        public static final int common_android_wear_update_text=0x7f09003e;

        public static final int common_android_wear_update_title=0x7f09003c;
        public static final int common_google_play_services_api_unavailable_text=0x7f09004c;

        public static final int common_google_play_services_enable_button=0x7f09003a;

        public static final int common_google_play_services_enable_text=0x7f090039;

        public static final int common_google_play_services_enable_title=0x7f090038;

        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f090033;

        public static final int common_google_play_services_install_button=0x7f090037;

        public static final int common_google_play_services_install_text_phone=0x7f090035;

        public static final int common_google_play_services_install_text_tablet=0x7f090036;

        public static final int common_google_play_services_install_title=0x7f090034;

        public static final int common_google_play_services_invalid_account_text=0x7f090044;

        public static final int common_google_play_services_invalid_account_title=0x7f090043;

        public static final int common_google_play_services_needs_enabling_title=0x7f090032;
        public static final int common_google_play_services_network_error_text=0x7f090042;

        public static final int common_google_play_services_network_error_title=0x7f090041;
        public static final int common_google_play_services_notification_needs_update_title=0x7f090030;

        public static final int common_google_play_services_notification_ticker=0x7f09002f;
        public static final int common_google_play_services_sign_in_failed_text=0x7f09004e;

        public static final int common_google_play_services_sign_in_failed_title=0x7f09004d;
        public static final int common_google_play_services_unknown_issue=0x7f090045;

        public static final int common_google_play_services_unsupported_text=0x7f090047;

        public static final int common_google_play_services_unsupported_title=0x7f090046;

        public static final int common_google_play_services_update_button=0x7f090048;

        public static final int common_google_play_services_update_text=0x7f09003d;

        public static final int common_google_play_services_update_title=0x7f09003b;

        public static final int common_google_play_services_updating_text=0x7f090040;

        public static final int common_google_play_services_updating_title=0x7f09003f;
        public static final int common_open_on_phone=0x7f09004b;

        public static final int common_signin_button_text=0x7f090049;

        public static final int common_signin_button_text_long=0x7f09004a;

        public static final int dashboard_error_title=0x7f090098;

        public static final int date_label=0x7f090074;

        public static final int discard_changes_dialog_title = 0x7f09007a;

        public static final int feedback_helper_progress_message=0x7f0900b2;

        public static final int feedback_helper_progress_title=0x7f0900b1;

        public static final int live_sensor_notification_multiple_ble_error_format=0x7f0900c3;

        public static final int live_sensor_notification_multiple_hrm_value_format=0x7f0900bf;

        public static final int live_sensor_notification_multiple_no_ble_format=0x7f0900c2;

        public static final int live_sensor_notification_multiple_no_hrm_format=0x7f0900c1;

        public static final int live_sensor_notification_multiple_no_sensor_contact_format=0x7f0900c0;

        public static final int live_sensor_notification_plus_more_format=0x7f0900ba;
        public static final int live_sensor_notification_single_hrm_value_format=0x7f0900bb;

        public static final int live_sensor_notification_single_no_ble=0x7f0900be;

        public static final int live_sensor_notification_single_no_hrm=0x7f0900bd;

        public static final int live_sensor_notification_single_no_sensor_contact=0x7f0900bc;

        public static final int live_sensor_notification_unnamed_device=0x7f0900b9;
        public static final int long_ble_status_adapter_disabled=0x7f0900ad;

        public static final int long_ble_status_connection_failed=0x7f0900ae;

        public static final int long_ble_status_timeout_error=0x7f0900af;

        public static final int no_browser_installed=0x7f090099;
        public static final int normal_activity_menu_about=0x7f090001;

        public static final int normal_activity_menu_feedback=0x7f090000;

        public static final int normal_activity_menu_sign_out=0x7f09009b;
        public static final int normal_app=0x7f090093;

        public static final int normal_ble_devices_table_checking=0x7f0900b3;

        public static final int normal_ble_devices_table_updating=0x7f0900b4;
        public static final int normal_ble_status_adapter_disabled=0x7f0900a0;

        public static final int normal_ble_status_characteristic_read_failed=0x7f0900a3;

        public static final int normal_ble_status_characteristic_write_failed=0x7f0900a4;
        public static final int normal_ble_status_closed=0x7f09002c;

        public static final int normal_ble_status_connecting=0x7f09009d;
        public static final int normal_ble_status_connection_failed=0x7f0900a1;

        public static final int normal_ble_status_descriptor_read_failed=0x7f0900a5;

        public static final int normal_ble_status_descriptor_write_failed=0x7f0900a6;
        public static final int normal_ble_status_discovering=0x7f09009e;

        public static final int normal_ble_status_reading=0x7f09009f;
        public static final int normal_ble_status_reliable_write_failed=0x7f0900a7;

        public static final int normal_ble_status_restart_error=0x7f0900ab;
        public static final int normal_ble_status_rssi_read_failed=0x7f0900a8;

        public static final int normal_ble_status_service_discovery_failed=0x7f0900a2;
        public static final int normal_ble_status_timeout_error=0x7f0900a9;

        public static final int normal_ble_status_unknown_error=0x7f0900aa;
        public static final int normal_ble_status_writing=0x7f09002b;

        public static final int normal_ble_time_setting=0x7f09009c;
        public static final int normal_device_status_main_service_checking=0x7f0900b5;

        public static final int normal_device_status_main_service_setting_time=0x7f0900b6;
        public static final int normal_device_status_main_service_synced=0x7f0900b8;

        public static final int normal_device_status_main_service_syncing=0x7f0900b7;
        public static final int normal_device_status_widget_info_title=0x7f090092;

        public static final int normal_device_status_widget_not_setup=0x7f090091;
        public static final int normal_device_status_widget_text_bluetooth_connecting=0x7f09008a;

        public static final int normal_device_status_widget_text_bluetooth_downloading=0x7f09008b;
        public static final int normal_device_status_widget_text_bluetooth_enabled=0x7f090089;

        public static final int normal_device_status_widget_text_bluetooth_enabling=0x7f090088;
        public static final int normal_device_status_widget_text_enable_bluetooth=0x7f090087;

        public static final int normal_device_status_widget_text_network_uploading=0x7f09008c;
        public static final int normal_device_status_widget_text_sync=0x7f09008f;

        public static final int normal_device_status_widget_text_sync_complete=0x7f090090;
        public static final int normal_device_status_widget_text_sync_problem=0x7f09008e;

        public static final int normal_device_status_widget_text_updating_firmware=0x7f09008d;
        public static final int normal_label_api_level=0x7f09000c;

        public static final int normal_label_ble_support=0x7f09000f;
        public static final int normal_label_brand=0x7f090009;

        public static final int normal_label_device_info=0x7f090008;
        public static final int normal_label_manufacturer=0x7f09000a;

        public static final int normal_label_model=0x7f09000b;
        public static final int normal_label_os_info=0x7f09000d;

        public static final int normal_label_release=0x7f09000e;
        public static final int normal_message_prereq_failed=0x7f090007;

        public static final int normal_navigation_drawer_close=0x7f090003;
        public static final int normal_navigation_drawer_open=0x7f090002;
        public static final int normal_no=0x7f090005;
        public static final int normal_setup_authorize_get_token_failed=0x7f090012;

        public static final int normal_setup_authorize_progress_text=0x7f090010;
        public static final int normal_setup_authorize_retry_button=0x7f090011;
        public static final int normal_setup_check_whitelist_forbidden=0x7f090015;

        public static final int normal_setup_check_whitelist_progress_authorized=0x7f090014;
        public static final int normal_setup_check_whitelist_progress_text=0x7f090013;

        public static final int normal_setup_completion_retry_button=0x7f090027;

        public static final int normal_setup_completion_status_configuration_complete=0x7f090026;

        public static final int normal_setup_completion_status_configuring_ble=0x7f090029;

        public static final int normal_setup_completion_status_done=0x7f090025;

        public static final int normal_setup_completion_status_not_started=0x7f090023;

        public static final int normal_setup_completion_status_retrying=0x7f09002a;

        public static final int normal_setup_completion_status_running=0x7f090024;

        public static final int normal_setup_completion_status_setting_time=0x7f090028;

        public static final int normal_setup_failed_unknown=0x7f0900ac;
        public static final int normal_setup_pair_empty=0x7f09001e;

        public static final int normal_setup_pair_enable_bluetooth_button=0x7f090020;

        public static final int normal_setup_pair_enable_bluetooth_format=0x7f09001d;

        public static final int normal_setup_pair_menu_scan_again=0x7f090022;

        public static final int normal_setup_pair_no_device_name=0x7f090021;

        public static final int normal_setup_pair_select_button=0x7f09001f;

        public static final int normal_setup_tos_accept_button=0x7f09001b;

        public static final int normal_setup_tos_decline_button=0x7f09001a;

        public static final int normal_setup_tos_progress_text=0x7f090019;

        public static final int normal_setup_tos_retry_button=0x7f09001c;

        public static final int normal_setup_welcome_byline=0x7f090016;

        public static final int normal_setup_welcome_get_started=0x7f090018;

        public static final int normal_setup_welcome_private=0x7f090017;
        public static final int normal_sign_out_progress_text=0x7f0900b0;

        public static final int normal_title_prereq_failed=0x7f090006;
        public static final int normal_yes=0x7f090004;
        public static final int ok = 0x7f09009a;
        public static final int profile_blood_pressure=0x7f090055;
        public static final int profile_blood_pressure_value=0x7f090056;
        public static final int profile_delete_confirmation=0x7f090061;

        public static final int profile_deselected=0x7f090063;

        public static final int profile_hrm_ble_connecting=0x7f09005e;

        public static final int profile_hrm_bpm_format=0x7f09005f;

        public static final int profile_hrm_no_bpm=0x7f090060;
        public static final int profile_listitem_button_sync=0x7f09005a;

        public static final int profile_listitem_button_update=0x7f090059;

        public static final int profile_menu_add_device=0x7f09005d;

        public static final int profile_menu_delete_selected=0x7f09005b;

        public static final int profile_menu_sync=0x7f09005c;
        public static final int profile_no_data=0x7f090057;

        public static final int profile_no_record=0x7f090058;

        public static final int profile_selected=0x7f090062;
        public static final int profile_subheader_devices=0x7f090050;

        public static final int profile_subheader_measurements=0x7f09004f;
        public static final int profile_weight=0x7f090051;

        public static final int profile_weight_kg=0x7f090053;

        public static final int profile_weight_lb=0x7f090052;

        public static final int profile_weight_st_lb=0x7f090054;

        public static final int relative_day_today=0x7f090096;

        public static final int relative_day_yesterday=0x7f090097;

        public static final int save_label=0x7f090076;
        public static final int studykit_about_android_device_brand=0x7f090081;

        public static final int studykit_about_android_device_manufacturer=0x7f090082;

        public static final int studykit_about_android_device_model=0x7f090083;
        public static final int studykit_about_android_os_fingerprint=0x7f090085;

        public static final int studykit_about_android_os_release=0x7f090084;
        public static final int studykit_about_app_category=0x7f09007c;

        public static final int studykit_about_app_version=0x7f09007d;

        public static final int studykit_about_licenses_summary=0x7f09007f;
        public static final int studykit_about_licenses_title=0x7f09007e;

        public static final int studykit_about_system_category=0x7f090080;
        public static final int studykit_about_title=0x7f09007b;

        public static final int studykit_licenses_title=0x7f090086;
        public static final int systolic_must_be_greater_than_diastolic=0x7f090073;

        public static final int terms_of_service_message_error=0x7f0900c6;

        public static final int terms_of_service_message_text=0x7f0900c5;

        public static final int terms_of_service_message_title=0x7f0900c4;
        public static final int time_label=0x7f090075;

        public static final int unit_kilograms_long=0x7f090068;

        public static final int unit_kilograms_short=0x7f09006b;

        public static final int unit_pounds_long=0x7f090067;

        public static final int unit_pounds_short=0x7f09006a;

        public static final int unit_stone_long=0x7f090066;

        public static final int unit_stone_short=0x7f090069;

        public static final int value_out_of_bounds=0x7f090072;

        public static final int value_out_of_bounds_exclusive_inclusive=0x7f09006d;
    }
    public static final class menu {
        public static final int manual_entry_menu=0x7f0e0000;
        public static final int normal_activity_menu=0x7f0e0001;
        public static final int normal_setup_pair_menu=0x7f0e0002;
        public static final int profile_actionmode_menu=0x7f0e0003;
        public static final int profile_menu=0x7f0e0004;
    }
    public static final class array {
        public static final int body_weight_unit_labels = 0x7f0a0002;
        public static final int normal_navigation_drawer_titles = 0x7f0a0000;
        public static final int normal_setup_completion_titles = 0x7f0a0001;
        public static final int studykit_license_files = 0x7f0a0004;
        public static final int studykit_license_titles = 0x7f0a0003;
    }
    public static final class drawable {
        public static final int background_main_card = 0x7f020000;
        public static final int common_full_open_on_phone = 0x7f020001;
        public static final int common_ic_googleplayservices = 0x7f020002;
        public static final int common_signin_btn_icon_dark = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020005;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020006;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020007;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020008;
        public static final int common_signin_btn_icon_focus_light = 0x7f020009;
        public static final int common_signin_btn_icon_light = 0x7f02000a;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02000b;
        public static final int common_signin_btn_icon_normal_light = 0x7f02000c;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000d;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000e;
        public static final int common_signin_btn_text_dark = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020011;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020012;
        public static final int common_signin_btn_text_disabled_light = 0x7f020013;
        public static final int common_signin_btn_text_focus_dark = 0x7f020014;
        public static final int common_signin_btn_text_focus_light = 0x7f020015;
        public static final int common_signin_btn_text_light = 0x7f020016;
        public static final int common_signin_btn_text_normal_dark = 0x7f020017;
        public static final int common_signin_btn_text_normal_light = 0x7f020018;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020019;
        public static final int common_signin_btn_text_pressed_light = 0x7f02001a;
        public static final int drawer_shadow = 0x7f02001b;
        public static final int ic_actionbar_placeholder = 0x7f02001c;
        public static final int ic_arrow_back = 0x7f02001d;
        public static final int ic_bluetooth_connected_grey600_24dp = 0x7f02001e;
        public static final int ic_bluetooth_disabled_grey600_24dp = 0x7f02001f;
        public static final int ic_bluetooth_searching_grey600_24dp = 0x7f020020;
        public static final int ic_close = 0x7f020021;
        public static final int ic_info_grey600_24dp = 0x7f020022;
        public static final int ic_menu = 0x7f020023;
        public static final int ic_plusone_medium_off_client = 0x7f020024;
        public static final int ic_plusone_small_off_client = 0x7f020025;
        public static final int ic_plusone_standard_off_client = 0x7f020026;
        public static final int ic_plusone_tall_off_client = 0x7f020027;
        public static final int ic_puck_24dp = 0x7f020028;
        public static final int ic_sync_grey600_24dp = 0x7f020029;
        public static final int ic_sync_problem_red_grey600_24dp = 0x7f02002a;
        public static final int ic_sync_success = 0x7f02002b;
        public static final int quantum_ic_arrow_back_white_24 = 0x7f02002c;
        public static final int quantum_ic_autorenew_googblue_24 = 0x7f02002d;
        public static final int quantum_ic_autorenew_white_24 = 0x7f02002e;
        public static final int quantum_ic_check_circle_googblue_24 = 0x7f02002f;
        public static final int quantum_ic_check_white_24 = 0x7f020030;
        public static final int quantum_ic_close_white_24 = 0x7f020031;
        public static final int quantum_ic_delete_white_24 = 0x7f020032;
        public static final int quantum_ic_favorite_black_24 = 0x7f020033;
        public static final int quantum_ic_menu_white_24 = 0x7f020034;
        public static final int quantum_ic_more_vert_white_24 = 0x7f020035;
        public static final int quantum_ic_radio_button_unchecked_googblue_24 = 0x7f020036;
        public static final int studykit_forbidden = 0x7f020037;
        public static final int studykit_progress_horizontal = 0x7f020038;
        public static final int studykit_splash_icon = 0x7f020039;
    }
}
