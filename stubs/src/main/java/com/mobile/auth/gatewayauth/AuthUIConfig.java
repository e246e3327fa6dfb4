// Stand-in for the one-key login's AuthUIConfig (com.mobile.auth.gatewayauth): the page settings, taken and not shown,
// since the stand-in login page never opens.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {

    public static class Builder {
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int base, int color) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setCheckboxHidden(boolean v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setSwitchAccHidden(boolean v) { return this; }
        public Builder setNavReturnHidden(boolean v) { return this; }
        public Builder setDialogBottom(boolean v) { return this; }
        public Builder setNavColor(int v) { return this; }
        public Builder setWebNavColor(int v) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoImgPath(String v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnTextSize(int v) { return this; }
        public Builder setLogBtnBackgroundPath(String v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setSloganText(String v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setPageBackgroundPath(String v) { return this; }
        public Builder setDialogWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setAuthPageActIn(String in, String out) { return this; }
        public Builder setAuthPageActOut(String in, String out) { return this; }
        public Builder setVendorPrivacyPrefix(String v) { return this; }
        public Builder setVendorPrivacySuffix(String v) { return this; }
        public Builder setScreenOrientation(int v) { return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
