/*
 * Connects VideoCallActivity's bound fields and click methods to the views of a layout. The
 * constructor finds each required view by id, stores it in the activity field, and attaches a
 * debouncing click listener that calls the matching activity method. unbind reverses all of this
 * exactly once.
 */
package com.torvitor.gardaza.component.im;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class VideoCallActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held until unbind; a null value means the bindings were already cleared.
     */
    private VideoCallActivity target;

    /**
     * Each view that carries a listener is kept here so unbind can detach its listener later.
     */
    private View view7f090a7a;

    private View view7f090997;

    private View view7f0909bb;

    private View view7f0900f4;

    private View view7f0900f9;

    public VideoCallActivity_ViewBinding(VideoCallActivity target) {
        // Uses the window's decor view as root, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public VideoCallActivity_ViewBinding(final VideoCallActivity target, View source) {
        // The base class binds its own fields first.
        super(target, source);

        this.target = target;

        View view;
         target.bigLayout = Utils.findRequiredViewAsType(source, R.id.big_video_layout, "field 'bigLayout'", FrameLayout.class);
         // small_video_layout is both a field and a click target; the description names both in
         // the error raised if the view is missing.
         view = Utils.findRequiredView(source, R.id.small_video_layout, "field 'smallLayout' and method 'switchVideo'");
         target.smallLayout = Utils.castView(view, R.id.small_video_layout, "field 'smallLayout'", FrameLayout.class);
        view7f090a7a = view;
        // The debouncing listener drops a second click that arrives before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchVideo();
            }
        });
         target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", ConstraintLayout.class);
         target.callBeforeLayout = Utils.findRequiredViewAsType(source, R.id.avchat_video_call_before, "field 'callBeforeLayout'", LinearLayout.class);
         target.bottomControlLayout = Utils.findRequiredViewAsType(source, R.id.avchat_video_bottom_control, "field 'bottomControlLayout'", RelativeLayout.class);
         target.videoTotalTimeTv = Utils.findRequiredViewAsType(source, R.id.videoTotalTimeTv, "field 'videoTotalTimeTv'", TextView.class);
         target.beforeTipTv = Utils.findRequiredViewAsType(source, R.id.beforeTipTv, "field 'beforeTipTv'", TextView.class);
        // Views bound only for clicks are not stored on the activity.
        view = Utils.findRequiredView(source, R.id.receive, "method 'startPreview'");
        view7f090997 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startPreview();
            }
        });
        view = Utils.findRequiredView(source, R.id.refuse, "method 'refuseCall'");
        view7f0909bb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refuseCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.avchat_switch_camera, "method 'switchCamera'");
        view7f0900f4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.avchat_video_logout, "method 'hangUp'");
        view7f0900f9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hangUp();
            }
        });
    }

    @Override
    public void unbind() {
        VideoCallActivity target = this.target;
        // A second unbind throws instead of failing on null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bigLayout = null;
        target.smallLayout = null;
        target.videoLayout = null;
        target.callBeforeLayout = null;
        target.bottomControlLayout = null;
        target.videoTotalTimeTv = null;
        target.beforeTipTv = null;

        // Detaching the listeners stops the views from holding references to the activity.
        this.view7f090a7a.setOnClickListener(null);
        this.view7f090a7a = null;
        this.view7f090997.setOnClickListener(null);
        this.view7f090997 = null;
        this.view7f0909bb.setOnClickListener(null);
        this.view7f0909bb = null;
        this.view7f0900f4.setOnClickListener(null);
        this.view7f0900f4 = null;
        this.view7f0900f9.setOnClickListener(null);
        this.view7f0900f9 = null;

        // The base class is unbound last, after this class's references are cleared.
        super.unbind();
    }
}
