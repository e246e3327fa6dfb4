package com.torvitor.base_net;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int connect_netWork_fail = 2131886391;
        public static final int connet_serve_fail = 2131886399;

        private string() {
        }
    }

    public static final class color {
        public static final int black = 2131099807;
        public static final int purple_200 = 2131100445;
        public static final int purple_500 = 2131100446;
        public static final int purple_700 = 2131100447;
        public static final int teal_200 = 2131100470;
        public static final int teal_700 = 2131100471;
        public static final int white = 2131100496;

        private color() {
        }
    }

    public static final class style {
        public static final int Theme_Joinpins = 2131952153;

        private style() {
        }
    }
}
