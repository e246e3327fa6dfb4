/*
 * Base fragment paired with BaseNewActivity: it takes its host as that activity type, inflates the
 * subclass layout and runs build once the view exists. It also reports pause, resume, hidden and
 * visibility changes to an analytics tracking helper. It shows toasts and a loading dialog.
 * EventBus registration is left to subclasses through registerEvent and undone in onDestroy.
 */
package com.torvitor.pinscomponentremoteprogram.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.ParamMap
import com.torvitor.base_ui.utils.showToast
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

import org.greenrobot.eventbus.EventBus

abstract class BaseNewFragment : Fragment() {
    /**
     * Null until onCreateView builds it.
     */
    protected var ant: Ant? = null

    /**
     * Readable by anyone, set only here and by subclasses.
     */
    var context: BaseNewActivity? = null
        protected set

    protected var contentView: View? = null

    lateinit var loadingDialog: CustomRemoteProgressDialog

    protected abstract fun getLayoutId(): Int
    protected abstract fun build()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A null activity gives null; a host that is not a BaseNewActivity makes the cast throw.
        this.context = activity as BaseNewActivity?
        ant = Ant.build(context)
        // The base Fragment returns a view only when a layout id was passed to its constructor;
        // otherwise the subclass layout is inflated without attaching, since the framework
        // attaches the returned view.
        contentView = super.onCreateView(inflater, container, savedInstanceState)
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false)
        }
        return contentView
    }


    protected open fun newParam(): ParamMap {
        return ParamMap()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the tracking call, with the view already created.
        build()

        FragmentTrackHelper.onFragmentViewCreated(
            this@BaseNewFragment, view, savedInstanceState
        )
    }

    protected open fun registerEvent() {
        EventBus.getDefault().register(this)
    }

    open fun showToast(resId: Int) {
        // Does nothing while context is null, that is before onCreateView.
        context?.run {
            runOnUiThread {
                showToast(this, resId)
            }
        }
    }

    open fun showToast(msg: String) {
        context?.run {
            runOnUiThread {
                showToast(this, msg)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering happens before super so no events reach a fragment being destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun processShow(titleString: String) {
        // requireContext throws if the fragment is not attached. A dialog still showing is cancelled first.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.cancel()
        loadingDialog = CustomRemoteProgressDialog(requireContext())
        loadingDialog.show()
    }

    fun processClose() {
        // Cancels the dialog shown by the latest processShow.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this@BaseNewFragment, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this@BaseNewFragment)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this@BaseNewFragment)

    }

    /**
     * Passes each visibility hint on to the tracking helper after the base handling.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(
            this@BaseNewFragment, isVisibleToUser
        )
    }
}
