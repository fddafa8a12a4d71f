package org.chromium.components.web_contents_delegate_android;

public final class R {
  public R() {
  }

  public static final class attr {
    public static final int buttonColor = 2130771970;
    public static final int buttonRaised = 2130771971;
    public static final int leading = 2130771972;
    public static final int select_dialog_multichoice = 2130771968;
    public static final int select_dialog_singlechoice = 2130771969;
  }

  public static final class color {
    public static final int color_picker_background_color = 2131296257;
    public static final int color_picker_border_color = 2131296256;
    public static final int dropdown_dark_divider_color = 2131296259;
    public static final int dropdown_divider_color = 2131296258;
  }

  public static final class dimen {
    public static final int color_button_height = 2131099650;
    public static final int color_picker_gradient_margin = 2131099649;
    public static final int config_min_scaling_span = 2131099653;
    public static final int dropdown_item_divider_height = 2131099652;
    public static final int dropdown_item_height = 2131099651;
    public static final int keyboard_accessory_chip_height = 2131099654;
    public static final int keyboard_accessory_half_padding = 2131099655;
    public static final int keyboard_accessory_height = 2131099656;
    public static final int keyboard_accessory_padding = 2131099657;
    public static final int keyboard_accessory_text_size = 2131099658;
    public static final int link_preview_overlay_radius = 2131099648;
  }

  public static final class drawable {
    public static final int autofill_chip_inset = 2130837504;
    public static final int bubble = 2130837505;
    public static final int bubble_arrow_up = 2130837506;
    public static final int button_borderless_compat = 2130837507;
    public static final int button_compat = 2130837508;
    public static final int button_compat_shape = 2130837509;
    public static final int color_button_background = 2130837510;
    public static final int color_picker_advanced_select_handle = 2130837511;
    public static final int color_picker_border = 2130837512;
    public static final int dropdown_label_color = 2130837513;
    public static final int dropdown_popup_background = 2130837514;
    public static final int dropdown_popup_background_down = 2130837515;
    public static final int dropdown_popup_background_up = 2130837516;
    public static final int ic_menu_share_holo_light = 2130837517;
    public static final int ic_search = 2130837518;
    public static final int ic_warning = 2130837519;
    public static final int ondemand_overlay = 2130837520;
    public static final int verify_checkmark = 2130837521;
  }

  public static final class id {
    public static final int ampm = 2131165214;
    public static final int arrow_image = 2131165221;
    public static final int autofill_keyboard_accessory_item_label = 2131165186;
    public static final int autofill_keyboard_accessory_item_sublabel = 2131165187;
    public static final int color_button_swatch = 2131165224;
    public static final int color_picker_advanced = 2131165192;
    public static final int color_picker_simple = 2131165193;
    public static final int date_picker = 2131165199;
    public static final int date_time_suggestion = 2131165201;
    public static final int date_time_suggestion_label = 2131165203;
    public static final int date_time_suggestion_value = 2131165202;
    public static final int download_service_notification = 2131165184;
    public static final int dropdown_icon = 2131165207;
    public static final int dropdown_label = 2131165205;
    public static final int dropdown_label_wrapper = 2131165204;
    public static final int dropdown_popup_window = 2131165185;
    public static final int dropdown_sublabel = 2131165206;
    public static final int gradient = 2131165190;
    public static final int gradient_border = 2131165189;
    public static final int hour = 2131165208;
    public static final int icon_view = 2131165219;
    public static final int main_text = 2131165222;
    public static final int milli = 2131165213;
    public static final int minute = 2131165209;
    public static final int more_colors_button = 2131165195;
    public static final int more_colors_button_border = 2131165194;
    public static final int pickers = 2131165215;
    public static final int position_in_year = 2131165216;
    public static final int second = 2131165211;
    public static final int second_colon = 2131165210;
    public static final int second_dot = 2131165212;
    public static final int seek_bar = 2131165191;
    public static final int select_action_menu_copy = 2131165226;
    public static final int select_action_menu_cut = 2131165225;
    public static final int select_action_menu_paste = 2131165227;
    public static final int select_action_menu_select_all = 2131165229;
    public static final int select_action_menu_share = 2131165228;
    public static final int select_action_menu_text_processing_menus = 2131165230;
    public static final int select_action_menu_web_search = 2131165231;
    public static final int selected_color_view = 2131165198;
    public static final int selected_color_view_border = 2131165197;
    public static final int sub_text = 2131165223;
    public static final int text = 2131165188;
    public static final int text_wrapper = 2131165220;
    public static final int time_picker = 2131165200;
    public static final int title = 2131165196;
    public static final int top_view = 2131165218;
    public static final int year = 2131165217;
  }

  public static final class layout {
    public static final int autofill_keyboard_accessory_icon = 2130903040;
    public static final int autofill_keyboard_accessory_item = 2130903041;
    public static final int color_picker_advanced_component = 2130903042;
    public static final int color_picker_dialog_content = 2130903043;
    public static final int color_picker_dialog_title = 2130903044;
    public static final int date_time_picker_dialog = 2130903045;
    public static final int date_time_suggestion = 2130903046;
    public static final int dropdown_item = 2130903047;
    public static final int multi_field_time_picker_dialog = 2130903048;
    public static final int two_field_date_picker = 2130903049;
    public static final int validation_message_bubble = 2130903050;
  }

  public static final class menu {
    public static final int select_action_menu = 2131361792;
  }

  public static final class raw {
    public static final int empty = 2130968576;
  }

  public static final class string {
    public static final int accessibility_date_picker_month = 2131034156;
    public static final int accessibility_date_picker_week = 2131034160;
    public static final int accessibility_date_picker_year = 2131034157;
    public static final int accessibility_datetime_picker_date = 2131034174;
    public static final int accessibility_datetime_picker_time = 2131034175;
    public static final int accessibility_time_picker_ampm = 2131034169;
    public static final int accessibility_time_picker_hour = 2131034165;
    public static final int accessibility_time_picker_milli = 2131034168;
    public static final int accessibility_time_picker_minute = 2131034166;
    public static final int accessibility_time_picker_second = 2131034167;
    public static final int actionbar_share = 2131034126;
    public static final int actionbar_textselection_title = 2131034128;
    public static final int actionbar_web_search = 2131034127;
    public static final int autofill_keyboard_accessory_content_description = 2131034181;
    public static final int autofill_popup_content_description = 2131034179;
    public static final int color_picker_button_black = 2131034153;
    public static final int color_picker_button_blue = 2131034149;
    public static final int color_picker_button_cancel = 2131034145;
    public static final int color_picker_button_cyan = 2131034148;
    public static final int color_picker_button_green = 2131034150;
    public static final int color_picker_button_magenta = 2131034151;
    public static final int color_picker_button_more = 2131034140;
    public static final int color_picker_button_red = 2131034147;
    public static final int color_picker_button_set = 2131034144;
    public static final int color_picker_button_white = 2131034154;
    public static final int color_picker_button_yellow = 2131034152;
    public static final int color_picker_dialog_title = 2131034146;
    public static final int color_picker_hue = 2131034141;
    public static final int color_picker_saturation = 2131034142;
    public static final int color_picker_value = 2131034143;
    public static final int copy_to_clipboard_failure_message = 2131034155;
    public static final int date_picker_dialog_clear = 2131034178;
    public static final int date_picker_dialog_other_button_label = 2131034176;
    public static final int date_picker_dialog_set = 2131034158;
    public static final int date_picker_dialog_title = 2131034177;
    public static final int date_time_picker_dialog_title = 2131034173;
    public static final int low_memory_error = 2131034138;
    public static final int media_player_error_button = 2131034132;
    public static final int media_player_error_text_invalid_progressive_playback = 2131034130;
    public static final int media_player_error_text_unknown = 2131034131;
    public static final int media_player_error_title = 2131034129;
    public static final int media_player_loading_video = 2131034133;
    public static final int month_picker_dialog_title = 2131034159;
    public static final int opening_file_error = 2131034139;
    public static final int password_generation_popup_content_description = 2131034180;
    public static final int profiler_error_toast = 2131034137;
    public static final int profiler_no_storage_toast = 2131034136;
    public static final int profiler_started_toast = 2131034134;
    public static final int profiler_stopped_toast = 2131034135;
    public static final int time_picker_dialog_am = 2131034162;
    public static final int time_picker_dialog_hour_minute_separator = 2131034170;
    public static final int time_picker_dialog_minute_second_separator = 2131034171;
    public static final int time_picker_dialog_pm = 2131034163;
    public static final int time_picker_dialog_second_subsecond_separator = 2131034172;
    public static final int time_picker_dialog_title = 2131034164;
    public static final int updating_chrome = 2131034182;
    public static final int week_picker_dialog_title = 2131034161;
  }

  public static final class style {
    public static final int ButtonCompat = 2131230727;
    public static final int ButtonCompatBase = 2131230726;
    public static final int ButtonCompatBorderless = 2131230728;
    public static final int ButtonCompatBorderlessOverlay = 2131230725;
    public static final int ButtonCompatOverlay = 2131230724;
    public static final int DropdownPopupWindow = 2131230723;
    public static final int SelectActionMenuShare = 2131230721;
    public static final int SelectActionMenuWebSearch = 2131230722;
    public static final int SelectPopupDialog = 2131230720;
  }

  public static final class styleable {
    public static final int[] ButtonCompat;
    public static final int ButtonCompat_buttonColor = 0;
    public static final int ButtonCompat_buttonRaised = 1;
    public static final int[] TextViewWithLeading;
    public static final int TextViewWithLeading_leading = 0;

    static {
      ButtonCompat = new int[]{2130771970, 2130771971};
      TextViewWithLeading = new int[]{2130771972};
    }

    public styleable() {
    }
  }
}
