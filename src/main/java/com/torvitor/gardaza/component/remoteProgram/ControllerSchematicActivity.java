/*
 * Shows the controller schematic layout with no setup of its own, since build is empty.
 */
package com.torvitor.gardaza.component.remoteProgram;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;

public class ControllerSchematicActivity extends BaseActivity {


    @Override
    protected void build() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_controller_schematic;
    }
}
