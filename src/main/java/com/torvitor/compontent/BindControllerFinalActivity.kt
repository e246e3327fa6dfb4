/*
 * Lets the user pick and bind a Bluetooth controller from a scanned list, then closes once a
 * binding exists. build() wires the list and buttons and starts checkPermission(). That method
 * runs a chain of checks: Bluetooth switch, location switch, then runtime permissions. It reaches
 * startScan() directly, or later through onRequestPermissionsResult(). startScan() creates the
 * PatientProgrammerService and streams scan results into mDeviceList on the UI thread. The adapter
 * reads the current binding from that same service, so rows bind only after a scan has assigned
 * it.
 */
package com.torvitor.compontent

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.compontent.base.BasePinsBLEActivity
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PatientProgrammerService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BindControllerFinalActivity : BasePinsBLEActivity() {


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    val RESQUEST_PERMISSION = 1001
    /**
     * Filled only from the scan callback, which replaces the whole list on each update;
     * checkPermission empties it before a new scan.
     */
    var mDeviceList: MutableList<PinsBLEDevice> = arrayListOf()
    /**
     * Assigned only inside startScan, so any code reached before a scan must check isInitialized
     * first, as the mBindSuccess handler does.
     */
    lateinit var mPatientProgrammerService: PatientProgrammerService
    val mAapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_bind_final, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mDeviceList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val iv_radio = holder.itemView.findViewById<ImageView>(R.id.iv_radio)
            val mNameTv = holder.itemView.findViewById<TextView>(R.id.mNameTv)
            val item = mDeviceList[position]
            mNameTv?.text = item.name
            // Called again for every row on each bind, so the radio icon always reflects the
            // latest saved binding.
            val boundDevice = mPatientProgrammerService.getBindDevice()
            // Devices advertising as "JoinPins" are treated as R802 controllers
            val type: PinsBLEDeviceType =
                if (item.name.contains("JoinPins")) PinsBLEDeviceType.R802 else item.deviceType
            val serialString = item.serialString
            // A row counts as bound only when both id and the derived type match. For example, a
            // device named "JoinPins-01" is compared as R802 whatever its deviceType says.
            if (boundDevice != null && boundDevice.deviceId == item.deviceId && boundDevice.type == type) {
                iv_radio?.setImageResource(R.drawable.icon_bind_controller_open)
            } else {
                iv_radio?.setImageResource(R.mipmap.icon_radio_unselected)
            }
            holder.itemView.setOnClickListener {
                // Stores the derived type, not the raw deviceType, so the comparison above matches
                // this row on the next bind.
                mPatientProgrammerService.saveBind(
                    item.deviceId,
                    type,
                    serialString,
                    item.name
                )
                // Redraws every row rather than only this one, so the previously bound row also
                // re-reads getBindDevice and drops its selected icon.
                notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_controller_final_pinsble
    }

    @SuppressLint("WrongConstant")
    override fun build() {
        findViewById<RecyclerView>(R.id.mBindRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mBindRv).adapter = mAapter
        // Runs once on open; the right-hand image re-runs the same checks as a manual rescan.
        checkPermission()
        findViewById<ImageView>(R.id.mRightImg).setOnClickListener {
            checkPermission()
        }

        findViewById<TextView>(R.id.mBindSuccess).setOnClickListener {
            // The isInitialized check keeps this from throwing when no scan has started yet, for
            // example while permissions are still denied.
            if (!::mPatientProgrammerService.isInitialized || mPatientProgrammerService.getBindDevice() == null){
                Toast.makeText(context, "请选择要绑定的控制器", Toast.LENGTH_SHORT).show()
            }else{

                finish()
            }
        }

    }


    /**
     * Stops at the first unmet condition. If the Bluetooth switch is off, only the Bluetooth
     * dialog shows; location is checked only after Bluetooth is on.
     */
    private fun checkPermission() {
        if (!isBluetoothEnabled(context as Activity)) showPermissionDialog(
            "蓝牙",
            "手机蓝牙开关未打开",
            "android.settings.BLUETOOTH_SETTINGS"
        )
        else if (!SystemTools.isLocationOpen(context)) showPermissionDialog(
            "定位",
            "手机定位开关未打开",
            "android.settings.LOCATION_SOURCE_SETTINGS"
        )
        else {
            // Only permissions not yet granted are collected, so an empty list means scanning can
            // start right away.
            val requestPermissions = arrayListOf<String>()
            // Android 12 and above need the Bluetooth scan and connect permissions; older versions
            // need the location permissions instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
                }
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
                }

            } else {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {

                    PinsLogger.logInfo(
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ).toString()
                    )
                    requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }

            // When permissions are requested, scanning continues in onRequestPermissionsResult and
            // not here.
            if (requestPermissions.isNotEmpty()) ActivityCompat.requestPermissions(
                context as Activity,
                requestPermissions.toTypedArray(),
                RESQUEST_PERMISSION
            )
            else {
                // Clears old results before a fresh scan so stale devices do not linger.
                mDeviceList.clear()
                mAapter.notifyDataSetChanged()
                startScan()
            }
        }
    }

    /**
     * Opens the given settings action when the user confirms; a null or empty action just closes
     * the dialog.
     */
    fun showPermissionDialog(title: String, content: String, toSetting: String?) {
        val dialog = AlertDialog.showDialog(context as Activity, content)
        dialog?.setOnOkListener {
            if (!toSetting.isNullOrEmpty()) {
                context.startActivity(Intent(toSetting))
            }
            true
        }

        dialog?.setOkLabel("去打开")
        dialog?.showCancelButton(true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every denied entry sets grantedAll to false. haveNoExplain becomes true if any denied
        // permission still allows a rationale. An empty grantResults array, such as a cancelled
        // request, leaves grantedAll true and starts the scan.
        if (requestCode == RESQUEST_PERMISSION) {
            var grantedAll = true
            var haveNoExplain = false
            grantResults.forEachIndexed { index, value ->
                if (value == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale is false after a denial with "don't ask
                    // again". Only when every denial is of that kind does the settings dialog
                    // appear. If one permission was denied normally and another permanently, no
                    // dialog is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            context as Activity,
                            permissions[index]
                        )
                    ) {
                        grantedAll = false
                        haveNoExplain = true
                    } else grantedAll = false
                }
            }

            if (grantedAll) {
                startScan()
            } else {
                // Permanently denied: offer to open the app's settings page
                if (!haveNoExplain) {
                    // Sends the user to this app's own details page, the only place where
                    // permanently denied permissions can be granted.
                    val dialog = AlertDialog.showDialog(context as Activity, "缺少必要权限，无法进行扫描，是否去设置页打开")
                    dialog?.setOnOkListener {
                        val intent = Intent();
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                        intent.data = Uri.parse("package:" + this.packageName);
                        startActivity(intent);
                        true
                    }
                    dialog?.showCancelButton(false)
                    dialog?.setOkLabel("去打开")
                    dialog?.setTextColor(Color.parseColor("#353535"))
                    dialog?.setTextSize(17)
                }
            }
        }
    }

    private fun isBluetoothEnabled(activity: Activity): Boolean {
        // Reads the on/off state of the system Bluetooth adapter.
        val bluetoothManager = activity.getSystemService(AppCompatActivity.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter.isEnabled
    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        // Runs off the main thread; all UI work is posted back with runOnUiThread.
        GlobalScope.launch(Dispatchers.Default) {
            // A new service instance is created on every call, replacing any earlier one used by
            // the adapter and the confirm button.
            mPatientProgrammerService = PatientProgrammerService();
            // The callback may fire repeatedly; each call delivers the full current device list.
            mPatientProgrammerService.scanDevices(0) { dev, isStop ->
                runOnUiThread {
                    // Copies the delivered list so later changes inside the service do not alter
                    // the adapter's data between notifications.
                    this@BindControllerFinalActivity.mDeviceList = dev.toMutableList()
                    // Hides the list container while no devices are found and shows it once at
                    // least one arrives.
                    if (mDeviceList.isNotEmpty()) findViewById<NestedScrollView>(R.id.mList).visibility =
                        View.VISIBLE
                    else findViewById<NestedScrollView>(R.id.mList).visibility = View.GONE
                    mAapter.notifyDataSetChanged()
                }
            }
        }
    }
}
