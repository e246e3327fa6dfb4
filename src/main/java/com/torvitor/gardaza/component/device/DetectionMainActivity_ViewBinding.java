/*
 * Binds DetectionMainActivity's views and click handlers by resource id in the Butterknife style.
 * The constructor looks up each required view in the source hierarchy and casts it to the field's
 * type. For clickable views it keeps a reference and attaches a debouncing listener that forwards
 * to a method on the activity. unbind reverses this: it nulls the activity's fields, detaches
 * every listener and drops the held views. A second call to unbind throws. Both mBindCl and
 * toBindTv forward to toBind.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DetectionMainActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null only between construction and unbind; unbind uses it as its already-cleared guard.
     */
    private DetectionMainActivity target;

    /**
     * Each of these six views is held only so unbind can remove its listener later.
     */
    private View mBindClView;
    private View mVideoPlayerView;
    private View mImageRvView;
    private View buttonStartView;
    private View mCheckRecordView;
    private View toBindTvView;

    public DetectionMainActivity_ViewBinding(DetectionMainActivity target) {
        // Searches the whole window decor view, so the activity's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public DetectionMainActivity_ViewBinding(final DetectionMainActivity target, View source) {
        // The base binding binds the base activity's own views first.
        super(target, source);

        this.target = target;

        // This id comes from the com.torvitor.pinsble R class, not this app's. findRequiredView
        // throws if the layout lacks the view.
        target.mTitleLayout = Utils.findRequiredView(source, com.torvitor.pinsble.R.id.mTitleLayout, "field 'mTitleLayout'");
        target.mViewTop = Utils.findRequiredView(source, R.id.mViewTop, "field 'mViewTop'");
        // Reused as a temporary for each clickable view before it is cast and stored.
        View view;
        // The description string appears in the exception thrown when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.mBindCl, "field 'mBindCl' and method 'toBind'");
        target.mBindCl = Utils.castView(view, R.id.mBindCl, "field 'mBindCl'", ConstraintLayout.class);
        mBindClView = view;
        // The debouncing listener drops a tap that arrives while an earlier one is still pending,
        // so a double tap calls toBind once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBind();
            }
        });
        view = Utils.findRequiredView(source, R.id.mVideoPlayer, "field 'mVideoPlayer' and method 'toVideoList'");
        target.mVideoPlayer = Utils.castView(view, R.id.mVideoPlayer, "field 'mVideoPlayer'", RelativeLayout.class);
        mVideoPlayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toVideoList();
            }
        });
        view = Utils.findRequiredView(source, R.id.mImageRv, "field 'mImageRv' and method 'toBindControllerImage'");
        target.mImageRv = Utils.castView(view, R.id.mImageRv, "field 'mImageRv'", RelativeLayout.class);
        mImageRvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBindControllerImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_start, "field 'buttonStart' and method 'clickButtonStart'");
        target.buttonStart = Utils.castView(view, R.id.button_start, "field 'buttonStart'", TextView.class);
        buttonStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickButtonStart();
            }
        });
        // Views with no click handler are found and cast in one step, and no extra reference is
        // kept.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.mCheckRecord, "field 'mCheckRecord' and method 'toCheckRecord'");
        target.mCheckRecord = Utils.castView(view, R.id.mCheckRecord, "field 'mCheckRecord'", ConstraintLayout.class);
        mCheckRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toCheckRecord();
            }
        });
        target.mControllerTv = Utils.findRequiredViewAsType(source, R.id.controller, "field 'mControllerTv'", TextView.class);
        target.mBlueAddress = Utils.findRequiredViewAsType(source, R.id.blue_address, "field 'mBlueAddress'", TextView.class);
        target.mNoBindCl = Utils.findRequiredViewAsType(source, R.id.mNoBindCl, "field 'mNoBindCl'", ConstraintLayout.class);
        target.mVideoInfo = Utils.findRequiredViewAsType(source, R.id.mVideoInfo, "field 'mVideoInfo'", ConstraintLayout.class);
        target.mLogo = Utils.findRequiredViewAsType(source, R.id.mLogo, "field 'mLogo'", ImageView.class);
        // No field is bound for this view, only its click handler, which calls the same toBind as
        // mBindCl.
        view = Utils.findRequiredView(source, R.id.toBindTv, "method 'toBind'");
        toBindTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBind();
            }
        });
    }

    @Override
    public void unbind() {
        DetectionMainActivity target = this.target;
        if (target == null) {
            // Guards against double unbinding, since the held views below would already be null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields lets the activity's view references be collected after unbinding.
        target.mTitleLayout = null;
        target.mViewTop = null;
        target.mBindCl = null;
        target.mVideoPlayer = null;
        target.mImageRv = null;
        target.buttonStart = null;
        target.progressBar = null;
        target.mCheckRecord = null;
        target.mControllerTv = null;
        target.mBlueAddress = null;
        target.mNoBindCl = null;
        target.mVideoInfo = null;
        target.mLogo = null;

        // Detaching the listeners breaks the view-to-activity link held by the anonymous classes
        // before the views are dropped.
        mBindClView.setOnClickListener(null);
        mBindClView = null;
        mVideoPlayerView.setOnClickListener(null);
        mVideoPlayerView = null;
        mImageRvView.setOnClickListener(null);
        mImageRvView = null;
        buttonStartView.setOnClickListener(null);
        buttonStartView = null;
        mCheckRecordView.setOnClickListener(null);
        mCheckRecordView = null;
        toBindTvView.setOnClickListener(null);
        toBindTvView = null;

        // The base class's bindings are released last, mirroring the constructor's order.
        super.unbind();
    }
}
