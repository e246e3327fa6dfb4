/*
 * Wires BindOldControllerActivity1's annotated fields and click methods to its layout. The
 * constructor looks up each required view, casts it to the field's type, and sets debouncing click
 * listeners that forward to click701, click802, click702 and clickSkip. unbind reverses this by
 * clearing the fields and listeners, and it may run only once per binding. tvNoBind is looked up
 * but gets no listener here, because its clicks go through the callback set in build.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.AutoLinkStyleTextView;

public class BindOldControllerActivity1_ViewBinding extends BaseActivity_ViewBinding {
	private BindOldControllerActivity1 target;

	/**
	 * These references are kept so that unbind can remove each listener from the same view it was
	 * attached to.
	 */
	private View controller701ClickView;
	private View controller802ClickView;
	private View controller702ClickView;
	private View skipBtnClickView;

	/**
	 * Searches from the window's decor view, so the activity's content view must be set before
	 * this constructor runs.
	 */
	public BindOldControllerActivity1_ViewBinding(BindOldControllerActivity1 target) {
		this(target, target.getWindow().getDecorView());
	}

	public BindOldControllerActivity1_ViewBinding(final BindOldControllerActivity1 target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// findRequiredView fails with this description if the id is missing, naming both the field
		// and the method that need the view.
		view = Utils.findRequiredView(source, R.id.controller_701, "field 'controller701' and method 'click701'");
		target.controller701 = Utils.castView(view, R.id.controller_701, "field 'controller701'", ConstraintLayout.class);
		controller701ClickView = view;
		// DebouncingOnClickListener ignores further clicks until a re-enable posted to the main
		// thread has run. This absorbs a rapid double tap, so the next screen is not opened twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click701();
			}
		});
		view = Utils.findRequiredView(source, R.id.controller_802, "field 'controller802' and method 'click802'");
		target.controller802 = Utils.castView(view, R.id.controller_802, "field 'controller802'", ConstraintLayout.class);
		controller802ClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click802();
			}
		});
		view = Utils.findRequiredView(source, R.id.controller_702, "field 'controller702' and method 'click702'");
		target.controller702 = Utils.castView(view, R.id.controller_702, "field 'controller702'", ConstraintLayout.class);
		controller702ClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.click702();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_skip, "field 'skipBtn' and method 'clickSkip'");
		target.skipBtn = Utils.castView(view, R.id.tv_skip, "field 'skipBtn'", TextView.class);
		skipBtnClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickSkip();
			}
		});
		target.tvNoBind = Utils.findRequiredViewAsType(source, R.id.tv_no_bind, "field 'tvNoBind'", AutoLinkStyleTextView.class);
	}

	@Override
	public void unbind() {
		BindOldControllerActivity1 target = this.target;
		// target is cleared before anything else, so a second unbind call throws instead of
		// touching fields that are already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.controller701 = null;
		target.controller802 = null;
		target.controller702 = null;
		target.skipBtn = null;
		target.tvNoBind = null;

		controller701ClickView.setOnClickListener(null);
		controller701ClickView = null;
		controller802ClickView.setOnClickListener(null);
		controller802ClickView = null;
		controller702ClickView.setOnClickListener(null);
		controller702ClickView = null;
		skipBtnClickView.setOnClickListener(null);
		skipBtnClickView = null;

		// The base binding is unbound last, after this class's own fields and listeners.
		super.unbind();
	}
}
