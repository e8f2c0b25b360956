/*
 * Holds a fixed table of int identifiers, one public static final field per named string entry,
 * and declares no methods, so other code reads the fields directly. Most fields have literal
 * initializers, so the Java compiler copies their values into every class that references them.
 * The update_ fields declared without a value are assigned once in the static initializer and are
 * read from this class at run time. Values rise through the file in declaration order, mostly in
 * steps of one, with gaps where no field is declared.
 */
package com.talletia.mifavor.upgrade;

/**
 * Being final, the class cannot be subclassed, and since it holds only static fields, callers
 * never need an instance of it.
 */
final public class UpgradeStringIds {
    /**
     * The first and lowest value in the table. Each following abc_ field adds one, so
     * abc_toolbar_collapse_description at 2131820570 is 26 past it. Keep values distinct, because
     * two names sharing a number could not be told apart by code that compares them.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    public static final int action_mode_done = 2131820571;
    public static final int activity_resolver_use_always = 2131820572;
    public static final int activity_resolver_use_once = 2131820573;

    /**
     * The sequence skips here. activity_resolver_use_once ends at 2131820573 and alwaysUse starts
     * at 2131820577, so 2131820574 to 2131820576 belong to no field in this class.
     */
    public static final int alwaysUse = 2131820577;
    public static final int am = 2131820578;

    /**
     * Another gap: 2131820579 and 2131820580 are held by no field between the previous entry and
     * this one.
     */
    public static final int appbar_scrolling_view_behavior = 2131820581;
    public static final int back_button_label = 2131820582;
    public static final int bottom_sheet_behavior = 2131820585;
    public static final int cancel = 2131820586;
    public static final int capital_off = 2131820587;
    public static final int capital_on = 2131820588;
    public static final int character_counter_content_description = 2131820589;
    public static final int character_counter_overflowed_content_description = 2131820590;
    public static final int character_counter_pattern = 2131820591;
    public static final int chip_text = 2131820592;
    public static final int clear_text_end_icon_content_description = 2131820593;
    /**
     * Jumps from 2131820593 to 2131820600, skipping six values. The seven date_picker_ fields that
     * follow then run consecutively up to 2131820606.
     */
    public static final int date_picker_decrement_day_button = 2131820600;
    public static final int date_picker_decrement_month_button = 2131820601;
    public static final int date_picker_decrement_year_button = 2131820602;
    public static final int date_picker_dialog_title = 2131820603;
    public static final int date_picker_increment_day_button = 2131820604;
    public static final int date_picker_increment_month_button = 2131820605;
    public static final int date_picker_increment_year_button = 2131820606;
    public static final int datetime_dialog_title = 2131820607;
    public static final int day_of_week_label_typeface = 2131820608;
    public static final int exposed_dropdown_menu_content_description = 2131820612;
    public static final int fab_transformation_scrim_behavior = 2131820613;
    public static final int fab_transformation_sheet_behavior = 2131820614;
    /**
     * The font_family_ run starts at 2131820630, sixteen past the preceding 2131820614. It
     * continues one step at a time through font_family_title_material at 2131820643, fourteen
     * fields in all.
     */
    public static final int font_family_body_1_material = 2131820630;
    public static final int font_family_body_2_material = 2131820631;
    public static final int font_family_button_material = 2131820632;
    public static final int font_family_caption_material = 2131820633;
    public static final int font_family_display_1_material = 2131820634;
    public static final int font_family_display_2_material = 2131820635;
    public static final int font_family_display_3_material = 2131820636;
    public static final int font_family_display_4_material = 2131820637;
    public static final int font_family_headline_material = 2131820638;
    public static final int font_family_menu_material = 2131820639;
    public static final int font_family_subhead_material = 2131820640;
    public static final int font_family_systemdefault_medium = 2131820641;
    public static final int font_family_systemdefault_regular = 2131820642;

    public static final int font_family_title_material = 2131820643;

    /**
     * After font_family_title_material the next value is 2131820657, leaving the thirteen numbers
     * 2131820644 to 2131820656 unused.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131820657;
    public static final int hour_picker_description = 2131820658;
    public static final int icon_content_description = 2131820659;
    public static final int item_is_selected = 2131820662;
    public static final int lunar = 2131820682;
    public static final int mfv_zteextres_version = 2131820689;
    public static final int minute_picker_description = 2131820690;
    public static final int mtrl_badge_numberless_content_description = 2131820691;
    public static final int mtrl_chip_close_icon_content_description = 2131820692;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820693;
    public static final int mtrl_picker_cancel = 2131820694;
    public static final int mtrl_picker_confirm = 2131820695;
    /**
     * mtrl_picker_confirm is 2131820695 and this is 2131820697, so 2131820696 is held by no field.
     */
    public static final int mtrl_picker_date_header_selected = 2131820697;
    public static final int mtrl_picker_date_header_title = 2131820698;
    public static final int mtrl_picker_date_header_unselected = 2131820699;
    public static final int mtrl_picker_range_header_selected = 2131820700;
    public static final int mtrl_picker_range_header_title = 2131820701;
    public static final int mtrl_picker_range_header_unselected = 2131820702;

    /**
     * Small gaps continue: next_button_label is 2131820703, no_content 2131820705 and ok
     * 2131820707, so 2131820704 and 2131820706 are unused.
     */
    public static final int next_button_label = 2131820703;
    public static final int no_content = 2131820705;
    public static final int ok = 2131820707;
    public static final int password_toggle_content_description = 2131820709;
    public static final int path_password_eye = 2131820710;
    public static final int path_password_eye_mask_strike_through = 2131820711;
    public static final int path_password_eye_mask_visible = 2131820712;
    public static final int path_password_strike_through = 2131820713;
    public static final int pm = 2131820714;
    /**
     * Jumps from 2131820714 to 2131820724, leaving nine values between the previous field and this
     * one unused.
     */
    public static final int search_go = 2131820724;
    public static final int search_hint = 2131820725;
    public static final int search_menu_title = 2131820726;
    public static final int searchview_description_clear = 2131820727;
    public static final int searchview_description_query = 2131820728;
    public static final int searchview_description_search = 2131820729;
    public static final int searchview_description_submit = 2131820730;
    public static final int searchview_description_voice = 2131820731;
    public static final int select_day = 2131820732;
    public static final int select_hours = 2131820733;
    public static final int select_minutes = 2131820734;
    public static final int select_year = 2131820735;
    public static final int set_silent = 2131820736;
    public static final int skip_button_label = 2131820744;
    public static final int status_bar_notification_info_overflow = 2131820745;
    /**
     * status_bar_notification_info_overflow ends at 2131820745, so 2131820746 to 2131820760 are
     * held by no field before these two.
     */
    public static final int textoff = 2131820761;
    public static final int texton = 2131820762;
    public static final int time_label = 2131820763;
    public static final int time_picker_decrement_hour_button = 2131820764;
    public static final int time_picker_decrement_minute_button = 2131820765;
    public static final int time_picker_decrement_set_am_button = 2131820766;
    public static final int time_picker_dialog_title = 2131820767;
    public static final int time_picker_increment_hour_button = 2131820768;
    public static final int time_picker_increment_minute_button = 2131820769;
    public static final int time_picker_increment_set_pm_button = 2131820770;
    public static final int time_placeholder = 2131820771;
    /**
     * Although named as multipliers, these fields hold int values in the same consecutive sequence
     * as every other entry, 2131820772 through 2131820783.
     */
    public static final int timepicker_ampm_circle_radius_multiplier = 2131820772;
    public static final int timepicker_circle_radius_multiplier = 2131820773;
    public static final int timepicker_circle_radius_multiplier_24HourMode = 2131820774;
    public static final int timepicker_numbers_radius_multiplier_inner = 2131820775;
    public static final int timepicker_numbers_radius_multiplier_normal = 2131820776;
    public static final int timepicker_numbers_radius_multiplier_outer = 2131820777;
    public static final int timepicker_selection_radius_multiplier = 2131820778;
    public static final int timepicker_text_size_multiplier_inner = 2131820779;
    public static final int timepicker_text_size_multiplier_normal = 2131820780;
    public static final int timepicker_text_size_multiplier_outer = 2131820781;
    public static final int timepicker_transition_end_radius_multiplier = 2131820782;
    public static final int timepicker_transition_mid_radius_multiplier = 2131820783;

    /**
     * Declared without an initializer, so this is a blank final. The static block below must
     * assign it exactly once or the class fails to compile. Because it is not a constant
     * expression, it cannot be used as a case label in a switch.
     */
    public static final int update_alert_cancel;

    public static final int update_alert_error;

    public static final int update_alert_no;

    public static final int update_alert_not_need;

    public static final int update_alert_ok;

    public static final int update_alert_title;

    public static final int update_alert_yes;

    public static final int update_apk_error;

    public static final int update_check_error;

    public static final int update_check_error_data;

    public static final int update_check_error_net;

    /**
     * Unlike its update_ neighbours, this field has a literal initializer. Its value of 2131820828
     * sits between update_check_error_net at 2131820827 and update_download_new_app_tips at
     * 2131820829. Callers therefore get the value compiled into them and must be recompiled if it
     * changes.
     */
    public static final int update_download_new_app = 2131820828;

    public static final int update_download_new_app_tips;

    public static final int update_download_new_app_title;

    public static final int update_force_info;

    public static final int update_network_error;

    /**
     * Also a literal, 2131820835, between update_network_error at 2131820833 and
     * update_sdcard_error at 2131820836. No field holds 2131820834.
     */
    public static final int update_please_wait = 2131820835;

    public static final int update_sdcard_error;

    public static final int update_size;

    /**
     * The literal 2131820838 fills the slot between update_size at 2131820837 and
     * update_update_title at 2131820839.
     */
    public static final int update_update = 2131820838;

    public static final int update_update_title;

    public static final int update_version;
    /**
     * Literal-initialized fields resume here at 2131820842. update_version is 2131820840, so
     * 2131820841 is held by no field.
     */
    public static final int versionType = 2131820842;
    public static final int year_picker_description = 2131820843;
    /**
     * The seven day-of-week fields are ordered alphabetically by suffix, not by weekday, and take
     * 2131820844 through 2131820850 in that order.
     */
    public static final int zte_days_of_week_Fri = 2131820844;
    public static final int zte_days_of_week_Mon = 2131820845;
    public static final int zte_days_of_week_Sat = 2131820846;
    public static final int zte_days_of_week_Sun = 2131820847;
    public static final int zte_days_of_week_Thu = 2131820848;
    public static final int zte_days_of_week_Tue = 2131820849;
    public static final int zte_days_of_week_Wed = 2131820850;

    /* Assigned here so these ids are not inlined as compile-time constants. */
    static {
        // These assignments run once, when the class is initialized on its first active use.
        // Reading an update_ field through this class triggers that initialization, so ordinary
        // reads see these values rather than the default zero.
        update_alert_cancel = 2131820816;
        update_alert_error = 2131820817;
        update_alert_no = 2131820818;
        update_alert_not_need = 2131820819;
        update_alert_ok = 2131820820;
        update_alert_title = 2131820821;
        update_alert_yes = 2131820822;
        update_apk_error = 2131820823;
        // update_apk_error is 2131820823 and this is 2131820825, so no field in the class takes
        // 2131820824.
        update_check_error = 2131820825;
        update_check_error_data = 2131820826;
        update_check_error_net = 2131820827;
        update_download_new_app_tips = 2131820829;
        update_download_new_app_title = 2131820830;
        update_force_info = 2131820831;
        update_network_error = 2131820833;
        update_sdcard_error = 2131820836;
        update_size = 2131820837;
        update_update_title = 2131820839;
        // This is the last assignment in the block. A blank final added above needs its own line
        // here, and assigning any of these twice is a compile error.
        update_version = 2131820840;
    }
}
