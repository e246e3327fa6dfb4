/*
 * Scans for nearby Bluetooth LE devices, lists the ones that advertise one of three known service
 * UUIDs, and lets the user pick one as the target for UpdateCheckActivity. onResume checks the
 * location permission and then calls startScan. startScan checks Bluetooth, shows the search view,
 * starts a legacy LE scan and posts mCheckRunnable to run 20 seconds later. The scan callback adds
 * matching devices to mDeviceList and refreshes the adapter and header. mCheckRunnable stops the
 * scan and shows the error panel if nothing was found, and both retry buttons clear the list and
 * start over.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.ParcelUuid
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.brasavel.bluetooth.BluetoothService
import android.bluetooth.le.ScanRecord
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.UiUtils

class UpdateSearchActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_search
    }

    /**
     * Assigned in initList, which runs inside build; the scan callback and the retry handlers call
     * setList on it, so it must exist before any scan starts.
     */
    lateinit var mAdapter: UpdateDeviceAdapter
    lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * The timeout runnable is posted here, and finishScan and mCheckRunnable clear everything
     * posted to it with a null token.
     */
    val mHandler = Handler()

    /**
     * Advertised service UUIDs are matched by equality against this array, so a device qualifies
     * only if it advertises one of these three.
     */
    val mUUIDArr = arrayOf(
        ParcelUuid(BluetoothService.m_serviceUUID),
        ParcelUuid(BluetoothService.m_serviceUUID2),
        ParcelUuid(BluetoothService.m_serviceUUID3)
    )
    /**
     * A single list is shared by all parts of the screen: the scan callback appends to it, the
     * retry handlers clear it, mCheckRunnable tests it for emptiness and the adapter is refreshed
     * from it.
     */
    val mDeviceList = ArrayList<BluetoothBean>()

    override fun build() {
        setTitle("搜索设备")
        setTitleBack {
            onBackPressed()
        }
        Glide.with(context!!)
            .asGif()
            .load(R.drawable.ic_update_loading)
            .into(findViewById<ImageView>(R.id.mLoadingImg))

        initList()

        // The title retry action resets the list and UI, then scans again; the two branches of the
        // Bluetooth check run the same steps.
        titleRightView.text = "重试"
        titleRightView.setOnClickListener {
            if (BluetoothUtils.isBluetoothEnabled(context as Activity)) {
                mDeviceList.clear()
                mAdapter.setList(mDeviceList)
                showFind()
                startScan()
                mHandler.postDelayed(mCheckRunnable, (20 * 1000).toLong())
            } else {
                mDeviceList.clear()
                mAdapter.setList(mDeviceList)
                showFind()
                startScan()
                mHandler.postDelayed(mCheckRunnable, (20 * 1000).toLong())
            }
        }

        // Fills the error panel once at build time; its retry button repeats the reset-and-scan
        // sequence of the title action.
        findViewById<View>(R.id.mErrorLl).apply {
            this@UpdateSearchActivity.findViewById<TextView>(R.id.mTitleTv).text = "搜索不到您的设备"
            this@UpdateSearchActivity.findViewById<TextView>(R.id.mMessageTv).text =
                "请确保您的设备处于远程程控模式\n请确保手机蓝牙已打开\n请保持设备在手机两米范围内"
            this@UpdateSearchActivity.findViewById<Button>(R.id.mRetryBt).apply {
                text = "重试"
                setOnClickListener {
                    mDeviceList.clear()
                    mAdapter.setList(mDeviceList)
                    showFind()
                    startScan()
                    mHandler.postDelayed(mCheckRunnable, (20 * 1000).toLong())
                }
            }
            this@UpdateSearchActivity.findViewById<TextView>(R.id.mAlertTv2).setOnClickListener {
                // The dialog's confirm lambda returns true; if no app can handle the dial intent,
                // the exception is caught and a toast is shown instead.
                AlertDialog.showDialog(this@UpdateSearchActivity, "是否拨打电话联系客服？", {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                    try {
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(context, "无法拨打电话")
                    }
                    true
                }, true)
            }
        }

        // mBluetoothAdapter is lateinit and is read by startScan, finishScan, mCheckRunnable and
        // the scan callback, so any of them running before this line would throw
        // UninitializedPropertyAccessException.
        mBluetoothAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    override fun onResume() {
        super.onResume()
        // The permission is rechecked on every resume, and a scan starts only when the listener
        // reports success, so returning to this screen starts a new scan.
        val permissionUtils = PermissionUtils()
        permissionUtils.setListener { isSuccess ->
            if (isSuccess) {
                startScan()
            }
        }
        permissionUtils.checkPermission(this, permissionUtils.LOCATION)
    }

    private fun finishScan() {
        // The scan is stopped only while Bluetooth is on; removeCallbacksAndMessages(null) then
        // drops the pending timeout and anything else queued on mHandler.
        if (BluetoothUtils.isBluetoothEnabled(context as Activity)) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback)
        }
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun startScan() {
        // If the Bluetooth check fails, the error panel is shown and no scan or timeout is
        // started.
        if (!BluetoothUtils.checkBluetoothStatusUpdate(
                context as Activity,
                "请到系统设置界面打开蓝牙开关，注意只要打开即可，不需要配对；打开手机蓝牙后选择重试重新开始搜索设备"
            )
        ) {
            showError()
            return
        }
        showFind()
        mBluetoothAdapter.startLeScan(mLeScanCallback)
        // 20 * 1000 = 20000 ms, the scan window before mCheckRunnable decides whether anything was
        // found.
        mHandler.postDelayed(mCheckRunnable, (20 * 1000).toLong())
    }

    private fun showError() {
        // The error state hides the search views, the list and the title retry action, leaving
        // only the error panel's own retry button.
        findViewById<View>(R.id.mErrorLl).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mSearchLl).visibility = View.GONE
        findViewById<TextView>(R.id.mSearchTV).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mContentTv).visibility = View.GONE
        titleRightView.visibility = View.GONE
        findViewById<RecyclerView>(R.id.mDeviceRv).visibility = View.GONE
    }

    private fun showFind() {
        findViewById<View>(R.id.mErrorLl).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mSearchLl).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mContentTv).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.mDeviceRv).visibility = View.VISIBLE
        // mSearchTV starts hidden on every new search; the scan callback shows it once the list is
        // non-empty.
        findViewById<TextView>(R.id.mSearchTV).visibility = View.GONE
    }

    private fun initList() {
        mAdapter = UpdateDeviceAdapter()
        findViewById<RecyclerView>(R.id.mDeviceRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mDeviceRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mDeviceRv).addItemDecoration(
            DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL
            )
        )

        // Only taps on the mBindBt child view reach the listener below; taps elsewhere on a row do
        // nothing.
        mAdapter.addChildClickViewIds(R.id.mBindBt)

        // After the user confirms, the device's address and name are saved, with an empty string
        // for a null name. The scan is stopped, the receiver is unregistered and
        // UpdateCheckActivity is opened. This activity is not finished, so it stays on the back
        // stack.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.data[position]
            val alertDialog =
                AlertDialog.showDialog(this@UpdateSearchActivity, "是否连接${bean.name}?", {
                    SpTools.saveProp("KEY_PROGRAMER_MAC", bean.address)
                    SpTools.saveProp("KEY_PROGRAMER_NAME", bean.name ?: "")

                    finishScan()
                    unRegister()

                    val intent =
                        Intent(context, UpdateCheckActivity::class.java)
                    startActivity(intent)
                    true
                }, true)
            alertDialog.setOkLabel("是")
            alertDialog.setCancelBtnLabel("否")
        }

        mAdapter.setList(mDeviceList)
    }

    /**
     * Runs when the 20 s window ends. An empty list switches to the error panel, while a non-empty
     * list is kept on screen. In both cases the scan is stopped and queued posts are cleared.
     */
    val mCheckRunnable = Runnable {
        if (mDeviceList.isEmpty()) {
            showError()
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback)
        mHandler.removeCallbacksAndMessages(null)
    }

    // Keeps devices that advertise one of the known service UUIDs and whose name starts with "pins"
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        val bluetoothBean = BluetoothBean(device.name, device.address)
        // Repeat advertisements from the same device are filtered by contains, which depends on
        // how BluetoothBean defines equality.
        val contains = mDeviceList.contains(bluetoothBean)
        if (!contains) {
            // serviceUuids is null when the advertisement carries no service UUIDs; such devices
            // are skipped.
            val serviceUuids = ScanRecord.parseFromBytes(scanRecord).serviceUuids
            if (serviceUuids != null) {
                for (entry in serviceUuids) {
                    if (entry in mUUIDArr) {
                        // A null device name makes this comparison false. For example, "PINS-01"
                        // or "pins2" would be kept, but "pin1" would not.
                        if (bluetoothBean.name?.startsWith("pins", ignoreCase = true) == true) {
                            mDeviceList.add(bluetoothBean)
                            mAdapter.setList(mDeviceList)
                            // The loop stops after the first matching UUID, so a device that
                            // advertises several known UUIDs is added only once.
                            break
                        }
                    }
                }
            }
        }
        // The header is updated on every callback, including duplicates and non-matching devices.
        if (mDeviceList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.mSearchLl).visibility = View.GONE
            findViewById<TextView>(R.id.mSearchTV).visibility = View.VISIBLE
            titleRightView.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.mSearchTV).visibility = View.GONE
            titleRightView.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        // The scan and the timeout are stopped before the activity is torn down; unRegister also
        // runs here after super.onDestroy().
        finishScan()
        super.onDestroy()
        unRegister()
    }

    override fun onBackPressed() {
        // The back action unregisters the receiver too, so unRegister can run twice when the
        // activity is later destroyed.
        super.onBackPressed()
        unRegister()
    }

    private fun unRegister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch absorbs that on a second call.
        try {
            if (Singleton.bluetoothStatusReceiver != null) {
                unregisterReceiver(Singleton.bluetoothStatusReceiver)
            }
        } catch (e: Exception) {

        }

    }
}
