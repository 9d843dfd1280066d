package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968825;
        public static final int fontProviderAuthority = 2130968827;
        public static final int fontProviderCerts = 2130968828;
        public static final int fontProviderFetchStrategy = 2130968829;
        public static final int fontProviderFetchTimeout = 2130968830;
        public static final int fontProviderPackage = 2130968831;
        public static final int fontProviderQuery = 2130968832;
        public static final int fontStyle = 2130968833;
        public static final int fontWeight = 2130968835;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099804;
        public static final int notification_icon_bg_color = 2131099805;
        public static final int ripple_material_light = 2131099822;
        public static final int secondary_text_default_material_light = 2131099824;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165931;
        public static final int compat_button_inset_vertical_material = 2131165932;
        public static final int compat_button_padding_horizontal_material = 2131165933;
        public static final int compat_button_padding_vertical_material = 2131165934;
        public static final int compat_control_corner_material = 2131165935;
        public static final int notification_action_icon_size = 2131166057;
        public static final int notification_action_text_size = 2131166058;
        public static final int notification_big_circle_margin = 2131166059;
        public static final int notification_content_margin_start = 2131166060;
        public static final int notification_large_icon_height = 2131166061;
        public static final int notification_large_icon_width = 2131166062;
        public static final int notification_main_column_padding_top = 2131166063;
        public static final int notification_media_narrow_margin = 2131166064;
        public static final int notification_right_icon_size = 2131166065;
        public static final int notification_right_side_padding_top = 2131166066;
        public static final int notification_small_icon_background_padding = 2131166067;
        public static final int notification_small_icon_size_as_large = 2131166068;
        public static final int notification_subtext_size = 2131166069;
        public static final int notification_top_pad = 2131166070;
        public static final int notification_top_pad_large_text = 2131166071;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231155;
        public static final int notification_bg = 2131231156;
        public static final int notification_bg_low = 2131231157;
        public static final int notification_bg_low_normal = 2131231158;
        public static final int notification_bg_low_pressed = 2131231159;
        public static final int notification_bg_normal = 2131231160;
        public static final int notification_bg_normal_pressed = 2131231161;
        public static final int notification_icon_background = 2131231162;
        public static final int notification_template_icon_bg = 2131231163;
        public static final int notification_template_icon_low_bg = 2131231164;
        public static final int notification_tile_bg = 2131231165;
        public static final int notify_panel_notification_icon_bg = 2131231166;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296275;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296284;
        public static final int actions = 2131296285;
        public static final int async = 2131296297;
        public static final int blocking = 2131296305;
        public static final int chronometer = 2131296332;
        public static final int dataBinding = 2131296354;
        public static final int forever = 2131296396;
        public static final int icon = 2131296418;
        public static final int icon_group = 2131296419;
        public static final int info = 2131296436;
        public static final int italic = 2131296444;
        public static final int line1 = 2131296459;
        public static final int line3 = 2131296460;
        public static final int normal = 2131296487;
        public static final int notification_background = 2131296488;
        public static final int notification_main_column = 2131296489;
        public static final int notification_main_column_container = 2131296490;
        public static final int right_icon = 2131296536;
        public static final int right_side = 2131296537;
        public static final int text = 2131296601;
        public static final int text2 = 2131296603;
        public static final int time = 2131296621;
        public static final int title = 2131296622;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492968;
        public static final int notification_action_tombstone = 2131492969;
        public static final int notification_template_custom_big = 2131492976;
        public static final int notification_template_icon_group = 2131492977;
        public static final int notification_template_part_chronometer = 2131492981;
        public static final int notification_template_part_time = 2131492982;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624218;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689823;
        public static final int TextAppearance_Compat_Notification_Info = 2131689824;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689826;
        public static final int TextAppearance_Compat_Notification_Time = 2131689829;
        public static final int TextAppearance_Compat_Notification_Title = 2131689831;
        public static final int Widget_Compat_NotificationActionContainer = 2131690000;
        public static final int Widget_Compat_NotificationActionText = 2131690001;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968834, R.attr.fontWeight, 2130969170};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }
}
