/*
 * Shows a pre-update checklist of three cards (Bluetooth switch, location switch, runtime
 * permissions) and lets the user continue only when all three pass. onResume and
 * onWindowFocusChanged both rebuild every card and rebind the next button, so the state read from
 * the system is read again each time the screen returns or changes focus. Each card switches
 * between a granted look (check icon, grey or dark text) and a denied look (red text plus an
 * open-settings row and a tutorial-video row). The next button repeats the same checks before
 * opening UpdatePrepare2Activity.
 */
package com.torvitor.gardaza.component.remoteUpdate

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

class UpdatePrepare3Activity :BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_prepare_3
    }

    /**
     * Only the title is set here; all card content is filled in by the resume and focus callbacks.
     */
    override fun build() {
        setTitle("更新前准备")
    }

    /**
     * Runs on every return to the screen, so a switch turned on in system settings shows up here.
     * setOnClickListener replaces any earlier listener, so rebinding each time does not stack
     * handlers.
     */
    override fun onResume() {
        super.onResume()
        initBluetooth()
        initLocation()
        initButton()
    }

    // Refresh the cards when returning from the system settings pages
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // hasFocus is not checked, so the cards are rebuilt on both focus gain and focus loss.
        // Each rebuild overwrites every view property and replaces the listeners, so repeating it
        // gives the same result.
        super.onWindowFocusChanged(hasFocus)
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * The gates run in a fixed order, and the first one that fails shows its alert and stops:
     * Bluetooth switch, then location switch, then runtime permissions. For example, with
     * Bluetooth off and permissions missing, only the Bluetooth alert appears.
     */
    private fun initButton(){
        findViewById<TextView>(R.id.mNextTv).setOnClickListener {
            // From API 31 the required pair is BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below it,
            // both location permissions are required instead. The device location switch must be
            // on in both branches. The permission card makes the same split through isAndroid12().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(!BluetoothUtils.isBluetoothEnabled(this)){
                    showAlert("请开启蓝牙权限")
                }else if(!SystemTools.isLocationOpen(context)){
                    showAlert("请开启定位权限")
                } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                    showAlert("请开启授权权限")
                } else{
                    // Reached only when all three gates pass.
                    startActivity(Intent(context, UpdatePrepare2Activity::class.java))
                }
            }else{
                if(!BluetoothUtils.isBluetoothEnabled(this)){
                    showAlert("请开启蓝牙权限")
                }else if(!SystemTools.isLocationOpen(context)){
                    showAlert("请开启定位权限")
                } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    showAlert("请开启授权权限")
                } else{
                    startActivity(Intent(context, UpdatePrepare2Activity::class.java))
                }
            }
        }
    }

    /**
     * Fills the Bluetooth card. All three cards use the same child ids, so every lookup goes
     * through the card's root view; a lookup on the activity would return the first matching view
     * in the hierarchy.
     */
    private fun initBluetooth(){
        val mBluetoothCard = findViewById<View>(R.id.mBluetoothCard)
        mBluetoothCard.findViewById<TextView>(R.id.mPermissionNameTv).text = "蓝牙"
        mBluetoothCard.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_bluetooth)
        // Enabled hides both action rows and shows the check icon. Disabled shows both rows with
        // red text, so the settings shortcut and the video can be reached only while Bluetooth is
        // off.
        if(BluetoothUtils.isBluetoothEnabled(this)){
            mBluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机蓝牙已打开"
            mBluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))
            mBluetoothCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
            mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
        }else{
            mBluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机蓝牙未打开"
            mBluetoothCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            mBluetoothCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
            mBluetoothCard.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"
            mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
        }

        // The listeners are attached in either state, but they can only be tapped while the rows
        // are visible.
        mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            // Opens the system Bluetooth page; on return, onResume and the focus callback refresh
            // this card.
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            startActivity(intent)
        }

        // Starts the video screen with the tutorial address passed in the "path" extra.
        mBluetoothCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            val intent  = Intent(mBluetoothCard.context, VideoPlayNewActivity::class.java)
            intent.putExtra("path", "https://media.example/html/description/controller_binding/bluetooth_switch_android.mp4")
            startActivity(intent)
        }
    }

    /**
     * Fills the location-switch card first, then the permission card, whose status styling is
     * applied by showPermission.
     */
    private fun initLocation(){
        val mLocationCard = findViewById<View>(R.id.mLocationCard)
        // The card is made visible explicitly, so it shows even if the layout starts it hidden.
        mLocationCard.setVisibility(View.VISIBLE)
        mLocationCard.findViewById<TextView>(R.id.mPermissionNameTv).text = "定位"
        mLocationCard.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_location)
        // Checks the device location switch through SystemTools, not the app's location
        // permission; the card below covers the permission.
        if(SystemTools.isLocationOpen(mLocationCard.context)){
            mLocationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机定位已打开"
            mLocationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))
            mLocationCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
            mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
        }else {
            mLocationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机定位未打开"
            mLocationCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            mLocationCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
            mLocationCard.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"
            mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
        }
        mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            // Opens the system location-source settings page.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

        mLocationCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            val intent  = Intent(mLocationCard.context, VideoPlayNewActivity::class.java)
            intent.putExtra("path", "https://media.example/html/description/controller_binding/location_switch_android.mp4")
            startActivity(intent)
        }

        // Only the name and icon are set here. The status text, color and actions come from
        // showPermission.
        val mLocationPermissionCard = findViewById<View>(R.id.mLocationPermissionCard)
        mLocationPermissionCard.findViewById<TextView>(R.id.mPermissionNameTv).text = "授权"
        mLocationPermissionCard.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_permission)
        // Both permissions of the pair must be granted to show the granted state; one missing is
        // enough for the denied text.
        if (isAndroid12()){
            if(ActivityCompat.checkSelfPermission(mLocationPermissionCard.context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mLocationPermissionCard.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                showPermission("未授予示例APP蓝牙权限", false)
            }else{
                showPermission("已授予示例APP蓝牙权限", true)
            }
        }else{
            if(ActivityCompat.checkSelfPermission(mLocationPermissionCard.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mLocationPermissionCard.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                showPermission("未授予示例APP定位权限", false)
            }else{
                showPermission("已授予示例APP定位权限", true)
            }
        }
    }

    /**
     * Applies the granted or denied look to the permission card, with content as the status text.
     * The granted state uses a darker text color than the grey used on the other two cards.
     */
    private fun showPermission(content:String, permission:Boolean){
        val mLocationPermissionCard = findViewById<View>(R.id.mLocationPermissionCard)
        mLocationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = content
        if(permission){
            mLocationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#313233"))
            mLocationPermissionCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
        }else{
            mLocationPermissionCard.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
            mLocationPermissionCard.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
            mLocationPermissionCard.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"
            // Listeners are attached only in the denied branch. In the granted branch the rows are
            // hidden, so any listeners left from earlier can't be reached. The open row leads to
            // the app's own permission screen, not to a system page.
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
                startActivity(Intent(mLocationPermissionCard.context, PermissionManagementActivity::class.java))
            }
            mLocationPermissionCard.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
                val intent  = Intent(mLocationPermissionCard.context, VideoPlayNewActivity::class.java)
                // The video is chosen when the row is tapped, using the same API split as the
                // status text.
                if (isAndroid12()){
                    intent.putExtra("path", "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4")
                }else{
                    intent.putExtra("path", "https://media.example/html/description/controller_binding/location_permissions_android.mp4")
                }
                startActivity(intent)
            }
        }
    }
}
