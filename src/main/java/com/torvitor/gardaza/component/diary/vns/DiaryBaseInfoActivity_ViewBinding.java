/*
 * Connects DiaryBaseInfoActivity's four CommonBarLayout fields to their views by id and releases
 * them in unbind. The base binding is set up first and torn down last.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;

public class DiaryBaseInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DiaryBaseInfoActivity target;

    @UiThread
    public DiaryBaseInfoActivity_ViewBinding(DiaryBaseInfoActivity target) {
        // Without an explicit source view, ids are looked up in the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiaryBaseInfoActivity_ViewBinding(DiaryBaseInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is absent or the
        // view is of another type.
        target.infoSex = Utils.findRequiredViewAsType(source, R.id.info_sex, "field 'infoSex'", CommonBarLayout.class);
        target.infoBirthday = Utils.findRequiredViewAsType(source, R.id.info_birthday, "field 'infoBirthday'", CommonBarLayout.class);
        target.infoHeight = Utils.findRequiredViewAsType(source, R.id.info_height, "field 'infoHeight'", CommonBarLayout.class);
        target.infoWeight = Utils.findRequiredViewAsType(source, R.id.info_weight, "field 'infoWeight'", CommonBarLayout.class);
    }

    @Override
    public void unbind() {
        DiaryBaseInfoActivity target = this.target;
        // A second unbind call fails here, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoSex = null;
        target.infoBirthday = null;
        target.infoHeight = null;
        target.infoWeight = null;

        super.unbind();
    }
}
