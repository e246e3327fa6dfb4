/*
 * Scans for Bluetooth LE devices that advertise one of four known service UUIDs and lets the user
 * pick one as the controller to bind. build() wires the UI, fills uuids and the list adapter, and
 * then calls startScan(). startScan() checks Bluetooth, location and permissions before
 * startBluetoothScan() clears both device lists, starts the scan and schedules a check 30 seconds
 * later. The scan callback fills mDataList with devices named "pins…" and logs other named matches
 * in mDataListAll. Tapping a row saves that device to preferences and to PinsBLE. Both lists are
 * posted to the log store when the screen pauses or goes back.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.brasavel.bluetooth.BluetoothService
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.utils.dpToPx
import com.torvitor.common.view.AlertDialog
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.support.bluetooth.pojo.BluetoothDeviceInfo
import android.bluetooth.le.ScanRecord
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider

class BindOldControllerFinalActivity : BaseActivity() {
    var mBluetoothListAdapter: BluetoothListAdapter? = null
    /**
     * Devices shown in the list. Only names starting with "pins" are added, each address once, and
     * the list is emptied at every scan start.
     */
    var mDataList: MutableList<BluetoothDeviceInfo> = ArrayList()
    /**
     * Named devices with a matching service UUID but without the "pins" prefix, deduplicated by
     * address; they are used only for logging.
     */
    val mDataListAll: MutableList<BluetoothDeviceInfo> = ArrayList()
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Address of the chosen device, preloaded from preferences in build(). While it is empty, the
     * finish button refuses to close the flow.
     */
    var addressMac: String = ""
    /**
     * Service UUIDs a device must advertise to be considered; build() fills it before the first
     * scan.
     */
    var uuids: MutableList<ParcelUuid> = ArrayList()
    /**
     * Bound to the main looper, so mCheckRunnable touches views on the UI thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())


    /**
     * The three panels that showView() switches between, keeping exactly one of them visible.
     */
    val mViewList = listOf(R.id.mSearchLayout, R.id.mControllerCard, R.id.mList)


    val leScanCallback =
        BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
            val record = ScanRecord.parseFromBytes(scanRecord)
            // Advertisements without a service UUID list are dropped at once.
            val serviceUuids = record.serviceUuids ?: return@LeScanCallback

            // An address already listed is never appended again. Its entry is replaced only when
            // the name differs, for example when a later packet carries the name; either way the
            // callback returns here.
            for (deviceInfo in mDataList) {
                if (deviceInfo.device.address == device.address) {
                    if (deviceInfo.device.name != device.name) {
                        val index = mDataList.indexOf(deviceInfo)
                        mDataList[index] = BluetoothDeviceInfo(
                            device,
                            record, rssi
                        )
                        mBluetoothListAdapter?.setList(mDataList)
                    }
                    return@LeScanCallback
                }
            }

            // Only the first advertised UUID found in uuids is acted on; the break below stops
            // after one pass, so one callback adds at most one entry.
            for (parcelUuid in serviceUuids) {
                if (!uuids.contains(parcelUuid)) continue

                val deviceName = device?.name

                // A device with a null or empty name enters neither list, but the list is still
                // re-sorted and redrawn.
                if (!deviceName.isNullOrEmpty()) {
                    // The prefix check ignores case, so both "PINS-R801" and "pins_c702" are
                    // accepted.
                    if (device?.name?.startsWith("pins", true) == true) {
                        mDataList.add(BluetoothDeviceInfo(device, record, rssi))
                    } else {
                        for (deviceInfo in mDataListAll) {
                            if (deviceInfo.device.address == device.address) {
                                return@LeScanCallback
                            }
                        }
                        mDataListAll.add(BluetoothDeviceInfo(device, record, rssi))
                        LogUtils.log("过滤掉的：${JsonTools.toString(mDataListAll)}")
                    }
                }
                // Sorts by the natural ordering of BluetoothDeviceInfo.
                mDataList.sort()

                // Views change only on the UI thread; the header text shows the current count of
                // listed devices.
                runOnUiThread {
                    showView(R.id.mList)
                    mBluetoothListAdapter?.setList(mDataList)
                    findViewById<TextView>(R.id.mSeachTv).text = String.format(
                        getString(R.string.bind_device_search_result), mDataList.size
                    )
                }
                break
            }

        }



    /**
     * Runs 30 seconds after a scan starts. With results, it shows the list. With none, any
     * GATT-connected device named "pins…" sends it to the search layout; otherwise it shows the
     * controller card.
     */
    private val mCheckRunnable = Runnable {

        if (mDataList.isEmpty()) {
            //提示用户可能controller被连接。让用户重新打开controller，
            val manager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            var isCanUse =
                true//判断app中是否其他连接，防止扫不到连接后的ControllerView。扫不到其他Controller一定是蓝牙被占用了
            val devices = manager.getConnectedDevices(BluetoothProfile.GATT)
            for (device in devices) {
                if (device.name?.startsWith("pins", true) == true) {
                    isCanUse = false
                    LogUtils.log("蓝牙被占用")
                }
            }

            if (isCanUse) {//找不到可用的Pins发射器
                showView(R.id.mControllerCard)
            } else {
                showView(R.id.mSearchLayout)
            }

        } else {
            showView(R.id.mList)
        }
    }


    /**
     * Each visibility change is posted through runOnUiThread, so this may be called from the scan
     * callback or the handler.
     */
    private fun showView(showViewId: Int) {
        mViewList.forEach { viewId ->
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == showViewId) View.VISIBLE else View.GONE
            }
        }
    }


    override fun build() {
        hideToolbar()
        // A previously saved address counts as a selection, so the finish button works without a
        // new tap.
        if (SpTools.getString("KEY_PROGRAMER_MAC") != null) {
            addressMac = SpTools.getString("KEY_PROGRAMER_MAC")
        }
        val title_layout = findViewById<View>(R.id.mTitleLayout)
        title_layout.findViewById<RelativeLayout>(R.id.mBackRv)
            .setOnClickListener {
                onBackPressed()
            }
        title_layout.findViewById<ImageView>(R.id.mRightImg).visibility =
            View.VISIBLE
        title_layout.findViewById<ImageView>(R.id.mRightImg).setOnClickListener {
            startScan()
        }
        findViewById<TextView>(R.id.mToPayVideo)
            .setOnClickListener {
                onBackPressed()
            }
        findViewById<TextView>(R.id.mBindSuccess)
            .setOnClickListener {
                // Needs either a saved address or one chosen from the list in this session.
                if (addressMac.isEmpty()) {
                    showAlert("请先选择要绑定的设备")
                    return@setOnClickListener
                }
                // Closes the earlier screens of the bind flow and then this one.
                BindOldControllerVideoActivity.finishBindControllerVideoActivity()
                BindOldControllerActivity0.finishBindControllerActivity0()
                finish()
            }
        //联系技术支持
        findViewById<TextView>(R.id.mToConsult)
            .setOnClickListener {
                //弹窗跳转到拨号界面
                AlertDialog.showDialog(
                    this,
                    "是否拨打电话联系技术支持？",
                    {
                        val serviceUri = "12345678901"
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$serviceUri"))
                        try {
                            context?.startActivity(intent)
                        } catch (e: Exception) {
                            UiUtils.showToast(context, "无法拨打电话")
                        }
                        true
                    }, true
                )
            }
        // The four accepted service UUIDs must be in place before startScan() below, or the
        // callback would match nothing.
        uuids.add(ParcelUuid(BluetoothService.m_serviceUUID))
        uuids.add(ParcelUuid(BluetoothService.m_serviceUUID2))
        uuids.add(ParcelUuid(BluetoothService.m_serviceUUID3))
        uuids.add(ParcelUuid(BluetoothService.mR803ServiceUUID))

        val manager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = manager.adapter
        findViewById<RecyclerView>(R.id.mBindRv).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mBindRv).addItemDecoration(
            RecycleViewDivider(
                context,
                6.dpToPx()
            )
        )
        mBluetoothListAdapter = BluetoothListAdapter(context!!)
        findViewById<RecyclerView>(R.id.mBindRv).adapter = mBluetoothListAdapter
        // Tapping a row persists that device through saveItem().
        mBluetoothListAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as BluetoothDeviceInfo
            saveItem(data)
        }


        startScan()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
        // Each pause posts both lists to the log store.
        upLoadData()

    }

    private fun upLoadData() {
        postLog("扫描过滤掉的数据:" + JsonTools.toString(mDataListAll))
        postLog("扫描过滤后的数据" + JsonTools.toString(mDataList))
    }


    /**
     * On Android 12 and later, scanning needs location turned on plus BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT. Earlier versions need location turned on plus coarse and fine location
     * permission. Any failed check opens the dialog that returns to the first step.
     */
    private fun startScan() {
        if (!BluetoothUtils.isBluetoothEnabled(this)) {//蓝牙没有打开
            toRemoteMain("手机权限未打开，请返回重新绑定")
        } else {
            if (isAndroid12()) {
                //检查是否有蓝牙和地理位置权限
                if (!SystemTools.isLocationOpen(context)) {
                    //地理位置未开启
                    toRemoteMain("手机权限未打开，请返回重新绑定")
                } else if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    //地理位置开启，但是权限没有提交
                    toRemoteMain("手机权限未打开，请返回重新绑定")
                } else {
                    //地理位置开启，并权限也提交了
                    startBluetoothScan()
                }

            } else {
                if (!SystemTools.isLocationOpen(context)) {
                    //地理位置未开启
                    toRemoteMain("手机权限未打开，请返回重新绑定")
                } else if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    //地理位置开启，但是权限没有提交
                    toRemoteMain("手机权限未打开，请返回重新绑定")
                } else {
                    //地理位置开启，并权限也提交了
                    startBluetoothScan()
                }
            }
        }
    }

    fun startBluetoothScan() {
        // Both lists start empty so a rescan, for example from the title-bar icon, does not keep
        // old results.
        mDataList.clear()
        mDataListAll.clear()
        bluetoothAdapter!!.startLeScan(leScanCallback)
        showView(R.id.mList)
        mBluetoothListAdapter?.setList(mDataList)


        //30秒后检查扫描结果
        try {
            // Drops any pending check, so only the newest scan's 30-second timer fires; a rescan
            // restarts the countdown.
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            //ignore
        }
        // 30 * 1000L = 30000 ms before mCheckRunnable decides which panel to show.
        mHandler.postDelayed(mCheckRunnable, 30 * 1000L)
        findViewById<TextView>(R.id.mSeachTv).text = "正在搜索可用的蓝牙设备..."
    }

    override fun onBackPressed() {
        super.onBackPressed()
        upLoadData()
        finish()
    }

    /**
     * Every event is stored at DEBUG level with the scan prefix and the "V4RemoteProgram"
     * category.
     */
    private fun postLog(event: String) {
        LogStorePrinter.getInstance()
            .putEvent(
                "扫描蓝牙设备-$event", Log.DEBUG,
                "V4RemoteProgram"
            )
    }

    /**
     * The OK button ("好的") reopens BindOldControllerActivity0 and closes the video screen and this
     * one; the lambda returns true.
     */
    private fun toRemoteMain(content: String) {
        AlertDialog.showDialog(
            context as Activity?,
            content,
            {
                //回到BindOldControllerActivity0页面
                ComponentUtils.openActivity(context, BindOldControllerActivity0::class.java)
                BindOldControllerVideoActivity.finishBindControllerVideoActivity()
                finish()
                true
            },
            false
        ).setOkLabel("好的")
    }


    /**
     * Persists the tapped device: its address, a display name and a device type, and registers it
     * with PinsBLE with an empty string as the third argument.
     */
    private fun saveItem(data: BluetoothDeviceInfo) {
        addressMac = data.device.address
        SpTools.saveProp("KEY_PROGRAMER_MAC", addressMac)
        // An empty name is stored as "PINS"; otherwise the name goes through getMacName().
        if (data.name.isNullOrEmpty()) {
            SpTools.saveProp("KEY_PROGRAMER_NAME", "PINS")
        } else {
            SpTools.saveProp("KEY_PROGRAMER_NAME", getMacName(data.name))
        }
        val manufacturerName = data.name
        //根据设备名匹配设备类型，匹配不到时默认为PINS
        val deviceType: PinsBLEDeviceType =
            PinsBLEDeviceType.fuzzyGetPinsBLEDeviceType(manufacturerName)
                ?: PinsBLEDeviceType.PINS
        // The device type comes from a fuzzy match on the name and falls back to PINS when nothing
        // matches.
        PinsBLE.shared.saveBindDevice(addressMac, deviceType, "", data.name)
        mBluetoothListAdapter?.setList(mDataList)
    }


    /**
     * The first match in this order wins, so "PINS_C732_01" gives "C701/C732", and a name holding
     * both "R801" and "R803" gives "R801". A name with none of these model codes is returned
     * unchanged.
     */
    private fun getMacName(macName: String): String {
        //根据设备名中包含的型号返回对应名称
        return if (macName.contains("C701") || macName.contains("C732"))
            "C701/C732"
        else if (macName.contains("R801"))
            "R801"
        else if (macName.contains("R802"))
            "R802"
        else if (macName.contains("C702"))
            "C702"
        else if (macName.contains("R811"))
            "R811"
        else if (macName.contains("C733"))
            "C733"
        else if (macName.contains("C721"))
            "C721"
        else if (macName.contains("R821"))
            "R821"
        else if (macName.contains("M101"))
            "M101"
        else if (macName.contains("M102"))
            "M102"
        else if (macName.contains("R831"))
            "R831"
        else if (macName.contains("R803"))
            "R803"
        else
            macName
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_bind_old_controller_final
    }

    /**
     * Stops the LE scan and cancels the pending 30-second check; exceptions from either call are
     * swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            bluetoothAdapter?.stopLeScan(leScanCallback)
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            //ignore
        }
    }

    private fun showDialog(content: String) {
        val dialog = AlertDialog.showDialog(
            context as Activity?,
            content
        )
        dialog.setOkLabel("知道了")
        dialog.showCancelButton(false)
    }


}
