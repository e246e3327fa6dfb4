/*
 * Binds BindOldControllerActivity2's six view fields to its layout. It attaches debouncing click
 * listeners that send the two arrow images to changePage and the next button to clickNext. The two
 * layouts and the pager get no listeners and are only looked up by type. unbind clears the fields,
 * then removes the listeners through the stored click views, and throws if it is called a second
 * time.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class BindOldControllerActivity2_ViewBinding extends BaseActivity_ViewBinding {
	private BindOldControllerActivity2 target;

	private View bindLeftImgClickView;
	private View bindRightImgClickView;
	private View tvNextBtClickView;

	/**
	 * Searches from the window's decor view, so the activity's content view must be set first.
	 */
	public BindOldControllerActivity2_ViewBinding(BindOldControllerActivity2 target) {
		this(target, target.getWindow().getDecorView());
	}

	public BindOldControllerActivity2_ViewBinding(final BindOldControllerActivity2 target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// findRequiredViewAsType does the lookup and cast in one step. It is used where no click
		// method is bound, so no view reference has to be kept for unbind.
		target.contactsLayoutC701 = Utils.findRequiredViewAsType(source, R.id.contactslayout_c701, "field 'contactsLayoutC701'", ConstraintLayout.class);
		target.r802ViewPager = Utils.findRequiredViewAsType(source, R.id.r802ViewPager, "field 'r802ViewPager'", ViewPager2.class);
		target.r802Cl = Utils.findRequiredViewAsType(source, R.id.r802Cl, "field 'r802Cl'", ConstraintLayout.class);
		view = Utils.findRequiredView(source, R.id.bindLeftImg, "field 'bindLeftImg' and method 'changePage'");
		target.bindLeftImg = Utils.castView(view, R.id.bindLeftImg, "field 'bindLeftImg'", ImageView.class);
		bindLeftImgClickView = view;
		// The clicked view p0 is passed on because changePage tells left from right by its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changePage(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.bindRightImg, "field 'bindRightImg' and method 'changePage'");
		target.bindRightImg = Utils.castView(view, R.id.bindRightImg, "field 'bindRightImg'", ImageView.class);
		bindRightImgClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changePage(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tvNextBt, "field 'tvNextBt' and method 'clickNext'");
		// The cast fails with the field's description if the view with this id is not a Button.
		target.tvNextBt = Utils.castView(view, R.id.tvNextBt, "field 'tvNextBt'", Button.class);
		tvNextBtClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickNext();
			}
		});
	}

	@Override
	public void unbind() {
		BindOldControllerActivity2 target = this.target;
		// target is cleared first, so any later unbind call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.contactsLayoutC701 = null;
		target.r802ViewPager = null;
		target.r802Cl = null;
		target.bindLeftImg = null;
		target.bindRightImg = null;
		target.tvNextBt = null;

		bindLeftImgClickView.setOnClickListener(null);
		bindLeftImgClickView = null;
		bindRightImgClickView.setOnClickListener(null);
		bindRightImgClickView = null;
		tvNextBtClickView.setOnClickListener(null);
		tvNextBtClickView = null;

		// The base binding is released after this class's own fields and listeners.
		super.unbind();
	}
}
