package com.torvitor.pinsble;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int bg_remote_logo = 2131230909;
        public static final int corner_10_ffffff = 2131230995;
        public static final int corner_5_3072f6 = 2131231116;
        public static final int ic_bind_refrsh = 2131231302;
        public static final int icon_arrow_right_blue = 2131231467;
        public static final int icon_bind_controller_open = 2131231476;
        public static final int progress_circle_blue = 2131231913;
        public static final int radio_blue = 2131231918;
        public static final int shape_circle_gray_default = 2131231964;
        public static final int stroke_1_5_0abc73 = 2131231993;

        private drawable() {}
    }

    public static final class id {
        public static final int activity_base_toolbar = 2131296369;
        public static final int button_start = 2131296593;
        public static final int content_layout = 2131296772;
        public static final int detectionTest = 2131296848;
        public static final int icon_right = 2131297172;
        public static final int icon_right_2 = 2131297173;
        public static final int iv_radio = 2131297325;
        public static final int left_btn = 2131297361;
        public static final int linear_icon = 2131297395;
        public static final int ll_parent = 2131297449;
        public static final int mArrow = 2131297520;
        public static final int mBackRv = 2131297547;
        public static final int mBindCl = 2131297551;
        public static final int mBindRv = 2131297553;
        public static final int mBindSuccess = 2131297554;
        public static final int mBlueAddress = 2131297558;
        public static final int mBottomCl = 2131297564;
        public static final int mCheckCl = 2131297596;
        public static final int mCheckRecord = 2131297600;
        public static final int mContentTv = 2131297641;
        public static final int mControllerTextRv = 2131297652;
        public static final int mControllerTv = 2131297653;
        public static final int mLeftImg = 2131297762;
        public static final int mList = 2131297766;
        public static final int mLogo = 2131297776;
        public static final int mNameTv = 2131297805;
        public static final int mNoBindCl = 2131297812;
        public static final int mRecordTv = 2131297905;
        public static final int mRightImg = 2131297936;
        public static final int mSelectTv = 2131297953;
        public static final int mTextRv = 2131298009;
        public static final int mTitleLayout = 2131298037;
        public static final int mTitleTv = 2131298045;
        public static final int mView = 2131298116;
        public static final int mViewTop = 2131298124;
        public static final int progress_bar = 2131298611;
        public static final int progress_layout = 2131298614;
        public static final int safeAuthory = 2131298813;
        public static final int text1 = 2131299113;
        public static final int text_icon = 2131299171;
        public static final int title_right = 2131299224;
        public static final int title_view = 2131299228;
        public static final int toBindTv = 2131299230;
        public static final int toTest = 2131299232;
        public static final int tv_base_info = 2131299317;
        public static final int tv_blue_safe_tv = 2131299320;
        public static final int tv_charge_pos = 2131299330;
        public static final int tv_charge_test = 2131299331;
        public static final int tv_clock = 2131299342;
        public static final int tv_coil_calibration = 2131299343;
        public static final int tv_connect = 2131299345;
        public static final int tv_connect_r803 = 2131299346;
        public static final int tv_connect_state = 2131299347;
        public static final int tv_disconnect = 2131299372;
        public static final int tv_remote = 2131299468;
        public static final int tv_reset_factory = 2131299473;
        public static final int tv_reset_security = 2131299474;
        public static final int tv_search = 2131299482;
        public static final int tv_stop_search = 2131299504;
        public static final int tv_store_test = 2131299505;
        public static final int tv_stroke_tv = 2131299506;

        private id() {}
    }

    public static final class layout {
        public static final int activity_base_pinsble = 2131492906;
        public static final int activity_bind_controller_final_pinsble = 2131492912;
        public static final int activity_pins_blue_device_test = 2131493065;
        public static final int activity_pins_blue_r803_test = 2131493066;
        public static final int activity_pins_blue_test = 2131493067;
        public static final int item_bind_final = 2131493326;
        public static final int layout_title_bind_pinsble = 2131493453;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ble_icon_clock_calibraton = 2131623957;
        public static final int ble_icon_close_stimulation = 2131623958;
        public static final int ble_icon_dianlanpeizhi = 2131623959;
        public static final int ble_icon_dianlanyichang = 2131623960;
        public static final int ble_icon_electrode_configuration = 2131623961;
        public static final int ble_icon_lowbattery_for_all_ipg = 2131623962;
        public static final int ble_icon_open_stimulation = 2131623963;
        public static final int ble_icon_readjust_parameters = 2131623964;
        public static final int ble_icon_tanchuang_highlimit = 2131623965;
        public static final int ble_icon_tanchuang_lowbattery = 2131623966;
        public static final int icon_arrow_left_blue = 2131624103;
        public static final int icon_arrow_right_black = 2131624110;
        public static final int icon_close_stimulation = 2131624140;
        public static final int icon_radio_selected = 2131624220;
        public static final int icon_radio_unselected = 2131624223;

        private mipmap() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951626;
        public static final int AppTheme = 2131951627;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;

        private xml() {}
    }
}
