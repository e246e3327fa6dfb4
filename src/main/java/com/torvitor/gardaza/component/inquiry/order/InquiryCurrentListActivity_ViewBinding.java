/*
 * Looks up the list screen's RecyclerView and SmartRefreshLayout and stores them in the activity's
 * fields when constructed. On unbind it nulls them and then hands over to the base binding.
 */
package com.torvitor.gardaza.component.inquiry.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class InquiryCurrentListActivity_ViewBinding extends BaseActivity_ViewBinding {
	private InquiryCurrentListActivity target;

	/**
	 * Searches from the window's decor view, so the activity's content view must already be set or
	 * the lookups below fail.
	 */
	public InquiryCurrentListActivity_ViewBinding(InquiryCurrentListActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public InquiryCurrentListActivity_ViewBinding(InquiryCurrentListActivity target, View source) {
		super(target, source);

		this.target = target;

		// Throws if the id is missing from the source view or if the view found has another type.
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
	}

	@Override
	public void unbind() {
		InquiryCurrentListActivity target = this.target;
		// A second unbind throws instead of repeating the clearing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.refreshLayout = null;

		super.unbind();
	}
}
