package com.torvitor.gardaza.component.distributary;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

/**
 * Wires the views and click handlers for UserDistributaryFragment2.
 */
public class UserDistributaryFragment2_ViewBinding extends BaseSupportFragment_ViewBinding {
    private UserDistributaryFragment2 target;

    private View jumpClickView;
    private View noPacemakerClickView;
    private View pacemakerClickView;
    private View buttonClickView;

    public UserDistributaryFragment2_ViewBinding(final UserDistributaryFragment2 target, View source) {
        super(target, source);

        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.jump, "field 'jump' and method 'clickJump'");
        target.jump = Utils.castView(view, R.id.jump, "field 'jump'", TextView.class);
        jumpClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickJump();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_no_pacemaker, "field 'userNoPacemaker' and method 'noPacemakerClick'");
        target.userNoPacemaker = Utils.castView(view, R.id.user_no_pacemaker, "field 'userNoPacemaker'", ImageView.class);
        noPacemakerClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.noPacemakerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_pacemaker, "field 'userPacemaker' and method 'pacemakerClick'");
        target.userPacemaker = Utils.castView(view, R.id.user_pacemaker, "field 'userPacemaker'", ImageView.class);
        pacemakerClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pacemakerClick();
            }
        });
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
        target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'ckickButton'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
        buttonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ckickButton();
            }
        });
    }

    @Override
    public void unbind() {
        UserDistributaryFragment2 target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image = null;
        target.jump = null;
        target.userNoPacemaker = null;
        target.userPacemaker = null;
        target.radioGroup = null;
        target.radio1 = null;
        target.radio2 = null;
        target.button = null;

        jumpClickView.setOnClickListener(null);
        jumpClickView = null;
        noPacemakerClickView.setOnClickListener(null);
        noPacemakerClickView = null;
        pacemakerClickView.setOnClickListener(null);
        pacemakerClickView = null;
        buttonClickView.setOnClickListener(null);
        buttonClickView = null;

        super.unbind();
    }
}
