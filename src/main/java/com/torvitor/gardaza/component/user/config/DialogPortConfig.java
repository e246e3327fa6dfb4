/*
 * Lays out the phone-number authorization page of PhoneNumberAuthHelper as a centred portrait
 * dialog. configAuthPage clears earlier registrations, picks an orientation, refreshes the screen
 * size, and derives the dialog size and a vertical unit from it. It then hands the built
 * AuthUIConfig to the helper, with every element on the page placed at a multiple of that unit.
 */
package com.torvitor.gardaza.component.user.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public class DialogPortConfig extends BaseUIConfig {

    public DialogPortConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Removes earlier XML and view registrations so that only what this config sets applies.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation;
        // Only on API 26 exactly, BEHIND takes the orientation of the activity underneath instead
        // of fixing portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        // Runs before mScreenWidthDp and mScreenHeightDp are read below, and is given the
        // orientation just chosen.
        updateScreenSize(screenOrientation);
        float dialogWidth = mScreenWidthDp * 0.8f;

        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();
        // Worked example with a 360 by 640 dp screen: dialogWidth 288, screenHeight (int) 416.0 =
        // 416, dialogHeight2 366, unit 366 / 10 = 36 by integer division.
        int screenHeight = (int) (mScreenHeightDp * 0.65f);
        int dialogHeight2 =screenHeight-50;
        int unit = dialogHeight2 / 10;
        // With unit 36 the logo sits at 0, the number at 46, the slogan at 108 and the login
        // button at 144. The button's height is (int) 43.2 = 43 and its width 258, which leaves 15
        // on either side of the 288-wide dialog.
        AuthUIConfig config = builder
                .setAppPrivacyOne("《自定义隐私协议》", "https://www.baidu.com")            //运营商协议1。 传两个参数，第一个参数是协议名称，第二是跳转url地址
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))     //运营商协议的文字颜色。 第一个参数是除运营商协议文字以外的文字颜色，第二个参数是运营商协议的文字颜色。
                .setPrivacyState(false)                       //设置隐私栏的选择框的选中状态，默认为false，即不选中。
                .setCheckboxHidden(true)                       //是否隐藏隐私栏的勾选框。 true为隐藏，false为显示。默认为false
                .setNavHidden(true)                             //是否隐藏导航栏。 true为隐藏，false为显示。默认为false
                .setSwitchAccHidden(true)                //是否隐藏切换到其它登录方式的控件。 true为隐藏，false为显示。默认为false
                .setNavReturnHidden(true)               //是否显示导航栏左边的返回按钮。true为隐藏，false为显示。默认为false
                .setDialogBottom(false)                 //是否让dialog底部和屏幕底部对齐
                .setNavColor(0x00000000)         //导航栏的背景颜色
                .setWebNavColor(0xFF0000FF)      //运营商协议页面的导航栏颜色
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setLogoImgPath("mytel_app_launcher")
                .setNumFieldOffsetY(0+unit+10)
                .setNumberSize(17)
                .setLogBtnWidth((int) (dialogWidth-30))
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnHeight((int)(unit*1.2))
                .setLogBtnTextSize(16)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnOffsetY(0+unit*4)
                .setSloganText("为了您的账号安全，请先绑定手机号")
                .setSloganOffsetY(0+unit*3)
                .setSloganTextSize(11)
                .setPageBackgroundPath("dialog_page_background")       //背景图片
                .setDialogWidth((int) dialogWidth)                     //dialog的窗口宽度，单位是dp,默认是屏幕宽度
                .setDialogHeight(dialogHeight2)               //dialog的窗口高度，单位是dp,默认是屏幕高度
                .setAuthPageActIn("in_activity", "out_activity") // 授权页的进场动画
                .setAuthPageActOut("in_activity", "out_activity") // 授权页的退场动画
                .setVendorPrivacyPrefix("《")            //协议前缀
                .setVendorPrivacySuffix("》")            //协议后缀
                .setScreenOrientation(screenOrientation)
                .create();
        mAuthHelper.setAuthUIConfig(config);
    }
}
