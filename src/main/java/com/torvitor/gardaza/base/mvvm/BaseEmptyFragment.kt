/*
 * Base fragment for layouts bound with ButterKnife instead of data binding: it inflates the
 * layout, binds views to fields, and unbinds them in onDestroyView. It builds a new Ant from the
 * host activity each time the view is created. It reads the value stored under KEY_USER_ID and
 * creates an ApiService when the fragment is constructed. As in the data-binding base, initData
 * runs on the first resume only, and lifecycle callbacks report to FragmentTrackHelper and hide
 * the keyboard.
 */
package com.torvitor.gardaza.base.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Ant
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.ThirdPartyUtils
import com.torvitor.gardaza.utils.hideSoftKeyboard
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

abstract class BaseEmptyFragment: Fragment() {
    @LayoutRes
    abstract fun getLayoutRes(): Int

    lateinit var mActivity: AppCompatActivity

    private var mIsHasData = false

    protected var contentView: View? = null
    protected var unbinder: Unbinder? = null

    lateinit var ant: Ant

    /**
     * 用户id
     */
    val userId = SpTools.getString("KEY_USER_ID")

    /**
     * 接口服务
     */
    val apiService = RetrofitTools.createApi(ApiService::class.java)

    abstract fun initView()

    open fun initData() = Unit

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Rebuilt on every view creation and relies on mActivity, which onAttach has already set.
        ant = Ant.build(mActivity)
        //若存在缓存的contentView,则获取缓存的contentView
        contentView = super.onCreateView(inflater, container, savedInstanceState)
        // Inflates getLayoutRes() without attaching it to the container whenever the base call
        // returned no view.
        if (contentView == null) {
            //去掉容器视图的层级嵌套
            contentView = inflater.inflate(getLayoutRes(), container, false)
        }
        // The Unbinder is kept so onDestroyView can release the bound view references.
        unbinder = ButterKnife.bind(this, contentView!!)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        lazyLoadData()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            mActivity.hideSoftKeyboard()
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        //切换fragment则关闭键盘
        mActivity.hideSoftKeyboard()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    private fun lazyLoadData() {
        if (!mIsHasData) {
            mIsHasData = true
            initData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this fragment's event registration through ThirdPartyUtils before the views are
        // unbound.
        ThirdPartyUtils.unRegisterEvent(this)
        if (unbinder != null ) {
            unbinder?.unbind()
        }
    }

}
