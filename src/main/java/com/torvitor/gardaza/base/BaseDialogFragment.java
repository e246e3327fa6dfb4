/*
 * Base dialog fragment: it inflates getLayoutId() when DialogFragment supplies no view, binds
 * views into the subclass, runs build(), and unbinds and unregisters events when the view is
 * destroyed. The remaining lifecycle overrides forward visibility and pause/resume changes to the
 * analytics fragment tracker.
 */
package com.torvitor.gardaza.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout only if super returned no view. It uses attachToRoot false so the
        // dialog attaches the view itself.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null == view) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(BaseDialogFragment.this, view);
        // build runs inside onCreateView, before the view is returned and before onViewCreated.
        build();
        return view;
    }

    protected abstract void build();

    protected abstract int getLayoutId();

    public void show(FragmentManager manager) {
        // Uses the class simple name as the tag, so a subclass named ConfirmDialog is tagged
        // "ConfirmDialog".
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events are unregistered before the views are unbound.
        ThirdPartyUtils.unRegisterEvent(this);
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
