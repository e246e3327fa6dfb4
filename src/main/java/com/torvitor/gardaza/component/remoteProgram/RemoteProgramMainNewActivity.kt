/*
 * Shows the patient's remote-programming home screen. It lists sessions awaiting remote
 * programming in a two-column grid and lists appointments in a vertical list. It also shows
 * whether an external controller is bound. Data flows in a fixed chain: onResume, pull-to-refresh
 * or a new Intent call initData, which loads appointments; its completion loads the waiting list;
 * that completion calls switchBind and ends the refresh. The field mRemotePop is shared by the
 * start and reserve buttons and by the pause, resume and destroy callbacks, so those callbacks
 * only affect the most recently created popup.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.torvitor.brasavel.business.UserCommon
import com.torvitor.brasavel.mq.MqttConnection
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.base_common.utils.ScreenUtil
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.DetectionMainActivity
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.component.person.remotectrl.RemotectrlRecordListActivity
import com.torvitor.gardaza.component.remoteProgram.business.DirectRemoteBean
import com.torvitor.gardaza.component.remoteProgram.order.RemoteOrderDetailActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.view.CommonPopupWindow
import com.torvitor.gardaza.view.MenuItem
import com.torvitor.gardaza.view.recycleView.GridSpacingItemDecoration
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import kotlinx.android.synthetic.main.activity_remote_program_main_new.*

import java.lang.ref.WeakReference

/**
 * Host screen for starting remote programming, booking appointments and binding the controller.
 * Views come from synthetic layout accessors, so they are usable only after the base class sets
 * the layout.
 */
class RemoteProgramMainNewActivity : BaseActivity() {
    lateinit var mContentView: View
    lateinit var mRemotePop: RemoteListPopupWindow

    lateinit var mWaitRemoteAdapter: WaitRemoteAdapter
    lateinit var mReserveAdapter: ReserveAdapter

    var mSensorData = true

    /**
     * Read once when the activity is constructed, so its user_real_id stays fixed even if the
     * stored user detail changes later.
     */
    private val patient: PatientDetail = UserUtils.getUserDetail()

    val mqttConnection: MqttConnection = Singleton.getMqttConnection()

    override fun getLayoutId(): Int {
        return R.layout.activity_remote_program_main_new
    }

    /**
     * Makes the status bar transparent and lets the content draw behind it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override fun build() {
        // Kept in the companion so finishRemoteProgramMainNewActivity can close this screen from
        // elsewhere without keeping it alive.
        mActivityRef = WeakReference(this)
        // A second inflation of the screen layout, used only as the anchor view passed to
        // showAtLocation for the popups.
        mContentView = LayoutInflater.from(context).inflate(layoutId, null)
        hideToolbar()
        mStatusBg.visibility = View.GONE
        showGudie()

        mWaitRemoteRv.layoutManager = GridLayoutManager(context, 2)
        mWaitRemoteRv.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                dpToPx(12),
                false
            )
        )
        mWaitRemoteAdapter = WaitRemoteAdapter()
        mWaitRemoteRv.adapter = mWaitRemoteAdapter
        mReserveRv.layoutManager = LinearLayoutManager(context)
        mReserveRv.addItemDecoration(
            RecycleViewDivider(
                context,
                dpToPx(12),
                R.color.transparent
            )
        )
        mReserveAdapter = ReserveAdapter()
        mReserveRv.adapter = mReserveAdapter


        // Ignores rapid repeat taps, then asks for audio, location, camera and storage
        // permissions. The session is opened only after the permission result arrives.
        mWaitRemoteAdapter.setOnItemClickListener { adapter, _, position ->
            if (!UiUtils.isFastClickLarge()) {
                val utils = PermissionUtils()
                utils.setListener { isAllow ->
                    if (isAllow) {
                        // The position captured at click time is read against the adapter's data
                        // when the permission grant arrives.
                        val bean = mWaitRemoteAdapter.data[position]

                        if (BluetoothUtils.getControllerMac() != null) {
                            // The chosen session is stored and also published as the current
                            // remote doctor before RemoteCheckActivity starts, with have_sign set
                            // to true.
                            UserUtils.saveRemoteDoctorBean(bean)

                            val doctorBean = UserCommon.build(
                                bean.doctor_real_id,
                                bean.face_url,
                                bean.hospital_name,
                                bean.doctor_name
                            )
                            Singleton.setCurrentRemoteCtrlDoctor(doctorBean)
                            ThreadUtils.runOnNewThread {
                                val intent = Intent(context, RemoteCheckActivity::class.java)
                                intent.putExtra("have_sign", true)
                                context.startActivity(intent)
                            }
                        } else {
                            showRemoteDialog()
                        }
                    }
                }
                // The listener is registered before the check so that the grant result reaches it.
                utils.checkPermission(this, utils.AUDIO_LOCATION_CAMERA_STORAGE)
            }
        }

        // Each appointment row opens its order detail by order_id.
        mReserveAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = mReserveAdapter.data[position]
            RemoteOrderDetailActivity.startActivity(context, bean.order_id)
        }
        mLeftImg.setOnClickListener {
            onBackPressed()
        }

        mMoreImg.setOnClickListener {
            showPopupMenu(it)
        }

        mIntroduce.setOnClickListener {
            RemotectrlGuideDialog().show(supportFragmentManager)
        }

        // When the Bluetooth permission check passes, the video binding flow opens directly;
        // otherwise BindControllerActivity0 opens instead.
        mToBindRv.setOnClickListener {
            if (this.checkBluetoothPermisson()) {
                BindControllerVideoActivity.start(context, 1, false)
            } else {
                ComponentUtils.openActivity(context, BindControllerActivity0::class.java)
            }
        }

        // The detection screen opens only after location permission is granted; a denial does
        // nothing.
        mCheckIpg.setOnClickListener {
            val utils = PermissionUtils()
            utils.setListener { isAllow ->
                if (isAllow) {
                    ComponentUtils.openActivity(context, DetectionMainActivity::class.java)
                }
            }
            utils.checkPermission(this, utils.LOCATION)
        }

        mRemoteForm.setOnClickListener {
            ComponentUtils.openActivity(context, RemotectrlRecordListActivity::class.java)
        }

        // Starting needs a stored controller MAC; without one the bind-first dialog appears. The
        // popup is created in mode 2, and mStatusBg stays visible behind it while it shows.
        mStartTv.setOnClickListener {
            //开始程控
            if (BluetoothUtils.getControllerMac() != null) {
                mRemotePop = RemoteListPopupWindow(
                    context as Activity,
                    userId,
                    patient.user_real_id,
                    2
                )
                mRemotePop.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
                mStatusBg.visibility = View.VISIBLE
                // On dismiss, the popup's job is stopped as well as the backdrop hidden; the
                // reserve popup below only hides the backdrop.
                mRemotePop.setOnDismissListener {
                    mStatusBg.visibility = View.GONE
                    mRemotePop.stopJop()
                }
            } else {
                showRemoteDialog()
            }
        }

        mRemoteFormCl.setOnClickListener {
            ComponentUtils.openActivity(context, RemotectrlRecordListActivity::class.java)
        }

        // Booking does not require a bound controller and opens the popup in mode 1. Each tap
        // builds a new popup and replaces mRemotePop.
        mToReserveRl.setOnClickListener {
            //预约
            mRemotePop = RemoteListPopupWindow(
                context as Activity,
                userId,
                patient.user_real_id,
                1
            )
            mRemotePop.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
            mStatusBg.visibility = View.VISIBLE
            mRemotePop.setOnDismissListener {
                mStatusBg.visibility = View.GONE
            }
        }

        // Pull-to-refresh reruns the whole load chain. The spinner is ended in getReserveList's
        // onComplete, not here.
        mRefreshCl.setOnRefreshListener {
            initData()
        }
        mRefreshCl.setEnableLoadMore(false)
    }

    /**
     * Single-button notice telling the user to bind the external device before remote programming.
     */
    private fun showRemoteDialog() {
        AlertDialog.showDialog(context as Activity, "请先去绑定体外设备，绑定后方可进行程控。")
            .setOkLabel("知道了")
            .showCancelButton(false)
    }

    override fun onResume() {
        super.onResume()
        // The stored doctor id is cleared every time the screen comes back to the foreground.
        SpTools.remove("KEY_DOCTOR_REAL_ID")
        mSensorData = true

        initData()

        // The isInitialized guard is needed because mRemotePop is lateinit and exists only after a
        // start or reserve tap. The popup's recycling resumes only if it is still showing.
        if (this::mRemotePop.isInitialized) {
            if (mRemotePop.isShowing) {
                mRemotePop.startRecycle()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::mRemotePop.isInitialized) {
            // Pauses the popup's job whenever the screen leaves the foreground, even if the popup
            // is no longer showing.
            mRemotePop.panseJop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::mRemotePop.isInitialized) {
            mRemotePop.stopJop()
        }

    }

    /**
     * Reloads both lists when an Intent is delivered to this existing instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initData()
    }

    /**
     * Sizes mStatusBg to the status-bar height at full width. This matters because onCreate lets
     * content extend under the status bar.
     */
    fun showStatusBg() {
        val lp = mStatusBg.layoutParams
        lp.height = ScreenUtil.getStatusBarHeight(context)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        mStatusBg.layoutParams = lp
    }

    /**
     * First step of the load chain. It fetches the patient's appointments into mReserveAdapter and
     * shows mNothingRv instead of the list when the result is null or empty.
     */
    fun initData() {
        val params: Map<String, Any> = mapOf(
            "patient_id" to userId
        )

        Ant.fly(context as Activity, apiService.getAppointmentList(params), object : Callback<List<DirectRemoteBean>>() {
            override fun onSuccess(data: List<DirectRemoteBean>?) {
                if (data.isNullOrEmpty()) {
                    mReserveRv.visibility = View.GONE
                    mNothingRv.visibility = View.VISIBLE
                } else {
                    mReserveRv.visibility = View.VISIBLE
                    mNothingRv.visibility = View.GONE
                }

                mReserveAdapter.setList(data)
            }

            override fun onComplete() {
                // Chaining here keeps the two requests in order, so switchBind later sees both
                // adapters already updated.
                getReserveList()
            }

            override fun onNetError(): Boolean {
                return true
            }
        })

    }

    /**
     * Second step of the chain. It fetches the sign-in list into mWaitRemoteAdapter and hides the
     * whole waiting section when the result is null or empty.
     */
    fun getReserveList() {
        val params: Map<String, Any> = mapOf(
            "patient_id" to userId
        )

        Ant.fly(context as Activity, pinsDevApiService.getSignInList(params), object : Callback<List<DirectRemoteBean>>() {
            override fun onSuccess(data: List<DirectRemoteBean>?) {
                if (data.isNullOrEmpty()) {
                    mWaitRemoteCl.visibility = View.GONE

                } else {
                    mWaitRemoteCl.visibility = View.VISIBLE
                }

                mWaitRemoteAdapter.setList(data)
            }

            override fun onComplete() {
                // switchBind reads both adapters' data to style the buttons, so it runs only after
                // both lists are set.
                switchBind()
                mRefreshCl.finishRefresh()
            }

            override fun onError(throwable: Throwable?): Boolean {
                return super.onError(throwable)
            }

            override fun onNetError(): Boolean {
                return true
            }
        })
    }

    /**
     * Shows the guide dialog unless the per-user flag stored under KEY_APPOINTMENT_GUIDE_READ plus
     * userId is true.
     */
    private fun showGudie() {
        if (SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ" + userId, false)) {
            return
        }
        val dialog = RemotectrlGuideDialog()
        dialog.show(supportFragmentManager)
    }

    /**
     * Treats a null or empty MAC as unbound. In that case the bound-controller panel is hidden,
     * the start button gets the grey drawable, and the reserve label depends only on whether any
     * appointments exist.
     */
    private fun switchBind() {
        if (BluetoothUtils.getControllerMac().isNullOrEmpty()) {
            mHaveBindCl.visibility = View.GONE
            mNoBindRv.visibility = View.VISIBLE
            mControllerTextRv.visibility = View.GONE
            mToBindTv.text = "去绑定"
            mBindText1.text = "体外设备未绑定"
            mControllerRl.visibility = View.GONE

            if (!mReserveAdapter.data.isEmpty()) {
                mToReserveRl.text = "再次预约"
            } else {
                mToReserveRl.text = "去预约"
            }
            mToReserveRl.setTextColor(Color.parseColor("#3072F6"))
            mStartTv.setBackgroundResource(R.drawable.corner_8_c4c7cc)
            mToReserveRl.setBackgroundResource(R.drawable.corner_8_e0eafe)
            mStartTv.setTextColor(Color.parseColor("#FFFFFF"))

        } else {
            // Bound state: shows the stored programmer name, an image chosen from it, and the MAC.
            mControllerTextRv.visibility = View.VISIBLE
            mToBindTv.text = "重新绑定"
            mHaveBindCl.visibility = View.VISIBLE
            mNoBindRv.visibility = View.GONE
            mBindText1.text = "体外设备已绑定"
            mControllerRl.visibility = View.VISIBLE
            val programerName: String = SpTools.getString("KEY_PROGRAMER_NAME") ?: ""
            mControllerTv.text = programerName
            // Branches are tested in order and the first substring match wins. For example, a name
            // containing both 811 and 701 gets pic_c701_bg. A name with none of the listed
            // substrings, including the empty default, gets img_controller_unkown.
            when {
                programerName.contains("701") || programerName.contains("732") -> {
                    mControllerImg.setImageResource(R.drawable.pic_c701_bg)
                }
                programerName.contains("721") -> {
                    mControllerImg.setImageResource(R.drawable.pic_c721_bg)
                }
                programerName.contains("802") || programerName.contains("821") || programerName.contains(
                    "702"
                ) || programerName.contains("733") -> {
                    mControllerImg.setImageResource(R.drawable.pic_r802_bg)
                }
                programerName.contains("811") -> {
                    mControllerImg.setImageResource(R.drawable.pic_r811_bg)
                }
                else -> {
                    mControllerImg.setImageResource(R.drawable.img_controller_unkown)
                }
            }
            mBlueAddress.text = BluetoothUtils.getControllerMac()
            // When sessions are waiting, the start button uses the light style; otherwise it uses
            // the filled style.
            if (!mWaitRemoteAdapter.data.isEmpty()) {
                mStartTv.setBackgroundResource(R.drawable.corner_8_e0eafe)
                mStartTv.setTextColor(Color.parseColor("#3072F6"))
            } else {
                mStartTv.setBackgroundResource(R.drawable.corner_10_3072f6)
                mStartTv.setTextColor(Color.parseColor("#FFFFFF"))
            }

            // With existing appointments, the reserve button reads as "book again" in the light
            // style; with none, it uses the filled style.
            if (!mReserveAdapter.data.isEmpty()) {
                mToReserveRl.text = "再次预约"
                mToReserveRl.setTextColor(Color.parseColor("#3072F6"))
                mToReserveRl.setBackgroundResource(R.drawable.corner_8_e0eafe)
            } else {
                mToReserveRl.setTextColor(Color.parseColor("#FFFFFF"))
                mToReserveRl.setBackgroundResource(R.drawable.corner_8_3072f6)
                mToReserveRl.text = "去预约"
            }
        }
    }

    /**
     * Overflow menu with a single entry that opens OrderListActivity, passing ONLYREMOTE and 1.
     */
    private fun showPopupMenu(view: View) {
        val popupWindow = CommonPopupWindow(this.context as Activity)
        val menuList = ArrayList<MenuItem>()
        menuList.add(MenuItem("全部订单信息") {
            ComponentUtils.openActivity(
                context,
                OrderListActivity::class.java,
                "ONLYREMOTE",
                1
            )
        })
        popupWindow.addMenuList(menuList).showPopupWindow(view)
    }

    companion object {
        private var mActivityRef: WeakReference<RemoteProgramMainNewActivity>? = null

        /**
         * Finishes the screen only if it was built and is still referenced. Otherwise the call
         * does nothing.
         */
        fun finishRemoteProgramMainNewActivity() {
            if (mActivityRef != null && mActivityRef != null && mActivityRef!!.get() != null) {
                mActivityRef!!.get()!!.finish()
            }
        }
    }
}
