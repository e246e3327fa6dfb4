package com.gardaza.base_webview;

public final class R {

    private R(){}

    public static final class color {
        private color(){}

        public final static int C_212121 = 2131099664;

        public final static int C_F1F8FF = 2131099728;

        public final static int C_ffffff = 2131099768;
    }

    public static final class drawable {
        private drawable(){}

        public final static int selector_click_white_lightgray = 2131231950;
    }

    public static final class id {
        private id(){}

        public final static int activity_base_toolbar = 2131296369;

        public final static int content_layout = 2131296772;

        public final static int content_layout_base = 2131296773;

        public final static int icon_right = 2131297172;

        public final static int icon_right_2 = 2131297173;

        public final static int left_btn = 2131297361;

        public final static int linear_icon = 2131297395;

        public final static int ll_parent = 2131297449;

        public final static int scroll_view = 2131298838;

        public final static int text_icon = 2131299171;

        public final static int title_right = 2131299224;

        public final static int title_view = 2131299228;
    }

    public static final class layout {
        private layout(){}

        public final static int activity_base_web = 2131492907;
    }

    public static final class mipmap {
        private mipmap(){}

        public final static int icon_arrow_left_blue = 2131624103;

        public final static int icon_more_blue = 2131624200;
    }
}
