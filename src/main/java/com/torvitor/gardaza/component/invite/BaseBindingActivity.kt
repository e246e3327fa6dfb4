/*
 * Base activity for screens built with data binding. onCreate locks portrait, resizes the window
 * for the keyboard and inflates layoutId() into binding. Subclasses get apiService, ant and userId
 * as fields. It also implements ProcessIndicator with a progress dialog that the user cannot
 * dismiss. onDestroy unregisters the activity from EventBus if it is registered and clears ant.
 */
package com.torvitor.gardaza.component.invite

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Ant
import com.torvitor.network.ProcessIndicator
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.view.dialog.CustomProgressDialog

import org.greenrobot.eventbus.EventBus

abstract class BaseBindingActivity<T : ViewDataBinding> : AppCompatActivity(), ProcessIndicator {

    /**
     * Set only in onCreate, so subclasses must call super.onCreate before using it.
     */
    lateinit var binding: T

    var customProgressDialog: CustomProgressDialog? = null

    protected var apiService = RetrofitTools.createApi(ApiService::class.java)

    protected var ant: Ant = Ant.build(this)

    /**
     * Read once when the activity object is created; a value stored later is not seen by this
     * instance.
     */
    protected var userId = SpTools.getString("KEY_USER_ID")

    @LayoutRes
    abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding = DataBindingUtil.setContentView(this, layoutId())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subclasses may register with EventBus; the base class only unregisters, and only when
        // this instance is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ant.clear()
    }

    override fun processShow() {
        // The dialog can't be dismissed by back or outside touch, so only processClose, or the
        // next processShow, removes it.
        customProgressDialog?.cancel()
        customProgressDialog = CustomProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    override fun processClose() {
        // Leaves the reference set; the next processShow cancels it again before making a new
        // dialog.
        customProgressDialog?.cancel()
    }
}
