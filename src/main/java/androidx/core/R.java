package androidx.core;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int alpha = 2130903081;
    public static final int font = 2130903170;
    public static final int fontProviderAuthority = 2130903172;
    public static final int fontProviderCerts = 2130903173;
    public static final int fontProviderFetchStrategy = 2130903174;
    public static final int fontProviderFetchTimeout = 2130903175;
    public static final int fontProviderPackage = 2130903176;
    public static final int fontProviderQuery = 2130903177;
    public static final int fontStyle = 2130903178;
    public static final int fontVariationSettings = 2130903179;
    public static final int fontWeight = 2130903180;
    public static final int ttcIndex = 2130903391;

    private attr() {
    }
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034300;
    public static final int notification_icon_bg_color = 2131034301;
    public static final int ripple_material_light = 2131034330;
    public static final int secondary_text_default_material_light = 2131034340;

    private color() {
    }
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099735;
    public static final int compat_button_inset_vertical_material = 2131099736;
    public static final int compat_button_padding_horizontal_material = 2131099737;
    public static final int compat_button_padding_vertical_material = 2131099738;
    public static final int compat_control_corner_material = 2131099739;
    public static final int compat_notification_large_icon_max_height = 2131099740;
    public static final int compat_notification_large_icon_max_width = 2131099741;
    public static final int notification_action_icon_size = 2131099809;
    public static final int notification_action_text_size = 2131099810;
    public static final int notification_big_circle_margin = 2131099811;
    public static final int notification_content_margin_start = 2131099812;
    public static final int notification_large_icon_height = 2131099813;
    public static final int notification_large_icon_width = 2131099814;
    public static final int notification_main_column_padding_top = 2131099815;
    public static final int notification_media_narrow_margin = 2131099816;
    public static final int notification_right_icon_size = 2131099817;
    public static final int notification_right_side_padding_top = 2131099818;
    public static final int notification_small_icon_background_padding = 2131099819;
    public static final int notification_small_icon_size_as_large = 2131099820;
    public static final int notification_subtext_size = 2131099821;
    public static final int notification_top_pad = 2131099822;
    public static final int notification_top_pad_large_text = 2131099823;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165380;
    public static final int notification_bg = 2131165381;
    public static final int notification_bg_low = 2131165382;
    public static final int notification_bg_low_normal = 2131165383;
    public static final int notification_bg_low_pressed = 2131165384;
    public static final int notification_bg_normal = 2131165385;
    public static final int notification_bg_normal_pressed = 2131165386;
    public static final int notification_icon_background = 2131165387;
    public static final int notification_template_icon_bg = 2131165388;
    public static final int notification_template_icon_low_bg = 2131165389;
    public static final int notification_tile_bg = 2131165390;
    public static final int notify_panel_notification_icon_bg = 2131165391;

    private drawable() {
    }
  }

  public static final class id {
    public static final int action_container = 2131230740;
    public static final int action_divider = 2131230742;
    public static final int action_image = 2131230743;
    public static final int action_text = 2131230749;
    public static final int actions = 2131230750;
    public static final int async = 2131230765;
    public static final int blocking = 2131230768;
    public static final int chronometer = 2131230803;
    public static final int forever = 2131230897;
    public static final int icon = 2131230931;
    public static final int icon_group = 2131230932;
    public static final int info = 2131230935;
    public static final int italic = 2131230939;
    public static final int line1 = 2131230944;
    public static final int line3 = 2131230945;
    public static final int normal = 2131230979;
    public static final int notification_background = 2131230982;
    public static final int notification_main_column = 2131230983;
    public static final int notification_main_column_container = 2131230984;
    public static final int right_icon = 2131231045;
    public static final int right_side = 2131231047;
    public static final int tag_transition_group = 2131231112;
    public static final int tag_unhandled_key_event_manager = 2131231113;
    public static final int tag_unhandled_key_listeners = 2131231114;
    public static final int text = 2131231115;
    public static final int text2 = 2131231116;
    public static final int time = 2131231125;
    public static final int title = 2131231143;
    public static final int accessibility_action_clickable_span = 2131165190;
    public static final int accessibility_custom_action_0 = 2131165191;
    public static final int accessibility_custom_action_1 = 2131165192;
    public static final int accessibility_custom_action_10 = 2131165193;
    public static final int accessibility_custom_action_11 = 2131165194;
    public static final int accessibility_custom_action_12 = 2131165195;
    public static final int accessibility_custom_action_13 = 2131165196;
    public static final int accessibility_custom_action_14 = 2131165197;
    public static final int accessibility_custom_action_15 = 2131165198;
    public static final int accessibility_custom_action_16 = 2131165199;
    public static final int accessibility_custom_action_17 = 2131165200;
    public static final int accessibility_custom_action_18 = 2131165201;
    public static final int accessibility_custom_action_19 = 2131165202;
    public static final int accessibility_custom_action_2 = 2131165203;
    public static final int accessibility_custom_action_20 = 2131165204;
    public static final int accessibility_custom_action_21 = 2131165205;
    public static final int accessibility_custom_action_22 = 2131165206;
    public static final int accessibility_custom_action_23 = 2131165207;
    public static final int accessibility_custom_action_24 = 2131165208;
    public static final int accessibility_custom_action_25 = 2131165209;
    public static final int accessibility_custom_action_26 = 2131165210;
    public static final int accessibility_custom_action_27 = 2131165211;
    public static final int accessibility_custom_action_28 = 2131165212;
    public static final int accessibility_custom_action_29 = 2131165213;
    public static final int accessibility_custom_action_3 = 2131165214;
    public static final int accessibility_custom_action_30 = 2131165215;
    public static final int accessibility_custom_action_31 = 2131165216;
    public static final int accessibility_custom_action_4 = 2131165217;
    public static final int accessibility_custom_action_5 = 2131165218;
    public static final int accessibility_custom_action_6 = 2131165219;
    public static final int accessibility_custom_action_7 = 2131165220;
    public static final int accessibility_custom_action_8 = 2131165221;
    public static final int accessibility_custom_action_9 = 2131165222;
    public static final int dialog_button = 2131165252;
    public static final int tag_accessibility_actions = 2131165225;
    public static final int tag_accessibility_clickable_spans = 2131165226;
    public static final int tag_accessibility_heading = 2131165227;
    public static final int tag_accessibility_pane_title = 2131165228;
    public static final int tag_screen_reader_focusable = 2131165229;

    private id() {
    }
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296263;

    private integer() {
    }
  }

  public static final class layout {
    public static final int notification_action = 2131361869;
    public static final int notification_action_tombstone = 2131361870;
    public static final int notification_template_custom_big = 2131361877;
    public static final int notification_template_icon_group = 2131361878;
    public static final int notification_template_part_chronometer = 2131361882;
    public static final int notification_template_part_time = 2131361883;
    public static final int custom_dialog = 2130903043;

    private layout() {
    }
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131427570;

    private string() {
    }
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131493111;
    public static final int TextAppearance_Compat_Notification_Info = 2131493112;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131493114;
    public static final int TextAppearance_Compat_Notification_Time = 2131493117;
    public static final int TextAppearance_Compat_Notification_Title = 2131493119;
    public static final int Widget_Compat_NotificationActionContainer = 2131493224;
    public static final int Widget_Compat_NotificationActionText = 2131493225;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 2130903081};
    public static final int ColorStateListItem_alpha = 2;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_color = 0;
    public static final int[] FontFamily = {2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177};
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903170, 2130903178, 2130903179, 2130903180, 2130903391};
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int GradientColorItem_android_color = 0;
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int GradientColorItem_android_offset = 1;
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;

    private styleable() {
    }
  }
}
