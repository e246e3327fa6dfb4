/*
 * Wires AddDoctorQrcodeActivity's ButterKnife fields and click handlers to views in its layout,
 * and undoes that wiring in unbind. The constructor looks up each required view and casts it where
 * a field is bound. It then attaches a debouncing click listener that calls the matching activity
 * method. The view references are saved so that unbind can detach those listeners later.
 */
package com.torvitor.gardaza.component.myDoctor;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.zxingview.ZXingView;

public class AddDoctorQrcodeActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AddDoctorQrcodeActivity target;

    private View view2131298851;

    private View view2131297045;

    private View view2131297291;

    public AddDoctorQrcodeActivity_ViewBinding(AddDoctorQrcodeActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set for the required lookups to succeed.
        this(target, target.getWindow().getDecorView());
    }

    public AddDoctorQrcodeActivity_ViewBinding(final AddDoctorQrcodeActivity target,
            View source) {
        super(target, source);

        this.target = target;

        View view;
        target.zXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'zXingView'", ZXingView.class);
        // The flash_light view backs both the flashlightButton field and the clickFlashLight
        // handler, so one lookup is cast and also given a listener.
        view = Utils.findRequiredView(source, R.id.flash_light, "field 'flashlightButton' and method 'clickFlashLight'");
        target.flashlightButton = Utils.castView(view, R.id.flash_light, "field 'flashlightButton'", TextView.class);
        view2131297045 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFlashLight();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_doctor, "method 'clickSearchDoctor'");
        view2131298851 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSearchDoctor();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        view2131297291 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack();
            }
        });
    }

    @Override
    public void unbind() {
        AddDoctorQrcodeActivity target = this.target;
        // A second unbind call throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zXingView = null;
        target.flashlightButton = null;

        view2131297045.setOnClickListener(null);
        view2131297045 = null;
        view2131298851.setOnClickListener(null);
        view2131298851 = null;
        view2131297291.setOnClickListener(null);
        view2131297291 = null;

        // Superclass bindings are cleared last, after this class's fields and listeners.
        super.unbind();
    }
}
