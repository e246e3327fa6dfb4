/*
 * Binds views of the activity's layout to its fields and wires debounced click handlers to its
 * methods. The constructor looks up each view in the source tree, throwing when a required id is
 * absent. It keeps every clicked view so that unbind can detach its listener. unbind clears the
 * fields and listeners, and a second call throws. The superclass binds its own part first and is
 * unbound last.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class CommandOldVideoActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private CommandOldVideoActivity target;

    /**
     * Each of these keeps a view that has a click listener, so unbind can remove the listener
     * without looking the view up again.
     */
    private View view7f09038c;
    private View view7f090397;
    private View view7f090383;
    private View view7f09038d;
    private View view7f09040b;

    public CommandOldVideoActivity_ViewBinding(CommandOldVideoActivity target) {
        // Uses the window's decor view as the root, so the activity's content must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public CommandOldVideoActivity_ViewBinding(final CommandOldVideoActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
        // icon_handon is both a field and a click target, so it is found once and then cast,
        // rather than looked up twice.
        view = Utils.findRequiredView(source, R.id.icon_handon, "field 'iconHandon' and method 'clickHandon'");
        target.iconHandon = Utils.castView(view, R.id.icon_handon, "field 'iconHandon'", ImageView.class);
        view7f09038c = view;
        // ButterKnife's debouncing listener ignores a click that follows another too closely,
        // which guards the handler against double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHandon();
            }
        });
        target.msgBox = Utils.findRequiredViewAsType(source, R.id.msg_box, "field 'msgBox'", RecyclerView.class);
        target.doctorImage = Utils.findRequiredViewAsType(source, R.id.doctor_image, "field 'doctorImage'", ImageView.class);
        target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
        target.tv_wait = Utils.findRequiredViewAsType(source, R.id.tv_wait, "field 'tv_wait'", TextView.class);
        target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
        target.cl_accept = Utils.findRequiredViewAsType(source, R.id.cl_accept, "field 'cl_accept'", ConstraintLayout.class);
        target.cl_ongoing = Utils.findRequiredViewAsType(source, R.id.cl_ongoing, "field 'cl_ongoing'", ConstraintLayout.class);

        // This view and the three after it only carry a click handler and are not stored on the
        // target.
        view = Utils.findRequiredView(source, R.id.icon_switch, "method 'clickSwitchCamera'");
        view7f090397 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSwitchCamera();
            }
        });

        view = Utils.findRequiredView(source, R.id.icon_agree, "method 'agreeVideo'");
        view7f090383 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.agreeVideo();
            }
        });

        view = Utils.findRequiredView(source, R.id.icon_handon_2, "method 'clickHandon2'");
        view7f09038d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHandon2();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_back, "method 'left_btn'");
        view7f09040b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.left_btn();
            }
        });

    }

    @Override
    public void unbind() {
        CommandOldVideoActivity target = this.target;
        if (target == null) {
            // Makes a repeated unbind fail loudly rather than dereference the nulled fields below.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so any later call hits the check above.
        this.target = null;
        target.videoLayout = null;
        target.iconHandon = null;
        target.msgBox = null;
        target.doctorImage = null;
        target.doctorName = null;
        target.tv_wait = null;
        target.hospitalName = null;
        target.cl_accept = null;
        target.cl_ongoing = null;
        // The anonymous listeners capture the activity, so they are removed to stop the views
        // holding it after unbind.
        this.view7f09038c.setOnClickListener(null);
        this.view7f09038c = null;
        this.view7f090397.setOnClickListener(null);
        this.view7f090397 = null;
        this.view7f090383.setOnClickListener(null);
        this.view7f090383 = null;
        this.view7f09038d.setOnClickListener(null);
        this.view7f09038d = null;
        this.view7f09040b.setOnClickListener(null);
        this.view7f09040b = null;
        // Runs last, reversing the order of the constructor.
        super.unbind();
    }
}
