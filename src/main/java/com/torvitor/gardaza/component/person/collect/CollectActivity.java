/*
 * Activity screen that uses the activity_collect layout and sets its title to 我的收藏 when build
 * runs.
 */
package com.torvitor.gardaza.component.person.collect;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;

/**
 * @options 我的收藏列表
 */
public class CollectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void build() {
        setTitle("我的收藏");
    }
}
