package com.torvitor.pins_android_log;

public final class R {
    private R() {}
    public static final class style {
        private style() {}
        public static final int Theme_Joinpins = 0x7f130219;
    }
    public static final class color {
        private color() {}
        public static final int black = 0x7f06009f;
        public static final int purple_200 = 0x7f06031d;
        public static final int purple_500 = 0x7f06031e;
        public static final int purple_700 = 0x7f06031f;
        public static final int teal_200 = 0x7f060336;
        public static final int teal_700 = 0x7f060337;
        public static final int white = 0x7f060350;
    }
}
