package com.torvitor.gardaza.component.user.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-key login page configs: holds the activity and the auth helper, and the screen
 * size in dp for the orientation the page asks for.
 */
public abstract class BaseUIConfig {

    protected Activity mActivity;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    /**
     * Sets the auth page's look on the helper.
     */
    public abstract void configAuthPage();

    /**
     * Reads the screen size in dp; a landscape orientation gets the longer side as its width, any
     * other the shorter one.
     */
    protected void updateScreenSize(int authPageScreenOrientation) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int shortDp = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        int longDp = (int) (Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
        boolean landscape = authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        mScreenWidthDp = landscape ? longDp : shortDp;
        mScreenHeightDp = landscape ? shortDp : longDp;
    }
}
