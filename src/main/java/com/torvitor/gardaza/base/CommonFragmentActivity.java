/*
 * Shows one fragment whose class and argument bundle arrive in the intent extras P_FRAGMENT and
 * P_BUNDLE.
 */
package com.torvitor.gardaza.base;

import android.os.Bundle;

import com.torvitor.gardaza.utils.LogUtils;

/**
 * 公共的Activity，加载Intent中传入的Fragment
 */
public class CommonFragmentActivity extends BaseSupportActivity {
    public static final String P_FRAGMENT = "P_FRAGMENT";
    public static final String P_BUNDLE = "P_BUNDLE";

    @Override
    protected void build() {
        Class clazz = (Class) getIntent().getSerializableExtra(P_FRAGMENT);
        // Failures, such as a missing class extra or a class that is not a BaseSupportFragment,
        // are only logged and leave no root fragment.
        try {
            Bundle bundle = getIntent().getBundleExtra(P_BUNDLE);
            BaseSupportFragment fragment = (BaseSupportFragment) clazz.newInstance();
            fragment.setArguments(bundle);
            loadRootFragment(fragment);
        } catch (Exception e) {
            LogUtils.e("加载Fragment出错", e);
        }
    }
}
