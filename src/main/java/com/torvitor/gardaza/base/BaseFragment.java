/*
 * Base fragment that requires a BaseActivity host. It inflates getLayoutId() and binds views in
 * onCreateView, then calls build() from onViewCreated, after which hasBuild is true. userId starts
 * from SpTools at construction and is replaced with UserUtils.getUserId() on each onViewCreated
 * and onResume. Teardown unregisters events and unbinds in onDestroyView, and the other overrides
 * forward lifecycle changes to the analytics fragment tracker.
 */
package com.torvitor.gardaza.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.HeaderUtils;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    /**
     * Cast from getActivity in onCreateView, so a host that does not extend BaseActivity throws
     * ClassCastException. It is null before onCreateView.
     */
    public BaseActivity context;
    protected LayoutInflater layoutInflater;
    protected Unbinder unbinder;
    public String userId = SpTools.getString("KEY_USER_ID");
    public View contentView;
    protected ApiService apiService = RetrofitTools.createApi(ApiService.class);
    public PinsDevApiService pinsDevApiService = RetrofitTools.createApi(PinsDevApiService.class);

    protected Ant ant;
    /**
     * Set true after the first build; nothing in this class resets it, including onDestroyView.
     */
    protected boolean hasBuild;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.context = (BaseActivity) getActivity();
        // Locks the host activity to portrait each time this fragment creates its view.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Rebuilt on every onCreateView and tied to the host activity.
        ant = Ant.build(context);
        // Fragment.onCreateView returns null unless the fragment was constructed with a layout id,
        // so getLayoutId() is the usual source.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (null == contentView) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        }
        // Binding the inflated view fills the subclass's bound fields before onViewCreated calls
        // build.
        unbinder = ButterKnife.bind(BaseFragment.this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // build runs before userId is refreshed, so it sees the value from construction or from
        // the last onResume.
        build();
        userId = UserUtils.getUserId();
        hasBuild = true;
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void build();

    /**
     * Uses the host's UI thread, so context must be set. Calling this before onCreateView throws
     * NullPointerException.
     */
    public void showToast(@StringRes int msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(context, msg);
            }
        });
    }

    public void showToast(String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(context, msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes userId each time the fragment resumes, picking up a user change made
        // elsewhere.
        userId = UserUtils.getUserId();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events are unregistered before the views are unbound, matching BaseDialogFragment.
        ThirdPartyUtils.unRegisterEvent(this);
        unbinder.unbind();
    }

    public Map<String, String> header() {
        return HeaderUtils.buildHeader();
    }

    protected ParamMap newParam() {
        return new ParamMap();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
