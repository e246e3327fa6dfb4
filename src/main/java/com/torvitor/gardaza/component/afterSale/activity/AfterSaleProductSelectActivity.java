/*
 * Opens a screen whose frameLayout hosts a ControllerListFragment, passing it the boolean argument
 * is_from_afterSale set to true.
 */
package com.torvitor.gardaza.component.afterSale.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.ControllerListFragment;

public class AfterSaleProductSelectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_after_sale_product_select;
    }

    @Override
    protected void build() {
        setTitle("体外设备");

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_afterSale", true);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new ControllerListFragment();
        // Arguments are attached before the fragment is added and committed, so they are present
        // when the fragment is created; commit only schedules the transaction and does not run it
        // at once.
        fragment.setArguments(bundle);
        transaction.add(R.id.frameLayout, fragment);
        transaction.commit();
    }
}
