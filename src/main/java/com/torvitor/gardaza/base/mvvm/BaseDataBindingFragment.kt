/*
 * Base fragment that inflates a data-binding layout and turns its view model's request events into
 * loading calls, dialogs or toasts. Subclasses supply the layout, the view model and initView.
 * initData runs once, on the first resume. Lifecycle callbacks also report to FragmentTrackHelper
 * and hide the soft keyboard when the fragment is paused or hidden. The host must be an
 * AppCompatActivity, because onAttach casts the context to that type.
 */
package com.torvitor.gardaza.base.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.utils.hideSoftKeyboard
import com.torvitor.gardaza.utils.toast
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

abstract class BaseDataBindingFragment<DB : ViewDataBinding> : Fragment() {

    /**
     * Set on the first onResume so initData runs once per fragment instance, not on every return
     * to the foreground.
     */
    private var mIsHasData = false

    lateinit var mActivity: AppCompatActivity

    lateinit var mBinding: DB

    /**
     * Minimum gap in milliseconds between two fallback error toasts, which are errors whose level
     * is neither 1 nor 2.
     */
    private val TIME = 3000L

    //上次提示时间
    private var lastTime: Long = 0

    abstract fun getViewModel(): BaseViewModel

    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun initView()

    open fun initData() = Unit

    open fun showLoading() = Unit

    open fun dismissLoading() = Unit

    open fun handleError() = Unit

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered in onCreate with the fragment itself as lifecycle owner, so
        // it is added once per instance and not again when the view is recreated.
        initViewModelAction()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mBinding = DataBindingUtil.inflate(inflater,getLayoutRes(),container,false)
        // Lets LiveData bound in the layout stop updating once the view is destroyed, even if the
        // fragment instance lives on.
        mBinding.lifecycleOwner = viewLifecycleOwner
        return mBinding.root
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

    private fun initViewModelAction() {
        getViewModel().mStateLiveData.observe(this) {
            when (it) {
                RequestState -> {
                    showLoading()
                }
                SuccessState -> {
                    dismissLoading()
                }
                is ErrorState -> {
                    dismissLoading()
                    // A level 2 error with text shows a dialog, and a level 1 error with text
                    // shows a toast. Any other non-null message, such as level 0 from a thrown
                    // exception, is toasted at most once per TIME window. A null message shows
                    // nothing.
                    if (it.level == 2 && !it.message.isNullOrEmpty()) {
                        //弹框
                        AlertDialog.showDialog(mActivity, it.message)
                    } else if (it.level == 1 && !it.message.isNullOrEmpty()) {
                        //toast
                        toast(it.message)
                    } else if (it.message != null) {
                        //toast
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastTime > TIME) {
                            toast(it.message)
                        }
                        // lastTime moves even when the toast is skipped. With errors arriving
                        // every 2000 ms, the error at t=0 toasts, and the errors at t=2000 and
                        // t=4000 are both skipped, since each is only 2000 ms after the one
                        // before.
                        lastTime = currentTime
                    }
                }
            }
        }
    }
}
