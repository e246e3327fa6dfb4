/*
 * Base activity for the remote-program screens. It wraps the context for the chosen language,
 * locks portrait, and puts each subclass layout inside a shared frame with a toolbar. Subclasses
 * supply getLayoutId and build; onCreate inflates the layout into content_layout and only then
 * calls build, so build can find the inflated views. The helpers edit that toolbar by view id,
 * show toasts on the UI thread and keep one loading dialog at a time. They also pass events
 * through the default EventBus, which onDestroy unregisters from along with clearing ant.
 */
package com.torvitor.pinscomponentremoteprogram.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.base.ProcessIndicator
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.ParamMap
import com.torvitor.base_ui.utils.showToast
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.utils.RemoteLanguage
import com.torvitor.pinscomponentremoteprogram.utils.hide
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import org.greenrobot.eventbus.EventBus

abstract class BaseNewActivity : AppCompatActivity(), ProcessIndicator {

    /**
     * Built during construction with this activity, before onCreate runs.
     */
    var ant: Ant = Ant.build(this)
    lateinit var loadingDialog: CustomRemoteProgressDialog

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: BaseNewActivity

    protected abstract fun getLayoutId(): Int
    protected abstract fun build()

    /**
     * Each activity instance creates its own API objects when it is constructed.
     */
    val apiService = RemoteRetrofitTools.createApi(
        RemoteApiServe.baseUrl(), RemoteApiServe::class.java
    )

    val pinsDevApiService = RemoteRetrofitTools.createApi(
        RemotePinsDevApiService.baseUrl(), RemotePinsDevApiService::class.java
    )

    override fun attachBaseContext(newBase: Context) {
        // The language wrapper must be applied here, before the base context is attached, so
        // resources resolve in the chosen language.
        super.attachBaseContext(RemoteLanguage.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.context = this
        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Resizes the window for the soft keyboard so input fields in the content area stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_base_new)

        val contentLayout = findViewById<ViewGroup>(R.id.content_layout)
        // A layout id of 0 means the subclass adds no content; otherwise the layout is inflated
        // and attached to content_layout.
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), contentLayout)

        // By default the back image closes the screen; setTitleBack replaces this listener.
        findViewById<ImageView>(R.id.mLeftImg).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Runs last, so subclasses see the full view tree and the toolbar.
        build()
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Below Android M this does nothing.
     */
    fun setStatusBarBgColor(colorId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(context, colorId)
        }
    }

    /**
     * A nonzero first id is read as a colour resource for the back image; with 0, the second id is
     * loaded as a drawable instead.
     */
    open fun setTitleLeftBackground(imgResourceId: Int, bgResourceId: Int) {
        if (imgResourceId != 0) {
            findViewById<ImageView>(R.id.mLeftImg).setBackgroundColor(getResources().getColor(imgResourceId))
        } else {
            findViewById<ImageView>(R.id.mLeftImg).setBackground(
                ContextCompat.getDrawable(
                    context, bgResourceId
                )
            )
        }
    }

    open fun setToolbarBackground(bgResourceId: Int) {
        findViewById<Toolbar>(R.id.mTitleToolBar).setBackgroundColor(getResources().getColor(bgResourceId))
    }

    /**
     * The title view is a ChangeTextView, not a plain TextView.
     */
    fun setTitleTv(title: String) {
        findViewById<ChangeTextView>(R.id.mTitleTv).text = title
    }

    fun setTitleRight(title: String) {
        findViewById<TextView>(R.id.mTitleRightTv).text = title
    }

    fun setTitleBackImage(resourceId: Int) {
        findViewById<ImageView>(R.id.mLeftImg).setImageResource(resourceId)
    }

    fun setTitleRightListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.mTitleRightTv).setOnClickListener(listener)
    }

    /**
     * Sets the listener and makes the back image visible in the same call.
     */
    fun setTitleBack(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.mLeftImg).setOnClickListener(listener)
        findViewById<ImageView>(R.id.mLeftImg).show()
    }

    fun showToolbar() {
        findViewById<Toolbar>(R.id.mTitleToolBar).show()
    }

    /**
     * Sets the image and makes the right image visible.
     */
    fun setRightIcon(resourceId: Int) {
        findViewById<ImageView>(R.id.mTitleRightImg).setImageResource(resourceId)
        findViewById<ImageView>(R.id.mTitleRightImg).show()
    }

    /**
     * This overload targets the right image, not the right text view, and also makes it visible.
     */
    fun setTitleRight(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.mTitleRightImg).setOnClickListener(listener)
        findViewById<ImageView>(R.id.mTitleRightImg).show()
    }

    /**
     * Subclasses can override this to return a pre-filled ParamMap.
     */
    protected open fun newParam(): ParamMap {
        return ParamMap()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration is optional (see registerEvent), so the check stops unregister from running
        // for an activity that never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        ant.clear()
    }

    fun hideToolbar() {
        findViewById<Toolbar>(R.id.mTitleToolBar).hide()
    }


    open fun showToast(resId: Int) {
        // Posting to the UI thread lets background callbacks call this directly.
        context.runOnUiThread {
            // cast to Context so the toast extension is used instead of this member
            showToast(context, resId)
        }
    }

    open fun showToast(msg: String) {
        context.runOnUiThread {
            showToast(context, msg)
        }
    }

    protected open fun registerEvent() {
        // Subscribers must be unregistered; onDestroy does that.
        EventBus.getDefault().register(this@BaseNewActivity)
    }

    protected open fun postEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    override fun processShow() {
        // Each call creates a new dialog and cancels the previous one if it is still showing.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.cancel()
        loadingDialog = CustomRemoteProgressDialog(this)
        loadingDialog.show()
    }

    /**
     * Does nothing if no dialog was ever created or it is already closed.
     */
    override fun processClose() {
        if (::loadingDialog.isInitialized && loadingDialog.isShowing)
            loadingDialog.cancel()
    }

    /**
     * Shows the text in a dialog and returns it to the caller.
     */
    protected fun showAlert(text: String): AlertDialog {
        return AlertDialog.showDialog(context, text)
    }


}
