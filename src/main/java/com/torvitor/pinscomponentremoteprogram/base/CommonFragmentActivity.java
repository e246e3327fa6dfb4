/*
 * Generic host activity. build() reads a fragment Class from the P_FRAGMENT extra and a Bundle
 * from P_BUNDLE, creates the fragment with its no-argument constructor, sets the bundle as its
 * arguments and loads it as the root fragment.
 */
package com.torvitor.pinscomponentremoteprogram.base;

import android.os.Bundle;

import com.torvitor.pinscomponentremoteprogram.utils.PinsRemoteLogUtils;

public class CommonFragmentActivity extends BaseSupportActivity {

    public final static String P_FRAGMENT = "P_FRAGMENT";
    public final static String P_BUNDLE = "P_BUNDLE";

    @Override
    protected void build() {
        Class<?> clazz = (Class<?>) getIntent().getSerializableExtra(P_FRAGMENT);

        try {
            Bundle bundle =  getIntent().getBundleExtra(P_BUNDLE);
            BaseSupportFragment fragment = ((BaseSupportFragment) clazz.newInstance());
            fragment.setArguments(bundle);
            loadRootFragment(fragment);
        } catch (Exception e) {
            PinsRemoteLogUtils.Companion.logWarn("加载Fragment出错"+e.getMessage());
        }

    }


}
