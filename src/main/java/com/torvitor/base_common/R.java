package com.torvitor.base_common;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int degrees = 2130968926;

        public static final int hSpace = 2130969108;

        public static final int vSpace = 2130969929;
        public static final int water_bgColor = 2130969947;
        public static final int water_text = 2130969948;
        public static final int water_textColor = 2130969949;
        public static final int water_textSize = 2130969950;
    }

    public static final class color {
        private color() {}

        public static final int C_11000000 = 2131099655;

        public static final int C_626466 = 2131099687;

        public static final int C_F1F8FF = 2131099728;

        public static final int C_ffffff = 2131099768;

        public static final int C_transparent = 2131099769;

        public static final int black = 2131099807;

        public static final int purple_200 = 2131100445;

        public static final int purple_500 = 2131100446;

        public static final int purple_700 = 2131100447;

        public static final int teal_200 = 2131100470;

        public static final int teal_700 = 2131100471;

        public static final int white = 2131100496;
    }

    public static final class drawable {
        private drawable() {}

        public static final int corner_0_1fa2ff_12d8fa = 2131230970;

        public static final int corner_0_f2994a_fdbe3e = 2131230977;

        public static final int corner_0_fdbe3e_f2994a = 2131230979;

        public static final int corner_0_ff6a99_fbb9a9 = 2131230980;

        public static final int corner_10_3072f6 = 2131230984;

        public static final int corner_10_60000000 = 2131230986;

        public static final int corner_10_bottom_ffffff = 2131230987;

        public static final int corner_10_f0f5ff = 2131230990;

        public static final int corner_10_f5f5f5 = 2131230992;

        public static final int corner_10_ffeef1f6 = 2131230994;

        public static final int corner_10_ffffff = 2131230995;

        public static final int corner_10_top_ffffff = 2131230998;

        public static final int corner_10_white = 2131231000;

        public static final int corner_10_white_66ffffff = 2131231001;

        public static final int corner_12_ffffff = 2131231010;

        public static final int corner_15_46464c = 2131231014;

        public static final int corner_16_3072f6 = 2131231022;

        public static final int corner_16_f5f5f5 = 2131231025;

        public static final int corner_18_e6eeff = 2131231031;

        public static final int corner_20_lt_rb_0cbc73 = 2131231054;

        public static final int corner_20_lt_rb_f6f6f6 = 2131231055;

        public static final int corner_20_lt_rb_ff4d4f = 2131231056;

        public static final int corner_24_ffffff = 2131231065;

        public static final int corner_2_f0f5ff = 2131231077;

        public static final int corner_3_1478ff = 2131231085;

        public static final int corner_4_1fccaa = 2131231093;

        public static final int corner_5_01c853 = 2131231111;

        public static final int corner_5_0cbc73 = 2131231113;

        public static final int corner_5_3072f6 = 2131231116;

        public static final int corner_5_c1c1c1 = 2131231122;

        public static final int corner_5_f1f1f1 = 2131231131;

        public static final int corner_5_ffffff = 2131231135;

        public static final int corner_6_1478ff = 2131231147;

        public static final int corner_8_1fccaa = 2131231154;

        public static final int corner_8_3072f6 = 2131231155;

        public static final int corner_8_c4c7cc = 2131231159;

        public static final int corner_8_e0eafe = 2131231160;

        public static final int corner_8_f6f6f6 = 2131231172;

        public static final int corner_8_ffffff = 2131231175;

        public static final int edittext_bg = 2131231264;

        public static final int edittext_bg_focused = 2131231266;

        public static final int edittext_bg_normal = 2131231268;

        public static final int edittext_cursor = 2131231270;

        public static final int icon_dialog_cancel = 2131231508;

        public static final int selector_click_transparent_gray = 2131231949;

        public static final int selector_click_white_lightgray = 2131231950;

        public static final int stroke_1_0cbc73 = 2131231987;

        public static final int stroke_1_919499 = 2131231994;

        public static final int stroke_1_ff4d4f = 2131231995;
    }

    public static final class id {
        private id() {}

        public static final int btn_cancel = 2131296565;

        public static final int btn_neutral = 2131296571;

        public static final int btn_ok = 2131296572;

        public static final int content = 2131296765;

        public static final int contentLayout = 2131296768;

        public static final int ib_cancel = 2131297142;

        public static final int imageview = 2131297208;

        public static final int ll_container = 2131297425;

        public static final int mView = 2131298116;

        public static final int textview = 2131299194;

        public static final int titleView = 2131299220;

        public static final int view_line_btn_neutral = 2131299652;

        public static final int view_line_cancel = 2131299653;
    }

    public static final class layout {
        private layout() {}

        public static final int dialog_cancel_alert = 2131493217;

        public static final int dialog_common = 2131493220;

        public static final int dialog_input = 2131493230;

        public static final int item_popupwindow = 2131493390;
        public static final int popupwindow_remote = 2131493652;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_global_img_default = 2131624014;

        public static final int icon_clear = 2131624136;

        public static final int icon_scan = 2131624227;
    }

    public static final class string {
        private string() {}

        public static final int cancel = 2131886291;

        public static final int money_format = 2131886841;

        public static final int money_format_symbol = 2131886843;

        public static final int ok = 2131886986;
    }

    public static final class style {
        private style() {}

        public static final int CustomEditTextStyle = 2131951904;

        public static final int Theme_Joinpins = 2131952153;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] WaterMarkView = { 2130968926, 2130969108, 2130969929, 2130969947, 2130969948, 2130969949, 2130969950 };

        public static final int WaterMarkView_degrees = 0;

        public static final int WaterMarkView_hSpace = 1;

        public static final int WaterMarkView_vSpace = 2;

        public static final int WaterMarkView_water_bgColor = 3;

        public static final int WaterMarkView_water_text = 4;

        public static final int WaterMarkView_water_textColor = 5;

        public static final int WaterMarkView_water_textSize = 6;
    }
}
