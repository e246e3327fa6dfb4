/*
 * Second charge-log preparation screen with three status cards: whether phone Bluetooth is on,
 * whether location is on, and whether the app holds either the scan/connect permissions or the
 * coarse/fine location permissions. While a card's check fails, it shows a row that opens settings
 * and a row that plays a help video; once the check passes, it hides both rows and shows a check
 * icon. The cards and the next button are rebuilt in onResume and on every window focus change, so
 * a change made elsewhere shows when the user comes back. The next button re-checks the same
 * conditions in order and opens ChargePrepare3Activity only when all of them pass.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.isAndroid12

/** 充电日志，准备事项 2
 */
class ChargePrepare2Activity: BaseActivity() {
    override fun getLayoutId() = R.layout.activity_charge_prepare_2

    /**
     * Only the title is set once here; the cards depend on system state that can change while the
     * screen is in the background, so they are filled on each resume instead.
     */
    override fun build() {
        setTitle("准备事项")
    }

    override fun onResume() {
        super.onResume()
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * Focus can return without onResume, for example when the notification shade closes after a
     * quick-settings toggle, so refreshing here catches switches flipped there.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * 下一步按钮
     */
    private fun initButton() {
        // 下一步按钮
        findViewById<TextView>(R.id.mNextTv).setOnClickListener {
            // Checks run in a fixed order and only the first failure is reported: Bluetooth
            // switch, then location switch, then runtime permissions. Example: on API 31 with
            // Bluetooth and location on, BLUETOOTH_SCAN granted but BLUETOOTH_CONNECT denied, the
            // tap shows 请开启授权权限 and stays here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                } else {
                    // Location must be switched on even on API 31 and up, where the permission
                    // step afterwards checks only the two Bluetooth permissions.
                    if (!SystemTools.isLocationOpen(context)) {
                        showAlert("请开启定位权限")
                    } else if (ActivityCompat.checkSelfPermission(
                            this, Manifest.permission.BLUETOOTH_SCAN
                        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // This screen is not finished, so back returns here and onResume refreshes
                        // the cards.
                        startActivity(Intent(context, ChargePrepare3Activity::class.java))
                    } else {
                        showAlert("请开启授权权限")
                    }
                }
            } else {
                // Below API 31 the order is the same, but the permission step requires both
                // ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION instead of the Bluetooth pair.
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                } else {
                    if (!SystemTools.isLocationOpen(context)) {
                        showAlert("请开启定位权限")
                    } else if (ActivityCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivity(Intent(context, ChargePrepare3Activity::class.java))
                    } else {
                        showAlert("请开启授权权限")
                    }
                }
            }
        }
    }

    /**
     * 蓝牙开关状态
     */
    private fun initBluetooth() {
        // Children are looked up inside bluetoothCard because the location and permission cards
        // use the same child ids. A lookup from the activity would return whichever match it finds
        // first.
        val bluetoothCard = findViewById<View>(R.id.mBluetoothCard)
        bluetoothCard.findViewById<TextView>(R.id.mPermissionNameTv).text = "蓝牙"
        bluetoothCard.findViewById<ImageView>(R.id.mPermissionImg)
            .setImageResource(R.drawable.icon_bind_controller_bluetooth)
        // Enabled shows the check icon and hides the open and video rows. Disabled reverses this,
        // sets the status text to the color #FF4D4F and labels the open row 去打开.
        if (BluetoothUtils.isBluetoothEnabled(this)) {
            bluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setText("手机蓝牙已打开")
            bluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#757575"))
            bluetoothCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.GONE
            bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.GONE
        } else {
            bluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setText("手机蓝牙未打开")
            bluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#FF4D4F"))
            bluetoothCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.VISIBLE
            bluetoothCard.findViewById<TextView>(R.id.mToOpenTv)
                .setText("去打开")
            bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.VISIBLE
        }
        // 去打开手机蓝牙
        bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            // These listeners are attached on every refresh whether or not the rows are visible.
            // When Bluetooth is on, the rows are GONE and cannot be tapped.
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            startActivity(intent)
        }
        // 视频锚点
        bluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
            .setOnClickListener {
                // The video screen receives the clip location in the path extra.
                val intent = Intent(bluetoothCard.context, VideoPlayNewActivity::class.java)
                intent.putExtra(
                    "path",
                    "https://media.example/html/description/controller_binding/bluetooth_switch_android.mp4"
                )
                startActivity(intent)
            }
    }

    /**
     * 定位开关与授权状态
     */
    private fun initLocation() {
        val locationCard = findViewById<View>(R.id.mLocationCard)
        // Unlike the Bluetooth card, this card is forced visible on each refresh.
        findViewById<View>(R.id.mLocationCard).visibility = View.VISIBLE
        locationCard.findViewById<TextView>(R.id.mPermissionNameTv).text = "定位"
        locationCard.findViewById<ImageView>(R.id.mPermissionImg)
            .setImageResource(R.drawable.icon_bind_controller_location)
        // Same pattern as the Bluetooth card, driven by SystemTools.isLocationOpen. The open row
        // leads to the system location-source settings instead of Bluetooth settings.
        if (SystemTools.isLocationOpen(locationCard.context)) {
            locationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setText("手机定位已打开")
            locationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#757575"))
            locationCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            locationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.GONE
            locationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.GONE
        } else {
            locationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setText("手机定位未打开")
            locationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#FF4D4F"))
            locationCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            locationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.VISIBLE
            locationCard.findViewById<TextView>(R.id.mToOpenTv).setText("去打开")
            locationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.VISIBLE
        }
        // 去打开手机定位
        locationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
        // 视频锚点
        locationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
            .setOnClickListener {
                val intent = Intent(locationCard.context, VideoPlayNewActivity::class.java)
                intent.putExtra(
                    "path",
                    "https://media.example/html/description/controller_binding/location_switch_android.mp4"
                )
                startActivity(intent)
            }
        // APP 授权状态
        val locationPermissionCard = findViewById<View>(R.id.mLocationPermissionCard)
        // The permission card is filled in two steps: its name and icon here, then its status
        // text, color and rows in showPermission.
        locationPermissionCard.findViewById<TextView>(R.id.mPermissionNameTv).setText("授权")
        locationPermissionCard.findViewById<ImageView>(R.id.mPermissionImg)
            .setImageResource(R.drawable.icon_bind_controller_permission)
        // Which permission pair is checked depends on isAndroid12(). The card reports denied if
        // either permission of the pair is not granted, so both must be granted to show the
        // granted state.
        if (isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(
                    locationPermissionCard.context, Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    locationPermissionCard.context, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                this.showPermission("未授予示例健康APP蓝牙权限", false)
            } else {
                this.showPermission("已授予示例健康APP蓝牙权限", true)
            }
        } else {
            if (ActivityCompat.checkSelfPermission(
                    locationPermissionCard.context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    locationPermissionCard.context, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                this.showPermission("未授予示例健康APP定位权限", false)
            } else {
                this.showPermission("已授予示例健康APP定位权限", true)
            }
        }
    }

    /**
     * 展示是否已有权限
     */
    private fun showPermission(content: String, permission: Boolean) {
        // Sets the status text, then switches color, icon and rows on the flag. The granted color
        // here is #313233, whereas the Bluetooth and location cards use #757575.
        val locationPermissionCard = findViewById<View>(R.id.mLocationPermissionCard)
        locationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
            .text = content
        // Click listeners are attached only in the denied branch. In the granted branch both rows
        // are hidden, so listeners left from an earlier denied refresh cannot be reached.
        if (permission) {
            // 有权限
            locationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#313233"))
            locationPermissionCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility =
                View.VISIBLE
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.GONE
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.GONE
        } else {
            //无权限
            locationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv)
                .setTextColor(Color.parseColor("#FF4D4F"))
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility =
                View.VISIBLE
            locationPermissionCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility =
                View.GONE
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility =
                View.VISIBLE
            locationPermissionCard.findViewById<TextView>(R.id.mToOpenTv).setText("去打开")
            // 授权文字点击跳转
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv)
                .setOnClickListener {
                    // Opens the app's own PermissionManagementActivity rather than a system
                    // settings page.
                    startActivity(Intent(locationPermissionCard.context, PermissionManagementActivity::class.java))
                }
            // 视频锚点
            locationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv)
                .setOnClickListener {
                    val intent = Intent(locationPermissionCard.context, VideoPlayNewActivity::class.java)
                    // The clip follows the same isAndroid12() split as initLocation, so the video
                    // matches the permission pair the card reported as missing.
                    if (isAndroid12()) {
                        intent.putExtra(
                            "path",
                            "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4"
                        )
                    } else {
                        intent.putExtra(
                            "path",
                            "https://media.example/html/description/controller_binding/location_permissions_android.mp4"
                        )
                    }
                    startActivity(intent)
                }
        }
    }
}
