package com.torvitor.brasavel;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 0x7f06009f;
        public static final int green2 = 0x7f060129;
        public static final int purple_200 = 0x7f06031d;
        public static final int purple_500 = 0x7f06031e;
        public static final int purple_700 = 0x7f06031f;
        public static final int teal_200 = 0x7f060336;
        public static final int teal_700 = 0x7f060337;
        public static final int white = 0x7f060350;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int icon_battery_0 = 0x7f0e00b5;
        public static final int icon_battery_over0 = 0x7f0e00b6;
        public static final int icon_battery_over20 = 0x7f0e00b7;
        public static final int icon_battery_over40 = 0x7f0e00b8;
        public static final int icon_battery_over60 = 0x7f0e00b9;
        public static final int icon_battery_over80 = 0x7f0e00ba;
        public static final int icon_battery_over95 = 0x7f0e00bb;
    }

    public static final class string {
        private string() {
        }

        public static final int bluetooth_open_info = 0x7f1200c1;
        public static final int connect_error_info = 0x7f120133;
        public static final int error_100 = 0x7f1201b5;
        public static final int error_101 = 0x7f1201b6;
        public static final int error_102 = 0x7f1201b7;
        public static final int error_103 = 0x7f1201b8;
        public static final int error_104 = 0x7f1201b9;
        public static final int error_105 = 0x7f1201ba;
        public static final int error_106 = 0x7f1201bb;
        public static final int error_107 = 0x7f1201bc;
        public static final int error_108 = 0x7f1201bd;
        public static final int error_109 = 0x7f1201be;
        public static final int error_110 = 0x7f1201bf;
        public static final int error_111 = 0x7f1201c0;
        public static final int error_112 = 0x7f1201c1;
        public static final int error_113 = 0x7f1201c2;
        public static final int error_114_1 = 0x7f1201c3;
        public static final int error_114_2 = 0x7f1201c4;
        public static final int error_115 = 0x7f1201c5;
        public static final int error_116 = 0x7f1201c6;
        public static final int error_117 = 0x7f1201c7;
        public static final int error_118 = 0x7f1201c8;
        public static final int network_error = 0x7f12032e;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_Joinpins = 0x7f130219;
    }
}
