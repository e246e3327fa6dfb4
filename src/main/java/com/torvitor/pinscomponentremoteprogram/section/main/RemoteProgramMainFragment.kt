/*
 * Builds the patient's remote-programming home screen. It shows two server lists, the bound
 * controller card, buttons to bind a controller, check the implant, and start or book a remote
 * session, and a more-menu. Data loads as a chain: onResume calls initData, which fetches the
 * appointment list into mReserveAdapter. Its onComplete calls getReserveList, which fetches the
 * sign-in list into mWaitRemoteAdapter. Its onComplete calls switchBind, which styles the buttons
 * from both adapters' data and the stored controller MAC, and then ends the pull-to-refresh. One
 * RemoteListPopupWindow at a time sits in mRemotePop, and onResume, onPause and onDestroy resume,
 * pause or stop its job.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.ScreenUtil
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.dpToPx
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_common.view.CommonPopupWindow
import com.torvitor.base_common.view.MenuItem
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.base.BaseNewFragment
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.mq.UserCommon
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity0
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerVideoActivity
import com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck.RemoteDetectionMainActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteModuleOrderDetailActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteOrderListActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteReserveDetailActivity
import com.torvitor.pinscomponentremoteprogram.section.order.ReserveRemoteListActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleCheckNewActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemotectrlRecordListActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.RemoteParamRecoveryListActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.RemoteProductInfoPopupWindow
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.PermissionUtils
import com.torvitor.pinscomponentremoteprogram.utils.checkBluetoothPermisson
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.isFastClickLarge
import com.torvitor.pinscomponentremoteprogram.utils.saveRemoteDoctorBean
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.lang.ref.WeakReference

class RemoteProgramMainFragment : BaseNewFragment() {
    companion object {
        /**
         * Set in build to the most recent fragment instance. The WeakReference keeps this static
         * field from holding the fragment in memory after it is gone.
         */
        private var mActivityRef: WeakReference<RemoteProgramMainFragment>? = null

        /**
         * Lets other code close the screen that hosts this fragment. It does nothing if build
         * never ran or the fragment has already been collected, because both the reference and its
         * target are checked for null.
         */
        fun finishRemoteProgramMainNewActivity() {
            mActivityRef?.let {
                if (it.get() != null) {
                    val weakActivity = it.get()
                    weakActivity?.context?.finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_remote_program_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 将 StatusBar 设置为透明
        context?.window?.statusBarColor = Color.TRANSPARENT
        // Lets the layout draw under the now transparent status bar; the stable flag keeps the
        // insets fixed when system bars change.
        context?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    }

    /**
     * Taken from the host intent's "from_reserve_detail" extra in build; it stays empty when the
     * extra is absent.
     */
    var from_reserve_detail: String = ""
    override fun build() {

        from_reserve_detail = this@RemoteProgramMainFragment.context?.intent?.getStringExtra("from_reserve_detail") ?: ""
        mActivityRef = WeakReference(this@RemoteProgramMainFragment)

        // A separate inflation of the main layout, kept only as the anchor view passed to the
        // popups' showAtLocation calls in this class.
        mContentView =
            LayoutInflater.from(context)
                .inflate(R.layout.activity_remote_program_main, null)

        context?.hideToolbar()
        // The back arrow and the records shortcut appear only when the host app name matches this
        // value; every other host hides both.
        if (RemoteContext.share.appName == "app_joinpins_patient") {
            requireView().findViewById<ImageView>(R.id.mBackImg).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mRemoteForm).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.mBackImg).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mRemoteForm).visibility = View.GONE
        }

        // mStatusBg starts hidden and is shown only while a RemoteListPopupWindow is open; the
        // popup's dismiss listener hides it again.
        requireView().findViewById<View>(R.id.mStatusBg).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.mWaitRemoteRv).layoutManager =
            LinearLayoutManager(context)
        // Both lists use a transparent 12dp divider, so the divider only adds spacing between
        // cards.
        requireView().findViewById<RecyclerView>(R.id.mWaitRemoteRv).addItemDecoration(
            RecycleViewDivider(
                context, 12.dpToPx(), R.color.transparent
            )
        )
        mWaitRemoteAdapter = WaitRemoteAdapter()
        requireView().findViewById<RecyclerView>(R.id.mWaitRemoteRv).adapter = mWaitRemoteAdapter

        requireView().findViewById<RecyclerView>(R.id.mReserveRv).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mReserveRv).addItemDecoration(
            RecycleViewDivider(
                context, 12.dpToPx(), R.color.transparent
            )
        )
        mReserveAdapter = ReserveAdapter()
        requireView().findViewById<RecyclerView>(R.id.mReserveRv).adapter = mReserveAdapter

        // Clicking a waiting doctor is ignored if it comes too soon after the last one
        // (isFastClickLarge). Otherwise it asks for the audio, location, camera and storage group
        // of permissions, and only a granted result goes on.
        mWaitRemoteAdapter.setOnItemClickListener { adapter, view, position ->
            if (isFastClickLarge()) return@setOnItemClickListener
            val permissionUtil = PermissionUtils()
            permissionUtil.setListener { result ->
                if (result) {
                    //这里是有权限的处理逻辑
                    val doctormodel = mWaitRemoteAdapter.data[position]
                    //判断是否绑定过数据线
                    if (BluetoothUtils.getControllerMac().isNotEmpty()) {
                        saveRemoteDoctorBean(doctormodel)
                        // The doctor's id, face url, hospital and name become the current
                        // remote-control doctor in RemoteSingleton before the check screen opens.
                        val userCommon = UserCommon.build(
                            doctormodel.doctor_real_id,
                            doctormodel.face_url,
                            doctormodel.hospital_name,
                            doctormodel.doctor_name
                        )
                        RemoteSingleton.setCurrentRemoteCtrlDoctor(userCommon)
                        context?.startActivity(
                            Intent(
                                context, RemoteModuleCheckNewActivity::class.java
                            ).apply {
                                putExtra("have_sign", true)
                            })
                    } else {
                        showRemoteDialog()
                    }
                }
            }
            // The listener above must be set before checkPermission runs so that the result has
            // somewhere to go. No check, and so no navigation, happens while context is null.
            context?.let {
                permissionUtil.checkPermission(
                    it, permissionUtil.AUDIO_LOCATION_CAMERA_STORAGE
                )
            }

        }

        // A booked-appointment row opens a detail screen chosen by host app name: the reserve
        // detail screen for that app, and the module order detail screen for every other host.
        // Both receive the row's order_id.
        mReserveAdapter.setOnItemClickListener { adapter, view, position ->
            //预约列表
            mReserveAdapter.data[position].run {

                if (RemoteContext.share.appName == "app_remote_program") {
                    context?.let { RemoteReserveDetailActivity.startActivity(it, this.order_id) }
                } else {
                    RemoteModuleOrderDetailActivity.startActivity(
                        context, this.order_id
                    )
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.mBackImg).setOnClickListener { view: View ->
            context?.onBackPressed()
            // Each click handler ends by reporting the clicked view to the SensorsData analytics
            // helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        requireView().findViewById<ImageView>(R.id.mMoreImg).setOnClickListener { view: View ->
            showPopupMenu(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Unlike showGudie, this button opens the guide every time, without checking the per-user
        // read flag.
        requireView().findViewById<ImageView>(R.id.mIntroduce).setOnClickListener { view: View ->

            val dialog = context?.let { RemoteModulelGuideDialog(it) }
            val anchor = LayoutInflater.from(
                context
            ).inflate(R.layout.activity_remote_program_main, null)
            dialog?.showAtLocation(
                anchor, Gravity.BOTTOM, 0, 0
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        requireView().findViewById<RelativeLayout>(R.id.mToBindRv)
            .setOnClickListener { view: View ->
                if (context?.let { checkBluetoothPermisson(it) } == true) {
                    context?.let { it1 ->
                        RemoteBindControllerVideoActivity.start(
                            it1, 1, false
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            context, RemoteBindControllerActivity0::class.java
                        )
                    )
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }

        requireView().findViewById<TextView>(R.id.mCheckIpg).setOnClickListener { view: View ->
            val permissionUtil = PermissionUtils()
            permissionUtil.setListener { result ->
                if (result) {
                    //这里是有权限的处理逻辑
                    startActivity(
                        Intent(
                            context, RemoteDetectionMainActivity::class.java
                        )
                    )
                }
            }
            // The implant check screen needs only the LOCATION permission group and opens only on
            // a granted result. The check runs against the hosting activity, not context.
            activity?.let { permissionUtil.checkPermission(it, permissionUtil.LOCATION) }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        requireView().findViewById<TextView>(R.id.mRemoteForm).setOnClickListener { view: View ->
            startActivity(
                Intent(
                    context, RemotectrlRecordListActivity::class.java
                )
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Starting a session needs a bound controller (a non-empty MAC). It then opens the remote
        // list popup with mode 2, whereas toServeRemote uses mode 1.
        requireView().findViewById<TextView>(R.id.mStartTv).setOnClickListener { view: View ->
            if (BluetoothUtils.getControllerMac().isNotEmpty()) {
                mRemotePop = context?.let {
                    // The trailing !! throws a NullPointerException if context is null when the
                    // button is tapped.
                    RemoteListPopupWindow(
                        it, userId, patientDetail.user_real_id, 2
                    )
                }!!
                mRemotePop.showAtLocation(
                    mContentView, Gravity.BOTTOM, 0, 0
                )
                requireView().findViewById<View>(R.id.mStatusBg).visibility = View.VISIBLE

                // On dismiss the dim strip is hidden and the popup's job is stopped. The
                // toServeRemote popup does not stop its job on dismiss.
                mRemotePop.setOnDismissListener {
                    requireView().findViewById<View>(R.id.mStatusBg).visibility = View.GONE
                    mRemotePop.stopJop()
                }
            } else {
                showRemoteDialog()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        requireView().findViewById<ConstraintLayout>(R.id.mRemoteFormCl)
            .setOnClickListener { view: View ->
                startActivity(
                    Intent(
                        context, RemotectrlRecordListActivity::class.java
                    )
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }

        requireView().findViewById<TextView>(R.id.mToReserveRl).setOnClickListener { view: View ->
            //预约远程
            toServeRemote()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Pull-to-refresh reruns the whole initData chain; finishRefresh is called only at the end
        // of getReserveList. Load-more is turned off because neither list pages.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshCl)
            .setOnRefreshListener { refreshLayout: RefreshLayout ->
                initData()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshCl).setEnableLoadMore(false)
    }

    /**
     * Reassigned on each popup open. The lifecycle methods check isInitialized because the user
     * may never open a popup.
     */
    lateinit var mRemotePop: RemoteListPopupWindow
    lateinit var mContentView: View

    /**
     * Opens the booking popup (mode 1) for the current user and patient, and shows the dim strip
     * until it is dismissed. Called from the booking button.
     */
    fun toServeRemote() {
        mRemotePop = context?.let {
            RemoteListPopupWindow(
                it, userId, patientDetail.user_real_id, 1
            )
        }!!
        mRemotePop.showAtLocation(
            mContentView, Gravity.BOTTOM, 0, 0
        )
        requireView().findViewById<View>(R.id.mStatusBg).visibility = View.VISIBLE

        mRemotePop.setOnDismissListener {
            requireView().findViewById<View>(R.id.mStatusBg).visibility = View.GONE
        }
    }


    /**
     * A one-button dialog: only the OK label is shown, and the cancel button is hidden.
     */
    private fun showRemoteDialog() {
        AlertDialog.showDialog(
            context as Activity?, getString(R.string.bind_device_first)
        ).setOkLabel(getString(R.string.known)).showCancelButton(false)
    }

    lateinit var mWaitRemoteAdapter: WaitRemoteAdapter
    lateinit var mReserveAdapter: ReserveAdapter
    /**
     * remoteProgram, apiService and pinsDevApiService are created once per fragment instance. The
     * two API services are built from different interface classes, and the sign-in list comes from
     * the second one.
     */
    val remoteProgram = RemoteProgram.instance
    val apiService: RemoteApiServe =
        RemoteRetrofitTools.createApi(RemoteApiServe::class.java)
    val pinsDevApiService: RemotePinsDevApiService =
        RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)
    /**
     * Makes initData call showGudie only after the first load completes on this instance. Later
     * resumes and refreshes skip it.
     */
    var introduceDialogIsFirst = true
    private var mSensorData = true
    /**
     * userId and patientDetail are read once when the fragment is constructed. Later changes in
     * RemoteContext are not picked up by this instance.
     */
    val userId: String = getUserId()
    val patientDetail: RemotePatientDetail = RemoteContext.share.remotePatientDetail

    override fun onResume() {
        super.onResume()
        // Clears the stored KEY_DOCTOR_REAL_ID each time the screen returns, then reloads both
        // lists.
        SpTools.remove("KEY_DOCTOR_REAL_ID")
        mSensorData = true
        initData()
        // A popup that is still showing after a resume restarts its recurring work with
        // startRecycle.
        if (this@RemoteProgramMainFragment::mRemotePop.isInitialized) {
            mRemotePop.let {
                if (it.isShowing) {
                    it.startRecycle()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (this@RemoteProgramMainFragment::mRemotePop.isInitialized) {
            // Pauses the popup's job whenever the fragment pauses, whether or not the popup is
            // showing; onResume restarts it only if it is still showing.
            mRemotePop.panseJop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this@RemoteProgramMainFragment::mRemotePop.isInitialized) {
            mRemotePop.stopJop()
        }
    }

    /**
     * Sets mStatusBg to full width and to the device's status-bar height, so it can cover the
     * strip that the transparent status bar leaves under the content.
     */
    fun showStatusBg() {
        val layoutParams = requireView().findViewById<View>(R.id.mStatusBg).layoutParams
        layoutParams.height = ScreenUtil.getStatusBarHeight(context)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        requireView().findViewById<View>(R.id.mStatusBg).layoutParams = layoutParams
    }

    /**
     * First step of the load chain. It fetches this patient's appointment list by patient_id into
     * the booked list (mReserveAdapter) and toggles its empty placeholder.
     */
    fun initData() {
        Ant.fly(context as Activity?,
            apiService.getAppointmentList(mapOf("patient_id" to userId)),
            object : Callback<List<DirectRemoteBean>>() {
                override fun onSuccess(data: List<DirectRemoteBean>?) {
                    // When the list is null or empty, the booked list is hidden and the mNothingRv
                    // placeholder is shown; otherwise the reverse.
                    if (data.isNullOrEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.mReserveRv).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.mNothingRv).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.mReserveRv).visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.mNothingRv).visibility =
                            View.GONE
                    }
                    // The adapter is given the raw result, including null.
                    mReserveAdapter.setList(data)
                }

                // The chain goes on from onComplete, so getReserveList, and through it switchBind,
                // is started only by this callback, never directly after the request.
                override fun onComplete() {
                    getReserveList()
                    if (introduceDialogIsFirst) {
                        showGudie()
                        introduceDialogIsFirst = false
                    }
                }
            })
    }

    /**
     * Second step of the load chain. It fetches the sign-in list for the same patient_id into the
     * waiting-doctor list (mWaitRemoteAdapter).
     */
    fun getReserveList() {
        Ant.fly(context as Activity?,
            pinsDevApiService.getSignInList(mapOf("patient_id" to userId)),
            object : Callback<List<DirectRemoteBean>>() {
                override fun onSuccess(data: List<DirectRemoteBean>?) {
                    //等待远程
                    if (data.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.mWaitRemoteCl).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.mWaitRemoteCl).visibility =
                            View.VISIBLE
                    }
                    mWaitRemoteAdapter.setList(data)
                }

                override fun onError(throwable: Throwable): Boolean {
                    return super.onError(throwable)
                }

                // switchBind runs here, after both adapters have received their lists, because it
                // styles buttons from both adapters' data.
                override fun onComplete() {
                    switchBind()
                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshCl)
                        .finishRefresh()
                }

            })
    }

    private fun showGudie() {
        // The read flag is stored per user, under the key prefix plus userId; for example, userId
        // "42" gives "KEY_APPOINTMENT_GUIDE_READ42". Nothing in this class writes this flag.
        if (SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ" + userId, false)) {
            return
        }
        //弹窗提示
        val dialog = context?.let { RemoteModulelGuideDialog(it) }
        val anchor = LayoutInflater.from(
            context
        ).inflate(R.layout.activity_remote_program_main, null)
        dialog?.showAtLocation(
            anchor, Gravity.BOTTOM, 0, 0
        )
    }

    /**
     * Rebuilds the controller card and button styles from the stored controller MAC, the bound
     * device type and whether each list has rows.
     */
    private fun switchBind() {
        if (BluetoothUtils.getControllerMac().isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.mHaveBindCl).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.mNoBindRv).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.mControllerTextRv).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mToBindTv).text = getString(R.string.to_bind)
            requireView().findViewById<TextView>(R.id.mBindText1).text =
                getString(R.string.device_no_bind)
            requireView().findViewById<RelativeLayout>(R.id.mControllerRl).visibility = View.GONE
            // With no controller bound, the booking button says "book again" if there is any
            // appointment. The start button is always greyed in this branch.
            if (mReserveAdapter!!.data.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.mToReserveRl).text =
                    getString(R.string.appointment_again)
            } else {
                requireView().findViewById<TextView>(R.id.mToReserveRl).text =
                    getString(R.string.to_appointment)
            }
            requireView().findViewById<TextView>(R.id.mToReserveRl)
                .setTextColor(Color.parseColor("#3072F6"))

            requireView().findViewById<TextView>(R.id.mStartTv)
                .setBackgroundResource(R.drawable.corner_8_c4c7cc)
            requireView().findViewById<TextView>(R.id.mToReserveRl)
                .setBackgroundResource(R.drawable.corner_8_e0eafe)
            requireView().findViewById<TextView>(R.id.mStartTv).setTextColor(Color.WHITE)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mControllerTextRv).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.mToBindTv)
                .text = getString(R.string.label_rebind)
            requireView().findViewById<ConstraintLayout>(R.id.mHaveBindCl).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.mNoBindRv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mBindText1).text =
                getString(R.string.device_have_binded)
            requireView().findViewById<RelativeLayout>(R.id.mControllerRl).visibility =
                View.VISIBLE
            val productName = BluetoothUtils.getControllerName()
            // When no device is bound, the type falls back to PINS, and its enum name is the label
            // shown.
            val type = PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS
            requireView().findViewById<TextView>(R.id.mControllerTv).text = type.name
            // Branches are tried in order and the first match wins. A name containing "702" gets
            // pic_c733_bind. A name containing both "802" and "811" gets pic_r802_bg, because that
            // check comes first. The device-type checks are reached only when no name substring
            // matches.
            when {
                productName.contains("701") || productName.contains("732") -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_c701_bg)
                }

                productName.contains("721") -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_c721_bg)
                }

                productName.contains("702") || productName.contains("733") -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_c733_bind)
                }

                productName.contains("802") || productName.contains("821") -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_r802_bg)
                }
                productName.contains("811") -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_r811_bg)
                }
                type == PinsBLEDeviceType.T902 -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.pic_t902_bg)
                }
                // For the new charger or programmer types, supportRecharge picks between two
                // images.
                type.isNewChargerOrProgrammer() -> {
                    if (type.supportRecharge()) {
                        requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                            .setImageResource(R.drawable.pic_r803_bg)
                    } else {
                        requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                            .setImageResource(R.drawable.pic_c703_bg)
                    }
                }
                else -> {
                    requireView().findViewById<ShapeableImageView>(R.id.mControllerImg)
                        .setImageResource(R.drawable.img_controller_unkown)
                }
            }

            requireView().findViewById<TextView>(R.id.mBlueAddress).text =
                BluetoothUtils.getControllerMac()
            // If any doctor is waiting, the start button gets the light style. With none waiting,
            // it gets the solid blue style.
            if (mWaitRemoteAdapter!!.data.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.mStartTv)
                    .setBackgroundResource(R.drawable.corner_8_e0eafe)
                requireView().findViewById<TextView>(R.id.mStartTv)
                    .setTextColor(Color.parseColor("#3072F6"))
            } else {
                requireView().findViewById<TextView>(R.id.mStartTv)
                    .setBackgroundResource(R.drawable.corner_10_3072f6)
                requireView().findViewById<TextView>(R.id.mStartTv).setTextColor(Color.WHITE)
            }

            // The booking button mirrors the unbound case for its text. It gets the light style
            // when appointments exist and the solid blue style when there are none.
            if (mReserveAdapter!!.data.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.mToReserveRl)
                    .text = getString(R.string.appointment_again)
                requireView().findViewById<TextView>(R.id.mToReserveRl)
                    .setTextColor(Color.parseColor("#3072F6"))
                requireView().findViewById<TextView>(R.id.mToReserveRl)
                    .setBackgroundResource(R.drawable.corner_8_e0eafe)
            } else {
                requireView().findViewById<TextView>(R.id.mToReserveRl).setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.mToReserveRl)
                    .setBackgroundResource(R.drawable.corner_8_3072f6)
                requireView().findViewById<TextView>(R.id.mToReserveRl)
                    .text = getString(R.string.to_appointment)
            }
        }
    }

    /**
     * Builds the more-menu for the host app. That app gets product info, the reserve list and
     * parameter restore. Other hosts get product info only when remote_product_info is set, plus
     * the full order list.
     */
    private fun showPopupMenu(view: View) {
        CommonPopupWindow(context as Activity?).addMenuList(mutableListOf<MenuItem>().apply {
            if (RemoteContext.share.appName == "app_remote_program") {
                add(
                    MenuItem(getString(R.string.produce_info), View.OnClickListener {
                        val anchor = LayoutInflater.from(
                            context
                        ).inflate(R.layout.activity_remote_program_main, null)
                        val loginPop =
                            activity?.let { RemoteProductInfoPopupWindow(it) }
                        loginPop?.showAtLocation(
                            anchor, Gravity.BOTTOM
                            , 0, 0
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    })
                )

                add(
                    MenuItem(getString(R.string.reserve_list), View.OnClickListener {
                        context?.startActivity(Intent(context, ReserveRemoteListActivity::class.java))
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    })
                )


                //恢复参数
                add(MenuItem(getString(R.string.label_revert_parameters), View.OnClickListener {
                    // Parameter restore needs a bound controller; without a stored MAC only a
                    // toast is shown.
                    if (BluetoothUtils.getControllerMac().isEmpty()) {
                        context?.showToast(getString(R.string.please_bind_device_first))
                    } else {
                        context?.startActivity(
                            Intent(
                                context, RemoteParamRecoveryListActivity::class.java
                            )
                        )
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }))
            } else {
                if (RemoteContext.share.remote_product_info) {
                    add(
                        MenuItem(getString(R.string.produce_info), View.OnClickListener {

                            val anchor = LayoutInflater.from(
                                context
                            ).inflate(R.layout.activity_remote_program_main, null)
                            val loginPop =
                                activity?.let { RemoteProductInfoPopupWindow(it) }
                            loginPop?.showAtLocation(
                                anchor, Gravity.BOTTOM
                                , 0, 0
                            )
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        })
                    )
                }


                add(
                    MenuItem(getString(R.string.all_order_info), View.OnClickListener {
                        val intent = Intent(context, RemoteOrderListActivity::class.java)
                        // The order list screen is opened with ONLYREMOTE set to 1.
                        intent.putExtra("ONLYREMOTE", 1)
                        context?.startActivity(intent)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    })

                )
            }
        }).showPopupWindow(view)
    }
}
