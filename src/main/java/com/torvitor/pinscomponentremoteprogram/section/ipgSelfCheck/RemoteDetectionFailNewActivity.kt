/*
 * Shows a failure screen after a remote pulse-generator check and lets the user retry, rebind the
 * charger or dial support, depending on the error. build reads an error code and an underlying BLE
 * error from the launch intent. Four charger-related BLE errors go to showChargeFail, a missing
 * code goes to showDefaultView, and every other code goes to showFail. Each of these fills the
 * headline, the retry label and a detail layout kept in view, then puts that layout in
 * containerLl. The retry path is picked from the video link's visibility and the stored errors,
 * and on the charger path it runs toConnectCharge, startScan, startBindDevice and saveBindeDevice
 * in that order. The scan callback, background coroutines and the main thread all share
 * pinsBLEError, selectBindingDevide and isScanning.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsRemoteBLEErrorCode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.scanDevices
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stopScan
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.base.CustomRemoteProgressDialog
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteVideoPlayActivity
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.canDialCustomerService
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import kotlinx.android.synthetic.main.activity_module_bind_fail_new.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.Serializable

/**
 * Activity whose content comes from getLayoutId and is filled by build. The error fields set there
 * decide every later view and retry branch.
 */
class RemoteDetectionFailNewActivity : BaseNewActivity() {
    companion object {
        /**
         * Intent extra key for the PinsRemoteBLEErrorCode, which build reads back with
         * getSerializableExtra.
         */
        const val P_ERROR_REMOTE_TYPE = "P_ERROR_TYPEM"
        /**
         * Intent extra key for the underlying PinsBLEError, which picks the charger-specific views
         * and the retry branch in toConnectCharge.
         */
        const val P_ERROR_ORIGIN_TYPE = "P_ERROR_ORIGIN_TYPE"

        /**
         * Either error may be null. A null remote code makes the new screen show the default
         * unknown-error view.
         */
        fun startActivity(
            context: Context,
            pinsRemoteBLEError: PinsRemoteBLEErrorCode?,
            pinsOriginError: PinsBLEError?
        ) {
            val intent = Intent(context, RemoteDetectionFailNewActivity::class.java).apply {
                putExtra(P_ERROR_REMOTE_TYPE, pinsRemoteBLEError)
                // A null error passes through the nullable cast and is stored as a null extra. A
                // non-null error must be Serializable at runtime, or the cast throws a
                // ClassCastException before the screen starts.
                putExtra(P_ERROR_ORIGIN_TYPE, pinsOriginError as Serializable?)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Set from the intent, or to unKnownError when the extra is missing or of another type. The
     * retry listener compares it against four codes to decide whether to offer a support call.
     */
    var pinsRemoteBLEErrorCode: PinsRemoteBLEErrorCode? = null
    /**
     * The underlying error. startScan overwrites it when the BLE check fails, and saveBindeDevice
     * clears it after a successful bind, so a second retry branches on the latest failure.
     */
    var pinsBLEError: PinsBLEError? = null
    /**
     * Detail layout inflated by whichever show method ran last. It is lateinit, so each attach
     * first checks isInitialized.
     */
    lateinit var view: View
    /**
     * Created only by showLoadingView. It is lateinit and checked with isInitialized before every
     * use.
     */
    lateinit var dialog: CustomRemoteProgressDialog
    val pinsBLE = PinsBLE.shared
    /**
     * First device in the current scan whose id matches the bound device. Once it is non-null,
     * later scan callbacks stop acting on results.
     */
    var selectBindingDevide: PinsBLEDevice? = null
    /**
     * Last scanning flag from the scan callback. startBindDevice polls it while it waits for the
     * scan to stop.
     */
    var isScanning = false

    override fun getLayoutId(): Int {
        return R.layout.activity_module_bind_fail_new
    }

    /**
     * Reading the extras and showing the first view happen in the same call that wires the retry
     * button, so the view state the button reads is already set when it can be tapped.
     */
    override fun build() {
        val tips = getString(R.string.label_pulse_generator_check_big)
        setTitleTv(tips)
        // A missing remote code skips reading the origin error, so pinsBLEError stays null and
        // retry never reaches the scan path for this screen.
        if (intent.getSerializableExtra(P_ERROR_REMOTE_TYPE) != null) {
            pinsRemoteBLEErrorCode =
                intent?.getSerializableExtra(P_ERROR_REMOTE_TYPE) as? PinsRemoteBLEErrorCode
            pinsBLEError = intent?.getSerializableExtra(P_ERROR_ORIGIN_TYPE) as? PinsBLEError
            // The let block returns Unit, never null, so the run branch runs only when the cast
            // code is null.
            pinsRemoteBLEErrorCode?.let {
                // These four BLE errors win over the remote code. For example, code
                // error_commandTimeout with origin notExternalCoil shows the coil view from
                // showChargeFail, not the timeout view.
                if (pinsBLEError == PinsBLECommandError.answerBackCode0x89 || pinsBLEError ==
                    PinsBLECommandError.answerBackCode0x8B || pinsBLEError == PinsBLEProgramError.notExternalCoil || pinsBLEError == PinsBLECommandError.answerBackCode0x8A
                ) {
                    // The !! cannot fail here, because pinsBLEError has just compared equal to a
                    // non-null constant.
                    showChargeFail(pinsBLEError!!)
                } else {
                    showFail(pinsRemoteBLEErrorCode)
                }
            } ?: run {
                // Storing unKnownError puts this screen in the retry listener's dial list,
                // matching the contact label that showDefaultView sets.
                pinsRemoteBLEErrorCode = PinsRemoteBLEErrorCode.unKnownError
                showDefaultView()
            }
        } else {
            pinsRemoteBLEErrorCode = PinsRemoteBLEErrorCode.unKnownError
            showDefaultView()
        }
        // Retry has three outcomes, tried in order: the charger path, a support-call dialog, or
        // closing the screen.
        retryBt.setOnClickListener {
            // The video link is VISIBLE only after showChargeFail or the lost-pairing security
            // view, since showFail and showDefaultView otherwise set it to GONE. Its visibility
            // therefore decides whether retry takes the charger reconnect path.
            if (mToPayVideo.visibility == View.VISIBLE) {
                // From showChargeFail or the lost-pairing security view, toConnectCharge decides
                // between closing and rescanning based on pinsBLEError.
                toConnectCharge()
            } else if (canDialCustomerService(this) &&
                (pinsRemoteBLEErrorCode == PinsRemoteBLEErrorCode.simulatorNotSupport || pinsRemoteBLEErrorCode == PinsRemoteBLEErrorCode.error_securityAuth || pinsRemoteBLEErrorCode == PinsRemoteBLEErrorCode.unKnownError || pinsRemoteBLEErrorCode == PinsRemoteBLEErrorCode.error_noStimulatorCache)
            ) {
                // These four codes are the ones whose views set the contact-assistant label when
                // canDialCustomerService is true, so the button text and this action agree.
                AlertDialog.showDialog(context as Activity,
                    getString(R.string.call_assistant),
                    {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call, so no call permission is needed.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // dial intent. The catch turns that into a toast.
                        try {
                            context.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            showToast(R.string.cannot_call)
                        }
                        return@showDialog true
                    }, true)
            } else {
                // Every other code closes the screen. For example, refusedConnecting and
                // netWorkError views land here even though they show a retry or rebind label.
                this.finish()
            }
            // Records the click for analytics after whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
    /**
     * Runs only when the video link is visible. The action depends on the stored BLE error, not on
     * the remote code.
     */
    private fun toConnectCharge() {
        // For the bind-mode error 0x89, and for a null error, retry just closes. showChargeFail
        // has already disconnected for 0x89.
        if (pinsBLEError == null || pinsBLEError == PinsBLECommandError.answerBackCode0x89) {
            finish()
        } else if (pinsBLEError == PinsBLEProgramError.notExternalCoil) {
            PinsBLE.shared.disconnectController()
            finish()
        } else {
            // For 0x8B, 0x8A, lost pairing or any other error, a loading dialog shows and a scan
            // looks for the currently bound device.
            showLoadingView(1, true)
            startScan((PinsBLE.shared.bindDevice))
        }
    }

    /**
     * Runs on the main thread from the retry click. Each failed precondition removes the loading
     * dialog and returns, leaving the current failure view in place.
     */
    private fun startScan(bindDevice: PinsBLEBindDevice?) {
        // With Bluetooth off, the dialog sends the user to the Bluetooth settings page.
        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            val message = getString(R.string.bluetooth_not_open)
            showPermissionDialog(message, Settings.ACTION_BLUETOOTH_SETTINGS)
            hideLoadingView()
            return
        }

        // With location services off, the dialog sends the user to the location settings page.
        if (!SystemTools.isLocationOpen(context)) {
            val message = getString(R.string.location_not_open)
            showPermissionDialog(message, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            hideLoadingView()
            return
        }

        // The connection manager's own readiness check runs last. On failure its error replaces
        // pinsBLEError and is redrawn through showChargeFail, so the next retry branches on this
        // new error.
        val result = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!result.isSuccess) {
            val error = result.error
            pinsBLEError = error
            error?.let {
                showChargeFail(it)
            }
            hideLoadingView()
            return
        }
        // Reset before each scan so a match from an earlier attempt does not suppress this scan's
        // callbacks.
        selectBindingDevide = null
        isScanning = false
        GlobalScope.launch(Dispatchers.Default) {
            // 扫描到已绑定的设备后重新绑定
            pinsBLE.scanDevices(15000) { devices: List<PinsBLEDevice>, scanning: Boolean ->
                isScanning = scanning
                // Once a device is chosen, later callbacks do nothing. This includes the final
                // callback with scanning false.
                if (selectBindingDevide != null) return@scanDevices
                // The match uses deviceId only. With no bound device, no device ever matches, so
                // the scan runs to its end and only the loading dialog is removed.
                val target = devices.firstOrNull { bindDevice != null && it.deviceId == bindDevice.deviceId }
                if (target != null) {
                    // startBindDevice blocks this callback thread for up to two seconds while the
                    // scan stops.
                    startBindDevice(target)
                } else if (!scanning) {
                    // A scan that ends with no match only removes the loading dialog. The failure
                    // view stays, and the user can tap retry again.
                    hideLoadingView()
                }
            }
        }
    }

    /**
     * Runs on the scan callback's thread, never the main thread, because it blocks. It records the
     * device and stops the scan, then polls every 200 ms for up to 2000 ms (about 10 checks) until
     * the callback reports the scan has ended. Only then does it bind the device.
     */
    internal fun startBindDevice(device: PinsBLEDevice) {
        // Set before stopping, so the final callback and any later ones return at the first-match
        // check.
        selectBindingDevide = device
        PinsBLE.shared.stopScan()
        // The 2000 ms deadline bounds the wait even if the callback never reports that scanning
        // has stopped.
        val waitTime = System.currentTimeMillis() + 2000 // 每次扫描最长等多久
        while (isScanning && System.currentTimeMillis() < waitTime) {
            SystemClock.sleep(200)
        }
        // If the loading dialog from toConnectCharge is still showing, showLoadingView does
        // nothing, so no second dialog stacks on it.
        showLoadingView(1, true)
        // The save goes through a new coroutine, which at once posts its work to the UI thread.
        GlobalScope.launch(Dispatchers.Default) {
            saveBindeDevice(device)
        }
    }

    /**
     * The parameter shadows the selectBindingDevide field. All work is posted to the UI thread, so
     * the loading dialog, the toast and finish run there.
     */
    internal fun saveBindeDevice(selectBindingDevide: PinsBLEDevice) {
        runOnUiThread {
            hideLoadingView()
            // 获取设备类型
            val type = PinsBLEDeviceType.getPinsBLEDeviceType(selectBindingDevide.name ?: "")
                ?: PinsBLEDeviceType.PINS
            // 保存绑定信息
            PinsBLE.shared.saveBindDevice(
                selectBindingDevide.deviceId ?: "", type,
                selectBindingDevide.serialString ?: "", selectBindingDevide.getDeviceOriginName() ?: ""
            )
            // stopScan runs again after saving, even though startBindDevice has already stopped
            // the scan.
            PinsBLE.shared.stopScan()
            showToast(getString(R.string.bind_success))
            // The binding is read back from storage for the log line, so the log shows what was
            // saved, not the scanned object.
            val device = PinsBLEBindDevice.binded()
            PinsBLELogUtils.share.PinsBLELogWaring(
                "绑定充电器成功,deviceType: ${device?.type?.name}, sn: ${device?.sn},deviceId: ${device?.deviceId}"
            )
            // Clearing the error before finish means a successful rebind leaves no charger error
            // on this instance.
            pinsBLEError = null
            finish()
        }
    }

    /**
     * runOnUiThread runs the block at once when called on the main thread, as it is from build and
     * startScan. So mToPayVideo is visible before the retry listener can read it.
     */
    internal fun showChargeFail(pinsBLEError: PinsBLEError) {
        runOnUiThread {
            hideLoadingView()
            // The bound device is read once. Each video listener below uses its type's
            // supportRecharge to choose between the charger video and the programmer video.
            val device = PinsBLE.shared.bindDevice
            // A visible video link is what sends the next retry to toConnectCharge.
            mToPayVideo.visibility = View.VISIBLE
            if (pinsBLEError == PinsBLECommandError.answerBackCode0x89) {
                // Disconnects for the bind-mode error. toConnectCharge then only closes the screen
                // for 0x89.
                PinsBLE.shared.disConnect(true)
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.charge_is_bind_mode, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                contentTv.text = getString(R.string.retry_open_charge, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                retryBt.text = getString(R.string.label_retry)
                // The video path is chosen when the link is tapped, from the device captured
                // above.
                mToPayVideo.setOnClickListener {
                    val videoPath =
                        if (device?.type?.supportRecharge() == true) {
                            context.getString(R.string.R803_REMOTE_CONTROL)
                        } else {
                            context.getString(R.string.C751_REMOTE_CONTROL)
                        }
                    toVideoPlayActivity(videoPath)
                }
            } else if (pinsBLEError == PinsBLEProgramError.notExternalCoil) {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.no_check_coil)
                contentTv.text = getString(R.string.connect_coil)
                retryBt.text = getString(R.string.label_retry)
                mToPayVideo.setOnClickListener {
                    val videoPath = getString(R.string.coil_use_video)
                    toVideoPlayActivity(videoPath)
                }
            } else if (pinsBLEError == PinsBLECommandError.answerBackCode0x8B) {
                PinsBLE.shared.disConnect(true)
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                // Assigned in both branches below before the click listener captures it, so the
                // listener always plays the video matching the text shown.
                var videoPath = ""
                // An empty id is passed when there is no bound device. Whether the system still
                // has a pairing for this id chooses the lost-pairing text or the status-changed
                // text below.
                val res = PinsBLEConnectionManager.instance.getPairDeviceByDeviceId(device?.deviceId ?: "")
                if (res.isSuccess) {
                    alearTv.text = getString(R.string.charge_pair_lost, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                    // The bound device's serial goes into the reset-pairing text and may be null.
                    contentTv.text = getString(R.string.reset_charge_pair, device?.sn)
                    videoPath =
                        if (device?.type?.supportRecharge() == true) {
                            context.getString(R.string.unbind_pair_video)
                        } else {
                            context.getString(R.string.unbind_programmer_pair_video)
                        }
                } else {
                    alearTv.text = getString(R.string.charge_staus_change, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                    contentTv.text = getString(R.string.solve_charge_status_charge, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                    videoPath =
                        if (device?.type?.supportRecharge() == true) {
                            context.getString(R.string.enter_mode_video)
                        } else {
                            context.getString(R.string.enter_programmer_mode_video)
                        }
                }
                retryBt.text = getString(R.string.label_retry)
                mToPayVideo.setOnClickListener {
                    toVideoPlayActivity(videoPath)
                }
            } else if (pinsBLEError == PinsBLECommandError.answerBackCode0x8A) {
                // Disconnects and asks the user to put the charger into bind mode. Retry then
                // rescans in toConnectCharge.
                PinsBLE.shared.disConnect(true)
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.charge_no_enter_bind_mode, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                contentTv.text = getString(R.string.charge_enter_bind_mode_retry, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                retryBt.text = getString(R.string.label_retry)
                mToPayVideo.setOnClickListener {
                    val videoPath =
                        if (device?.type?.supportRecharge() == true) {
                            context.getString(R.string.enter_mode_video)
                        } else {
                            context.getString(R.string.enter_programmer_mode_video)
                        }
                    toVideoPlayActivity(videoPath)
                }
            } else {
                // This fallback covers any other error, including one stored by startScan's BLE
                // check. All tasks are cancelled and the controller is disconnected.
                PinsBLE.shared.cancelAllTask()
                PinsBLE.shared.disconnectController()
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.bind_charge_fail, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                contentTv.text = getString(R.string.charge_enter_bind_mode_retry_2, BluetoothUtils.getDeviceName(this@RemoteDetectionFailNewActivity))
                retryBt.text = getString(R.string.label_retry)
                mToPayVideo.setOnClickListener {
                    val videoPath =
                        if (device?.type?.supportRecharge() == true) {
                            context.getString(R.string.enter_mode_video)
                        } else {
                            context.getString(R.string.enter_programmer_mode_video)
                        }
                    toVideoPlayActivity(videoPath)
                }
            }

            // Every branch above assigns view, so this stops attaching only when the activity is
            // finishing or destroyed.
            if (!::view.isInitialized || isFinishing || isDestroyed) return@runOnUiThread
            // The old detail layout is removed so that only one failure layout is in the
            // container.
            containerLl.removeAllViews()
            containerLl.addView(
                view,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Passes the video path from a string resource under the "path" extra.
     */
    fun toVideoPlayActivity(videoPath: String) {
        val intent = Intent(context, RemoteVideoPlayActivity::class.java)
        intent.putExtra("path", videoPath)
        startActivity(intent)
    }

    /**
     * Fills view and the headline and button texts but never touches containerLl or the video
     * link.
     */
    fun showNetFail() {
        view = LayoutInflater.from(context)
            .inflate(R.layout.remote_item_bind_fail_5, null)
        alearTv.text = getString(R.string.remote_network_abnormal)
        retryBt.text = getString(R.string.label_retry)
    }

    /**
     * Hides the video link, except for a lost pairing, so that retry does not take the charger
     * path. Layouts depend on the
     * bound device type. C701, C702 and C721 get the c702 picture and every other type gets the
     * r802 picture.
     */
    private fun showFail(errorCode: PinsRemoteBLEErrorCode?) {
        mToPayVideo.visibility = View.GONE
        // A null bound device fails every type check, so it takes each branch's last case. For
        // example, it gets the r802 picture for simulatorChanged.
        val device = pinsBLE.bindDevice
        when (errorCode) {
            // New charger or programmer types get the text-only layout. C701 and every other type
            // each get their own picture layout.
            PinsRemoteBLEErrorCode.cannotConnectPatientController -> {
                if (device?.type?.isNewChargerOrProgrammer() == true) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_fail_no_pcture, null)
                    // 实现控制器未开机/未配对的显示
                    view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.detection_charge_tip_100)
                } else if (device?.type == PinsBLEDeviceType.C701) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_bind_fail_1_701, null)

                } else {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_bind_fail_1_701_no, null)
                }
                alearTv.text = getString(R.string.error_controller_not_open)
                retryBt.text = getString(R.string.label_retry)
            }

            // The label reads rebind, but this code is not in the dial list and the video link is
            // hidden, so retry closes the screen.
            PinsRemoteBLEErrorCode.refusedConnecting -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_bind_fail_4, null)

                alearTv.text = getString(R.string.error_connect_refused)
                retryBt.text = getString(R.string.label_rebind)
            }

            // This label matches build's dial branch: contact assistant when a call is possible,
            // plain retry otherwise.
            PinsRemoteBLEErrorCode.simulatorNotSupport -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.detection_tip_102)
                alearTv.text = getString(R.string.error_pulser_not_support)
                retryBt.text = getString(if (canDialCustomerService(this)) R.string.label_contact_assistant else R.string.label_retry)
            }

            PinsRemoteBLEErrorCode.simulatorChanged -> {
                // New charger or programmer types show text naming the local device. Other types
                // show a chest picture chosen by model.
                if (device?.type?.isNewChargerOrProgrammer() == true) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_fail_no_pcture, null)
                    view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.detection_charge_tip_106, BluetoothUtils.getDeviceName(this))
                } else {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_bind_fail_8, null)
                    val image = view.findViewById<ImageView>(R.id.img)
                    if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                        image.setImageResource(R.mipmap.bind_fail_8_c702_chest)
                    } else {
                        image.setImageResource(R.mipmap.bind_fail_8_r802_chest)
                    }
                }
                alearTv.text = getString(R.string.error_pulser_changed)
                retryBt.text = getString(R.string.label_retry)
            }

            // The app-error view uses the same fixed texts for every device type.
            PinsRemoteBLEErrorCode.appError -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.solve_error_107)
                alearTv.text = getString(R.string.detection_tip_107)
                retryBt.text = getString(R.string.label_retry)
            }

            PinsRemoteBLEErrorCode.stimulatorOpenBLEError -> {
                // T902 is checked first, so a T902 never reaches the new-charger branch, even if
                // isNewChargerOrProgrammer is also true for it.
                if (device?.type == PinsBLEDeviceType.T902) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_fail_no_pcture, null)
                    view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.solve_t902_error_108)
                    alearTv.text = getString(R.string.detection_t902_error_108)
                } else if (device?.type?.isNewChargerOrProgrammer() == true) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_fail_no_pcture, null)
                    view.findViewById<TextView>(R.id.mContentTv).text = getString(R.string.detection_charge_tip_108, BluetoothUtils.getDeviceName(this))
                    alearTv.text = getString(R.string.connect_ipg_fail)
                } else {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.remote_item_bind_fail_error_108, null)
                    val image = view.findViewById<ImageView>(R.id.img)
                    if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                        image.setImageResource(R.mipmap.img_c701_ipg_connect_fail)
                    } else {
                        image.setImageResource(R.mipmap.img_802_ipg_connect_fail)
                    }
                    alearTv.text = getString(R.string.connect_ipg_fail)
                }
                retryBt.text = getString(R.string.label_retry)
            }

            // The text-only layout still has an img view. Its visibility is set explicitly per
            // device type here.
            PinsRemoteBLEErrorCode.error_unexpectedData -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                val locationView = view.findViewById<ImageView>(R.id.img)
                if (device?.type == PinsBLEDeviceType.T902) {
                    contentTv.text = getString(R.string.detection_t902_tip_113)
                    locationView.visibility = View.GONE
                } else if (device?.type?.isNewChargerOrProgrammer() == true) {
                    contentTv.text = getString(R.string.detection_charge_tip_113)
                    locationView.visibility = View.GONE
                } else {
                    contentTv.text = getString(R.string.detection_charge_tip_113)
                    locationView.visibility = View.VISIBLE
                    if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                        locationView.setImageResource(R.drawable.detection_fail_2_1_c702_chest)
                    } else {
                        locationView.setImageResource(R.drawable.detection_fail_2_1_r802_chest)
                    }
                }
                alearTv.text = getString(R.string.detection_tip_113)
                retryBt.text = getString(R.string.label_retry)
            }

            // The ipgDisConnect origin error splits lost connection into two headlines, with a
            // T902-specific one inside the first.
            PinsRemoteBLEErrorCode.error_lostConnectionDuringCommunication -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                val locationView = view.findViewById<ImageView>(R.id.img)
                retryBt.text = getString(R.string.label_retry)
                // Only T902 hides the picture without checking isNewChargerOrProgrammer. Other
                // types show it unless they are new chargers or programmers.
                if (pinsBLEError == PinsBLEProgramError.ipgDisConnect) {
                    if (device?.type == PinsBLEDeviceType.T902) {
                        contentTv.text = getString(R.string.solve_t902_error_108)
                        locationView.visibility = View.GONE
                        alearTv.text = getString(R.string.remote_error_114_2_t902)
                    } else {
                        contentTv.text = getString(R.string.detection_charge_tip_115)
                        if (device?.type?.isNewChargerOrProgrammer() == true) {
                            locationView.visibility = View.GONE
                        } else {
                            if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                                locationView.visibility = View.VISIBLE
                                locationView.setImageResource(R.drawable.detection_fail_2_1_c702_chest)
                            } else {
                                locationView.visibility = View.VISIBLE
                                locationView.setImageResource(R.drawable.detection_fail_2_1_r802_chest)
                            }
                        }
                        alearTv.text = getString(R.string.remote_error_114_2)
                    }
                } else {
                    contentTv.text = getString(R.string.detection_charge_tip_115)
                    alearTv.text = getString(R.string.remote_error_114_1)
                    if (device?.type?.isNewChargerOrProgrammer() == true) {
                        locationView.visibility = View.GONE
                    } else {
                        locationView.visibility = View.VISIBLE
                        if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                            locationView.setImageResource(R.drawable.detection_fail_2_1_c702_chest)
                        } else {
                            locationView.setImageResource(R.drawable.detection_fail_2_1_r802_chest)
                        }
                    }
                }
            }

            // CRC failure changes only the text. The img view keeps whatever visibility the layout
            // gives it.
            PinsRemoteBLEErrorCode.error_crcCheckFailed -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                if (device?.type == PinsBLEDeviceType.T902) {
                    contentTv.text = getString(R.string.detection_t902_tip_113)
                } else {
                    contentTv.text = getString(R.string.detection_charge_tip_113)
                }
                alearTv.text = getString(R.string.detection_tip_113)
                retryBt.text = getString(R.string.label_retry)
            }

            // Command timeout is handled the same way as unexpected data: the T902 text, then
            // new-charger text without a picture, then a chest picture chosen by model.
            PinsRemoteBLEErrorCode.error_commandTimeout -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                val locationView = view.findViewById<ImageView>(R.id.img)
                if (device?.type == PinsBLEDeviceType.T902) {
                    contentTv.text = getString(R.string.detection_t902_tip_113)
                    locationView.visibility = View.GONE
                } else if (device?.type?.isNewChargerOrProgrammer() == true) {
                    contentTv.text = getString(R.string.detection_charge_tip_113)
                    locationView.visibility = View.GONE
                } else {
                    contentTv.text = getString(R.string.detection_charge_tip_113)
                    locationView.visibility = View.VISIBLE
                    if (device?.type == PinsBLEDeviceType.C701 || device?.type == PinsBLEDeviceType.C702 || device?.type == PinsBLEDeviceType.C721) {
                        locationView.setImageResource(R.drawable.detection_fail_2_1_c702_chest)
                    } else {
                        locationView.setImageResource(R.drawable.detection_fail_2_1_r802_chest)
                    }
                }
                alearTv.text = getString(R.string.detection_tip_113)
                retryBt.text = getString(R.string.label_retry)
            }

            PinsRemoteBLEErrorCode.error_securityAuth -> {
                // Falls back to PINS and an empty serial when there is no IPG info.
                val ipgType = PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
                val protocol = PinsBLE.shared.ipgCommService.checkIpgSettingType
                val sn = PinsBLE.shared.ipgInfo?.serial ?: ""
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                // When the peer dropped its pairing, the video link is shown, so retry takes the
                // charger scan path instead of dialing.
                if (pinsBLEError == PinsBLEConnectionError.peerRemovedPairingInformation) {
                    // An empty serial is replaced by the type name. For example, with no IPG info
                    // this becomes PINS's name.
                    val deviceName = sn.ifEmpty { ipgType.name }
                    mToPayVideo.visibility = View.VISIBLE
                    alearTv.text = getString(R.string.ipg_pair_lost)
                    contentTv.text = getString(R.string.reset_charge_pair, deviceName)
                    val videoPath = context.getString(R.string.unbind_pair_video)
                    retryBt.text = getString(R.string.label_retry)
                    mToPayVideo.setOnClickListener {
                        toVideoPlayActivity(videoPath)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                } else {
                    // This label matches build's dial branch for error_securityAuth.
                    retryBt.text = getString(
                        if (canDialCustomerService(this)) R.string.contact_assistant
                        else R.string.label_retry
                    )
                    if (device?.type == PinsBLEDeviceType.T902) {
                        alearTv.text = getString(R.string.detection_error_t902_118)
                    } else if (ipgType.supportedBLE() && protocol != CommunnicationSettingType.PPM) {
                        alearTv.text = getString(R.string.remote_error_118)
                    } else {
                        alearTv.text = getString(R.string.detection_charge_error_118, BluetoothUtils.getDeviceName(this))
                    }
                    contentTv.text = getString(R.string.detection_tip_118)
                }
            }

            // Network failure is not in the dial list, so retry closes the screen.
            PinsRemoteBLEErrorCode.netWorkError -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.remote_network_abnormal)
                contentTv.text = getString(R.string.detection_tp_201)
                retryBt.text = getString(R.string.label_retry)
            }

            else -> {
                // Catches every remaining code, including unKnownError. It gives the same view as
                // showDefaultView, except that the video link is hidden at the top of showFail.
                view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_item_fail_no_pcture, null)
                val contentTv = view.findViewById<TextView>(R.id.mContentTv)
                alearTv.text = getString(R.string.detection_tip_unKnown)
                contentTv.text = getString(R.string.solve_error_107)
                retryBt.text = getString(
                    if (canDialCustomerService(this)) R.string.contact_assistant
                    else R.string.label_retry
                )
            }
        }

        // Every case above assigns view, so this stops attaching only when the activity is
        // finishing or destroyed.
        if (!::view.isInitialized || isFinishing || isDestroyed) return
        containerLl.removeAllViews()
        containerLl.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Used when the intent has no readable error code. Hiding the video link keeps retry out of
     * the charger path.
     */
    fun showDefaultView() {
        mToPayVideo.visibility = View.GONE
        view = LayoutInflater.from(context)
            .inflate(R.layout.remote_item_fail_no_pcture, null)
        val contentTv = view.findViewById<TextView>(R.id.mContentTv)
        alearTv.text = getString(R.string.detection_tip_unKnown)
        contentTv.text = getString(R.string.solve_error_107)
        retryBt.text = getString(
            if (canDialCustomerService(this)) R.string.contact_assistant
            else R.string.label_retry
        )
        if (!::view.isInitialized || isFinishing || isDestroyed) return
        containerLl.removeAllViews()
        containerLl.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Posted to the UI thread so it can be called from the scan callback thread. A dialog that is
     * already showing is kept, not replaced.
     */
    private fun showLoadingView(type: Int, showClose: Boolean = false) {
        runOnUiThread {
            // 如果 Activity 已经销毁，直接返回
            if (isFinishing || isDestroyed) return@runOnUiThread
            if (::dialog.isInitialized && dialog.isShowing) return@runOnUiThread
            // A new dialog replaces the old reference, which is no longer showing by this point.
            dialog = CustomRemoteProgressDialog(context)
            dialog.show()
        }
    }

    /**
     * Posted to the UI thread so the scan callback and startScan can both call it. It does nothing
     * when no dialog was ever created.
     */
    internal fun hideLoadingView() {
        runOnUiThread {
            // 如果 Activity 已经销毁，直接返回
            if (isFinishing || isDestroyed) return@runOnUiThread
            if (::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    /**
     * toSetting is an Intent action string. A null or empty action makes the OK button only close
     * the dialog.
     */
    fun showPermissionDialog(content: String, toSetting: String?) {
        AlertDialog.showDialog(context as Activity, content).setOnOkListener {
            if (!toSetting.isNullOrEmpty())
                context.startActivity(Intent(toSetting))
            true
        }
    }

}
