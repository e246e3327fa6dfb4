/*
 * Runs the device-binding screen. It scans for BLE devices whose names start with "pins" (any
 * case) or whose type is T902, lists them, and binds the one the user taps. Types that need
 * security auth go through a confirm dialog, then getProductSetting, then startBindDevice, which
 * runs patientProgrammerBind on a background coroutine; other types are saved as bound at once.
 * Bind results come back through saveBindeDevice on success or through showBindDialog /
 * showUnBindPairDialog on failure, and each of these switches to the UI thread. Shared state
 * includes mDataList, the loading dialog (while it shows, scan refreshes are skipped),
 * mCommonDialog (only one failure dialog at a time), cancelTaskFinish, and the 30-second
 * mCheckRunnable that stops each scan.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DES3
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEStateError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerBind
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.scanDevices
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stopScan
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.base.CustomRemoteProgressDialog
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.canDialCustomerService
import com.torvitor.pinscomponentremoteprogram.utils.gotoPairedDevices
import com.torvitor.pinscomponentremoteprogram.utils.toContactAssistant
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView
import com.torvitor.pinscomponentremoteprogram.view.CommonDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoteBindControllerFinalActivity : BaseNewActivity() {

    /**
     * Shared BLE entry point used here for scanning, stopping scans, reading the bound device and
     * saving it.
     */
    val pinsBLE = PinsBLE.shared

    /**
     * Created in build only after the first startScan call, so startScan and saveBindeDevice check
     * isInitialized before touching it.
     */
    lateinit var mAdapter: BluetoothListAdapter
    /**
     * Replaced by a new instance each time showLoadingView opens one; while it is showing, the
     * scan callback treats a bind as in progress and leaves the list alone.
     */
    lateinit var dialog: CustomRemoteProgressDialog
    lateinit var mHandler: Handler

    var selectBindingDevide: PinsBLEDevice? = null

    /**
     * The devices currently listed. Scan results replace it as a whole, and only when the sorted
     * "deviceId#type" keys differ from the previous result.
     */
    var mDataList = mutableListOf<PinsBLEDevice>()

    /**
     * The three panels that showView switches between; exactly one is visible at a time.
     */
    val mViewList = listOf(R.id.mBluetoothCard, R.id.mControllerCard, R.id.mList)

    /**
     * Cleared while the loading dialog's cancel coroutine keeps cancelling BLE tasks for about 2
     * s; startScan waits up to 2 s for it to become true again before scanning.
     */
    var cancelTaskFinish = true

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_controller_final_remote
    }

    /**
     * mHandler must be assigned before startScan runs, because startScan posts mCheckRunnable on
     * it.
     */
    override fun build() {
        context.hideToolbar()
        mHandler = Handler(Looper.getMainLooper())
        val titleLayout = findViewById<View>(R.id.mTitleLayout)
        titleLayout.findViewById<ChangeTextView>(R.id.mTitleTv).text = getString(R.string.bind_device)
        titleLayout.findViewById<ImageView>(R.id.mLeftImg).setOnClickListener { onBackPressed() }
        titleLayout.findViewById<ImageView>(R.id.mRightImg).visibility = View.VISIBLE
        // The right title icon restarts the scan, which also clears the list and re-arms the
        // 30-second stop timer.
        titleLayout.findViewById<ImageView>(R.id.mRightImg).setOnClickListener { startScan() }
        findViewById<ChangeTextView>(R.id.mToPayVideo).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.mToConsult).setOnClickListener {
            // When dialing is not allowed, the tap does nothing and no dialog appears.
            if (!canDialCustomerService(this)) {
                return@setOnClickListener
            }
            AlertDialog.showDialog(this, getString(R.string.call_support),
                {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in. The catch
                        // shows a toast when no activity can handle the intent.
                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")))
                    } catch (e: Exception) {
                        showToast(getString(R.string.cannot_call))
                    }

                    true
                },
                true
            )
        }
        if (!canDialCustomerService(this)) {
            findViewById<TextView>(R.id.mPhoneTV)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mPhoneTV)?.visibility = View.GONE
        }
        // Runs before mAdapter exists; startScan skips the adapter update in that case.
        startScan()
        mAdapter = BluetoothListAdapter(pinsBLE)
        findViewById<RecyclerView>(R.id.mBindRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mBindRv).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val device = mAdapter.data[position]
            // Any name containing "JoinPins" is forced to R802, whatever type the scan reported.
            var deviceType = if (device.name.contains("JoinPins")) {
                PinsBLEDeviceType.R802
            } else device.deviceType
            // A generic PINS type is refined from the trimmed name and stays PINS when the name is
            // not recognised. This matches resolveDeviceType, except that the JoinPins override
            // above is applied first.
            if (deviceType == PinsBLEDeviceType.PINS) {
                val pinsBLEDeviceType =
                PinsBLEDeviceType.getPinsBLEDeviceType(device.name.trim())
                deviceType = pinsBLEDeviceType ?: PinsBLEDeviceType.PINS
                PinsLogger.logWarn("绑定设备，选择绑定的设备类型为pins,重新确认设备型号，deviceType: ${deviceType.name}")
            }

            // Cancels the pending 30-second scan stop while the confirm dialog is open. Cancelling
            // the dialog calls startScan, which arms the timer again.
            if (deviceType.needSendSSecurityAuth()) {
                mHandler.removeCallbacks(mCheckRunnable)
                //弹窗提示用户确认是否进行“绑定充电器”操作
                CommonDialog.showDialog(
                    this,
                    getString(
                        R.string.confirm_charge_enter_bind_mode,
                        BluetoothUtils.getDeviceName(context, deviceType)
                    )
                ).run {
                    setOnOkListener {
                        // OK starts the settings request; the BLE bind itself only begins once
                        // that request completes.
                        getProductSetting(device)
                        true
                    }
                    setTitleContent(getString(R.string.label_bind_charger,
                        BluetoothUtils.getDeviceName(this@RemoteBindControllerFinalActivity.context, deviceType, true)))
                    setOkLabel(getString(R.string.confirm))
                    showCancelButton(true)
                    setOnCancelListener1 {
                        startScan()
                    }
                    setIntroduceListener {
                        // The help video depends on supportRecharge: one video for rechargeable
                        // types, another for the rest.
                        val videoText = if (deviceType.supportRecharge()) {
                            getString(R.string.enter_mode_video)
                        } else {
                            getString(R.string.enter_programmer_mode_video)
                        }
                        toVideoPlayActivity(videoText)
                    }
                }
            } else {
                // Types without security auth are stored as bound right away, with an empty serial
                // and no BLE bind exchange.
                pinsBLE.saveBindDevice(
                    device.deviceId, deviceType, "",
                    device.name
                )

                // Uses the same two preference keys as saveBindeDevice, so both bind paths leave
                // the same stored values.
                SpTools.saveProp("KEY_PROGRAMER_MAC", device.deviceId)
                SpTools.saveProp("KEY_PROGRAMER_NAME", getMacName(device.name))
            }

            // Re-submits mDataList to the adapter so its rows are rebound after the click.
            mAdapter.setList(mDataList)
        }
        findViewById<ChangeTextView>(R.id.mBindSuccess).setOnClickListener {
            // Leaving through this button needs a bound device. On success it also finishes the
            // two earlier bind screens, so the whole bind flow closes.
            if (pinsBLE.bindDevice == null) {
                showDialog(getString(R.string.select_bind_device))
                return@setOnClickListener
            }
            RemoteBindControllerVideoActivity.finishBindControllerVideoActivity()
            RemoteBindControllerActivity0.finishBindControllerActivity0()
            finish()
        }
    }

    /**
     * Returns the model label for the first substring that matches, checked in the order listed,
     * so the order matters. For example, "pins-C732-01" gives "C701/C732" and "pins-R802" gives
     * "R802"; a name that matches nothing comes back unchanged. A null name throws at the `!!` on
     * the next line.
     */
    private fun getMacName(name: String?): String {
        name!!
        return when {
            name.contains("C701") || name.contains("C732") -> "C701/C732"
            name.contains("R801") -> "R801"
            name.contains("R802") -> "R802"
            name.contains("C702") -> "C702"
            name.contains("R811") -> "R811"
            name.contains("C733") -> "C733"
            name.contains("C721") -> "C721"
            name.contains("R821") -> "R821"
            name.contains("M101") -> "M101"
            name.contains("M102") -> "M102"
            name.contains("R831") -> "R831"
            name.contains("R803") -> "R803"
            else -> name
        }
    }

    /**
     * 获取产品设置开关，完成后开始绑定设备
     */
    @SuppressLint("CheckResult")
    fun getProductSetting(device: PinsBLEDevice) {
        // Opens the loading dialog before the request. The scan callback sees it and stops
        // refreshing the list for the whole bind flow.
        showLoadingView(1, true)
        val getApiServe =
            RemoteRetrofitTools.createApi(RemotePinsDevApiService.baseUrl(), RemotePinsDevApiService::class.java)
        val request = getApiServe.getAllByRelatedSn(emptyMap())
        Ant.flyForWholeResponse(request, object : Callback<HttpResponse<String>>() {
            override fun onSuccess(response: HttpResponse<String>?) {
                // On success the payload is DES3-decoded, applied to the communication settings,
                // and stored under KEY_PRODUCT_SETTING.
                if (response?.success == true) {
                    val data =  DES3.decode(response.data)
                    PinsLogger.logWarn("获取IPG配置成功（新组件使用）:$data")
                    checkCommunnicationSetting.instance.updateIpgSetting(data, false)
                    SpTools.saveProp("KEY_PRODUCT_SETTING",data)
                } else {
                    PinsLogger.logWarn("获取IPG配置失败:url:pins-soft-api/v1/s50x/getAll/v2\n 入参：{}，返参:${JsonTools.toString(response)}")
                }
            }

            override fun onAppError(response: HttpResponse<HttpResponse<String>>?): Boolean {
                PinsLogger.logWarn("获取IPG配置失败:url:pins-soft-api/v1/s50x/getAll/v2\n 入参：{}，返参:${response?.message}")
                return super.onAppError(response)
            }

            override fun onError(throwable: Throwable?): Boolean {
                PinsLogger.logWarn("获取IPG配置失败:url:pins-soft-api/v1/s50x/getAll\n 入参：{}，返参:${throwable?.message}")
                return super.onError(throwable)
            }

            // Binding starts here, not in onSuccess. The setting is re-read from storage, so a
            // failed request falls back to the last saved value, or to an empty string if none was
            // ever saved.
            override fun onComplete() {
                super.onComplete()
                val productAllSetting = SpTools.getString("KEY_PRODUCT_SETTING")
                checkCommunnicationSetting.instance.updateIpgSetting(productAllSetting?:"", false)
                startBindDevice(device)
            }
        })
    }

    /**
     * 设备绑定-充电器、程控仪
     */
    private fun startBindDevice(device: PinsBLEDevice) {
        // If the dialog from getProductSetting is still showing, showLoadingView returns early and
        // no second dialog opens.
        showLoadingView(1, true)
        // The bind call runs off the main thread. Each result handler below switches back to the
        // UI thread on its own.
        GlobalScope.launch(kotlinx.coroutines.Dispatchers.Default) {
            val result = PinsBLE.shared.patientProgrammerBind(
                setOf(PinsBLEConnectOption.BIND_DEVICE_SECURITY),
                device,
                10000
            )
            if (result.isSuccess) {
                saveBindeDevice(device)
            } else {
                // Answer code 0x8A shows the enter-bind-mode message and 0x8B shows the unpair
                // guidance; every other error shows the generic wait message. All three end the
                // loading dialog.
                when (result.error) {
                    PinsBLECommandError.answerBackCode0x8A -> showBindDialog(
                        device.deviceType,
                        getString(
                            R.string.enter_bind_mode,
                            BluetoothUtils.getDeviceName(this@RemoteBindControllerFinalActivity, device.deviceType)
                        )
                    )
                    PinsBLECommandError.answerBackCode0x8B -> showUnBindPairDialog(device)
                    else -> {
                        showBindDialog(
                            device.deviceType,
                            getString(
                                R.string.wait_room_tip_bind_100,
                                BluetoothUtils.getDeviceName(this@RemoteBindControllerFinalActivity, device.deviceType)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Called from the bind coroutine, so all work is posted to the UI thread. The type is
     * re-derived from the name alone, so the JoinPins override used on item click does not apply
     * here; null id, serial or original name are saved as "".
     */
    fun saveBindeDevice(selectBindingDevide: PinsBLEDevice) {
        runOnUiThread {
            val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(selectBindingDevide.name ?: "")
                ?: PinsBLEDeviceType.PINS
            PinsBLE.shared.saveBindDevice(
                selectBindingDevide.deviceId
                    ?: "",
                deviceType,
                selectBindingDevide.serialString ?: "", selectBindingDevide.getDeviceOriginName()
                    ?: ""
            )

            SpTools.saveProp("KEY_PROGRAMER_MAC", selectBindingDevide.deviceId)
            SpTools.saveProp("KEY_PROGRAMER_NAME", getMacName(selectBindingDevide.name))

            // After a successful bind the scan is stopped so the list no longer changes.
            pinsBLE.stopScan()
            // Reads the stored bound record back, only so it can be logged.
            val device = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice.binded()
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    "绑定充电器成功,deviceType: ${device?.type?.name}, sn: ${device?.sn},deviceId: ${device?.deviceId}"
                )
            // Storage and the scan stop above still happen when the page is closing; only the UI
            // refresh below is skipped.
            if (isFinishing || isDestroyed) {
                PinsBLELogUtils.share
                    .PinsBLELogWaring("绑定充电器成功，页面已销毁，跳过界面刷新")
                return@runOnUiThread
            }
            // Closing the loading dialog lets later scan callbacks refresh the list again.
            hideLoadingView()
            showToast(getString(R.string.bind_success))

            if (this@RemoteBindControllerFinalActivity::mAdapter.isInitialized) {
                mAdapter.setList(mDataList)
            }
        }
    }

    /**
     * Keeps at most one progress dialog: if one is already showing, nothing changes; otherwise a
     * new dialog is created and shown.
     */
    private fun showLoadingView(type: Int, showClose: Boolean = false) {
        runOnUiThread {

            if (this::dialog.isInitialized && dialog.isShowing) return@runOnUiThread

            dialog = CustomRemoteProgressDialog(context)
            dialog.show()
            // Cancelling starts a coroutine that calls cancelAllTask every 100 ms for 2 s (about
            // 20 calls). cancelTaskFinish stays false until it ends, and startScan waits on that
            // flag.
            dialog.setCancelListener {
                GlobalScope.launch {
                    cancelTaskFinish = false
                    val endTime = System.currentTimeMillis() + 2000
                    while (System.currentTimeMillis() < endTime) {
                        PinsBLE.shared.cancelAllTask()
                        SystemClock.sleep(100)
                    }
                    cancelTaskFinish = true
                }
            }
        }
    }

    /**
     * Dismisses only a dialog that is both created and showing, so calling it twice or before any
     * dialog exists does nothing.
     */
    private fun hideLoadingView() {
        runOnUiThread {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.dismissSafely()
            }
        }
    }

    fun startScan() {
        // The checks run in order: Bluetooth on, then location on, then the library's BLE check.
        // The first failure shows a dialog and returns without scanning or arming the stop timer.
        if (!isBluetoothEnabled(context)) {
            showPermissionDialog(getString(R.string.bluetooth_not_open), Settings.ACTION_BLUETOOTH_SETTINGS)
            return
        }
        if (!SystemTools.isLocationOpen(context)) {
            showPermissionDialog(getString(R.string.location_not_open), Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            return
        }
        val ret = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!ret.isSuccess) {
            ret.error?.let { showError(it) }
            return
        }
        // Resets the page to its searching state and empties the list before new results arrive.
        findViewById<TextView>(R.id.mSeachTv).text = getString(R.string.search_bluetooth)
        findViewById<ProgressBar>(R.id.typeProgressBar).visibility = View.VISIBLE
        showView(R.id.mList)
        mDataList.clear()

        if (this@RemoteBindControllerFinalActivity::mAdapter.isInitialized) {
            mAdapter.setList(mDataList)
        }

        // 等待取消任务结束，最多等待2秒
        val endTime = System.currentTimeMillis() + 2000
        // Polls every 200 ms on the calling thread, which is the UI thread when called from build
        // or a click.
        while (!cancelTaskFinish && System.currentTimeMillis() < endTime) {
            SystemClock.sleep(200)
        }
        // scanDevices gets 0 as its first argument. Its callback filters each device list and
        // hands any UI changes to the UI thread.
        GlobalScope.launch(Dispatchers.Default) {
            pinsBLE.scanDevices(0) { deviceList, ret ->

                val filterList = deviceList.filter {
                    var ret = false
                    if (it.name.startsWith(
                            "pins"
                        , true) || it.deviceType == PinsBLEDeviceType.T902) {
                        ret = true;
                        PinsBLELogUtils.share.PinsBLELog(null, "绑定页扫描到设备: ${it.name},deviceType: ${it.deviceType}")
                    }
                    ret
                }.toList();
                // Results that arrive after the page is closing are dropped.
                if (isFinishing || isDestroyed) {
                    return@scanDevices
                }
                // The list is updated when the callback reports ret or finds at least one match;
                // an empty list with ret false goes to searchTimeOut instead.
                if (ret || filterList.isNotEmpty()) {
                    runOnUiThread {
                        if (this@RemoteBindControllerFinalActivity::dialog.isInitialized && dialog.isShowing) {    //正在绑定充电器
                            PinsBLELogUtils.share.PinsBLELog(null, "当前正在绑定充电器,不进行扫描列表刷新操作")
                            return@runOnUiThread
                        }

                        // Compares sorted "deviceId#type" keys, so order alone never forces a
                        // redraw. For example, [A#R801, B#PINS] and [B#PINS, A#R801] count as
                        // equal.
                        val oldList = mDataList.map { "${it.deviceId}#${it.resolveDeviceType().name}" }
                            .toList().sorted()
                        val newList = filterList.map { "${it.deviceId}#${it.resolveDeviceType().name}" }
                            .toList().sorted()
                        if (oldList == newList) { //如果两次列表数据一样，不刷新
                            return@runOnUiThread
                        }
                        mDataList.clear()
                        mDataList.addAll(filterList)
                        // Passes a copy so the adapter does not hold the same list object as
                        // mDataList.
                        mAdapter.setList(ArrayList(mDataList))
                        findViewById<ProgressBar>(R.id.typeProgressBar).visibility = View.VISIBLE
                        showView(R.id.mList)
                        findViewById<TextView>(R.id.mSeachTv).text =
                            String.format(
                                getString(R.string.bind_device_search_result),
                                mDataList.size
                            )
                    }
                } else {
                    searchTimeOut()
                }
            }
        }

        // Removing before posting leaves exactly one pending stop, 30 s after the latest scan
        // start.
        mHandler.removeCallbacks(mCheckRunnable)
        mHandler.postDelayed(mCheckRunnable, 30000)
    }

    /**
     * Refines a generic PINS type from the trimmed name and falls back to PINS when the name is
     * unknown; any other type is returned unchanged.
     */
    fun PinsBLEDevice.resolveDeviceType(): PinsBLEDeviceType {
        return if (this.deviceType == PinsBLEDeviceType.PINS) {
            PinsBLEDeviceType.getPinsBLEDeviceType(this.name.trim()) ?: PinsBLEDeviceType.PINS
        } else {
            this.deviceType
        }
    }

    fun isBluetoothEnabled(activity: Activity): Boolean {
        return (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.isEnabled
    }

    /**
     * Chooses what to show when a scan produced no matching devices. If devices are already
     * listed, the list and progress bar stay visible.
     */
    fun searchTimeOut() {
        runOnUiThread {
            if (isFinishing || isDestroyed) {
                return@runOnUiThread
            }
            if (mDataList.isEmpty()) {
                findViewById<ProgressBar>(R.id.typeProgressBar).visibility = View.GONE
                //如果搜索不到连接状态的设备，页面就显示没有找到蓝牙，请尝试其他方式，否则就是显示开启蓝牙
                val devices = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getConnectedDevices(BluetoothProfile.GATT)
                var noConnect = true
                devices.forEach {
                    // Connected devices without a name are skipped.
                    val name = it.name ?: return@forEach
                    if (name.startsWith("pins", ignoreCase = true)) {
                        noConnect = false
                        PinsLogger.logWarn(getString(R.string.blutooth_occupied))
                    }
                }
                if (noConnect) {
                    showView(R.id.mControllerCard)
                } else {
                    showView(R.id.mBluetoothCard)
                }
            } else {
                findViewById<ProgressBar>(R.id.typeProgressBar).visibility = View.VISIBLE
                showView(R.id.mList)
            }
        }

    }

    /**
     * Each visibility change is posted to the UI thread, so this can be called from the scan
     * coroutine; the id passed is shown and the other two panels are hidden.
     */
    fun showView(viewId: Int) {
        mViewList.forEach {
            runOnUiThread {
                findViewById<View>(it)?.visibility = if (it == viewId) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Runs 30 s after the latest startScan unless it has been removed: it stops the scan if the
     * page is still alive.
     */
    private val mCheckRunnable = Runnable {
        if (isActivityAlive().not()) {
            return@Runnable
        }
        findViewById<ProgressBar>(R.id.typeProgressBar).visibility = View.VISIBLE
        pinsBLE.stopScan()
    }

    // 判断 Activity 是否有效
    private fun isActivityAlive(): Boolean {
        return !isFinishing && !isDestroyed//判断 Activity 是否已经被销毁
    }


    /**
     * Stops the scan, drops the pending mCheckRunnable, closes both dialogs and removes the
     * device-found listener. Any exception during this cleanup is caught and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            pinsBLE.stopScan()
            mHandler.removeCallbacksAndMessages(null)
            if (this::dialog.isInitialized) {
                dialog.dismissSafely()
            }
            PinsBLEConnectionManager.instance
                .offBluetoothDeviceFound()
            mCommonDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            mCommonDialog = null
        } catch (e: Exception) {
        }
    }


    /**
     * The failure dialog currently shown by showBindDialog or showUnBindPairDialog; both builders
     * check it so dialogs never stack.
     */
    private var mCommonDialog: CommonDialog? = null

    /**
     * Called from the bind coroutine on failure. Its OK button restarts the scan, so the user can
     * retry after putting the device into bind mode.
     */
    fun showBindDialog(deviceType: PinsBLEDeviceType, bindMsg: String) {
        runOnUiThread {
            // 1. 页面生命周期检查: 如果 Activity 已销毁，忽略本次弹窗
            if (!isActivityAlive()) {
                PinsBLELogUtils.share.PinsBLELogWaring("绑定失败弹窗：页面已销毁，忽略本次弹窗")
                return@runOnUiThread
            }

            // 2. 隐藏当前加载窗口
            hideLoadingView()

            // 3. 弹窗重复性检查: 如果当前已有弹窗显示，忽略本次弹窗
            if (mCommonDialog != null && mCommonDialog!!.isShowing) {
                PinsBLELogUtils.share.PinsBLELogWaring("绑定失败弹窗：已有弹窗在显示，忽略本次弹窗")
                return@runOnUiThread
            }

            // 4. 弹出弹窗
            mCommonDialog = CommonDialog.showDialog(context as Activity, bindMsg, {
                startScan()
                true
            }, false)

            mCommonDialog!!.setTitleContent(getString(R.string.bind_fail_warning_title))
            mCommonDialog!!.setOkLabel(getString(R.string.confirm))
            mCommonDialog!!.setOkTextextColor(Color.parseColor("#FF313233"))
            mCommonDialog!!.setIntroduceListener {
                val videoText = if (deviceType.supportRecharge()) {
                    getString(R.string.enter_mode_video)
                } else {
                    getString(R.string.enter_programmer_mode_video)
                }
                toVideoPlayActivity(videoText)
            }
        }
    }

    /**
     * Shown for answer code 0x8B. The message includes the device name and serial, and OK opens
     * the paired-device settings via gotoPairedDevices.
     */
    fun showUnBindPairDialog(device: PinsBLEDevice) {
        runOnUiThread {
            // 1. 页面生命周期检查: 如果 Activity 已销毁，忽略本次弹窗
            if (!isActivityAlive()) {
                PinsBLELogUtils.share.PinsBLELogWaring("解绑提示弹窗：页面已销毁，忽略本次弹窗")
                return@runOnUiThread
            }

            // 2. 隐藏当前加载窗口
            hideLoadingView()

            // 3. 弹窗重复性检查: 如果当前已有弹窗显示，忽略本次弹窗
            if (mCommonDialog != null && mCommonDialog!!.isShowing) {
                PinsBLELogUtils.share.PinsBLELogWaring("解绑提示弹窗：已有弹窗在显示，忽略本次弹窗")
                return@runOnUiThread
            }

            // 4. 弹出弹窗
            mCommonDialog = CommonDialog.showDialog(
                context as Activity,
                getString(
                    R.string.reset_blue_pair,
                    BluetoothUtils.getDeviceName(this@RemoteBindControllerFinalActivity, device.deviceType), device.serialString
                ),
                { gotoPairedDevices(context)
                    true },
                true)

            mCommonDialog!!.setTitleContent(getString(R.string.bind_fail_warning_title))
            mCommonDialog!!.setOkTextextColor(Color.parseColor("#FF313233"))
            mCommonDialog!!.setOkLabel(getString(R.string.confirm))
            // The cancel button becomes "contact assistant" only when dialing is allowed;
            // otherwise it is hidden.
            if (canDialCustomerService(this@RemoteBindControllerFinalActivity)) {
                mCommonDialog!!.setCancelBtnLabel(getString(R.string.label_contact_assistant))
                mCommonDialog!!.setOnCancelListener1 { toContactAssistant(context) }
            } else {
                mCommonDialog!!.showCancelButton(false)
            }
            mCommonDialog!!.setIntroduceListener {
                // The help video depends on supportRecharge, as in showBindDialog, but uses the
                // unpair videos.
                val videoText = if (device.deviceType.supportRecharge()) {
                    getString(R.string.unbind_pair_video)
                } else {
                    getString(R.string.unbind_programmer_pair_video)
                }
                toVideoPlayActivity(videoText)
            }
        }
    }

    /**
     * Matches by identity against known state errors and shows a message for each; any other error
     * shows nothing.
     */
    private fun showError(error: PinsBLEError) {
        if (error === PinsBLEStateError.noScanPermission) {
            showDialog(getString(R.string.scan_not_permission))
        } else if (error === PinsBLEStateError.noConnectPermission) {
            showDialog(getString(R.string.connect_not_permission))
        } else if (error === PinsBLEStateError.noCoarseLocationPermission || error === PinsBLEStateError.noFineLocationPermission) {
            showDialog(getString(R.string.location_not_permission))
        } else if (error === PinsBLEStateError.bleUnsupported) {
            showDialog(getString(R.string.not_support_blutooth))
        } else if (error === PinsBLEStateError.blePoweredOff) {
            showDialog(getString(R.string.blutooth_switch_not_open))
        }
    }

    /**
     * OK opens the given settings action when it is non-empty; otherwise the dialog just closes.
     */
    fun showPermissionDialog(content: String, toSetting: String?) {
        val dialog = AlertDialog.showDialog(context as Activity, content)
        dialog.setOnOkListener {
            if (!toSetting.isNullOrEmpty()) {
                context.startActivity(Intent(toSetting))
            }
            true
        }
    }

    fun showDialog(content: String) {
        AlertDialog.showDialog(context as Activity, content)
    }
    fun toVideoPlayActivity(videoPath: String) {
        Intent(context, RemoteVideoPlayActivity::class.java).apply {
            // The player receives the video under the "path" extra.
            putExtra("path", videoPath)
            startActivity(this)
        }
    }

    /**
     * Back never closes the page directly. After confirmation it finishes the two earlier bind
     * screens too, the same way the mBindSuccess button does.
     */
    override fun onBackPressed() {
        CommonDialog.showDialog(
            context as Activity,
            getString(R.string.tip_exit_bind_controller)
        ).run {
            setOnOkListener {
                RemoteBindControllerVideoActivity.finishBindControllerVideoActivity()
                RemoteBindControllerActivity0.finishBindControllerActivity0()
                finish()
                true
            }
            showCancelButton(true)
        }
    }
}
