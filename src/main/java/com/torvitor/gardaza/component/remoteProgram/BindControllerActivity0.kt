/*
 * Shows the setup checklist that must pass before controller binding can start, and only lets the
 * user continue once all three conditions hold. The checklist covers the phone's Bluetooth switch,
 * its location switch, and the app's runtime permissions. Each check is drawn into its own card
 * built from the same child layout, with a red "go open" button and a help-video button when the
 * check fails. The cards are redrawn on resume, on a new intent and on every window focus change,
 * so returning from a settings screen or permission dialog updates them. The Next button checks
 * the same conditions again before opening the video step.
 */
package com.torvitor.gardaza.component.remoteProgram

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
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.isAndroid12
import java.lang.ref.WeakReference

class BindControllerActivity0: BaseActivity() {

    companion object {
        /**
         * Holds the most recently built instance weakly, so other screens can close it without
         * keeping a finished activity alive.
         */
        private var mActivityRef: WeakReference<BindControllerActivity0>? = null

        /**
         * Closes the tracked instance if it still exists; it does nothing if no instance was built
         * or the referent has been collected.
         */
        fun finishBindControllerActivity0(){
            if(mActivityRef !== null && mActivityRef?.get() !== null){
                mActivityRef?.get()?.finish()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity0_bind_controller
    }

    override fun build() {

        // Clears the stored type value every time this first step is built, so a value left from
        // an earlier pass through the flow is not reused.
        SpTools.remove("BindControllerActivity3.type")

        hideToolbar()
        // Each build overwrites the reference, so only the newest instance can be finished through
        // the companion.
        mActivityRef = WeakReference(this)

        findViewById<View>(R.id.mTitleLayout).findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * Runs on both focus gain and focus loss because hasFocus is not checked, so dismissing a
     * system permission dialog also redraws the cards.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        initBluetooth()
        initLocation()
        initButton()
    }

    override fun onResume() {
        super.onResume()
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * Re-registering on each refresh replaces the previous listener rather than stacking
     * listeners.
     */
    private fun initButton() {
        findViewById<TextView>(R.id.mNextTv).setOnClickListener {
            // The checks run in a fixed order: Bluetooth switch, then location switch, then
            // runtime permissions. Only the first failing check is reported. For example, with
            // Bluetooth off and permissions missing, only the Bluetooth alert appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // android12
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                }else if (!SystemTools.isLocationOpen(context)) {
                    showAlert("请开启定位权限")
                }else if (ActivityCompat.checkSelfPermission(
                        this@BindControllerActivity0,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        this@BindControllerActivity0,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showAlert("请开启授权权限")
                }else{
                    // Reached only when every check passed.
                    BindControllerVideoActivity.start(context, 1, false)
                }
            } else {
                // Below Android 12, Bluetooth scanning is gated by location permission, so both
                // coarse and fine location must be granted instead.
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                }else if (!SystemTools.isLocationOpen(context)) {
                    showAlert("请开启定位权限")
                } else if (ActivityCompat.checkSelfPermission(
                        this@BindControllerActivity0,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        this@BindControllerActivity0,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showAlert("请开启授权权限")
                }else{
                    BindControllerVideoActivity.start(context, 1, false)
                }
            }
        }
    }

    /**
     * Fills the Bluetooth card from the current adapter state. Views are looked up inside the card
     * because all three cards reuse the same child ids, and a lookup from the activity root would
     * not select the intended card.
     */
    private fun initBluetooth() {
        val view = findViewById<View>(R.id.mBluetoothCard)

        view.findViewById<TextView>(R.id.mPermissionNameTv).text = "蓝牙"
        view.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_bluetooth)

        // Enabled shows grey text and the check icon and hides both action rows. Disabled shows
        // red text and reveals the settings and video rows.
        if(BluetoothUtils.isBluetoothEnabled(this)){
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机蓝牙已打开"
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机蓝牙未打开"
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
        }

        // Both listeners are attached in either state; they can only be clicked while their rows
        // are visible in the disabled state.
        view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            val intent = Intent(view.context, VideoPlayNewActivity::class.java)
            intent.putExtra("path","https://res.example/html/description/controller_binding/bluetooth_switch_android.mp4")
            startActivity(intent)
        }

    }

    /**
     * Fills the location card and then the permission card, since both are refreshed together by
     * every caller.
     */
    private fun initLocation() {
        val view = findViewById<View>(R.id.mLocationCard)
        // Forces the card visible on every refresh, whatever visibility the layout gives it.
        findViewById<View>(R.id.mLocationCard).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.mPermissionNameTv).text = "定位"
        view.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_location)

        // Uses the same visible and gone pattern as the Bluetooth card: grey text with the check
        // icon when location is on, red text with both action rows when it is off.
        if(SystemTools.isLocationOpen(view.context)){
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机定位已打开"
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = "手机定位未打开"
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
        }

        view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            val intent = Intent(view.context, VideoPlayNewActivity::class.java)
            intent.putExtra("path","https://res.example/html/description/controller_binding/location_switch_android.mp4")
            startActivity(intent)
        }


        val viewL = findViewById<View>(R.id.mLocationPermissionCard)

        viewL.findViewById<TextView>(R.id.mPermissionNameTv).text = "授权"
        viewL.findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_permission)

        // The permission card checks the same Android 12 split as the Next button, but through
        // isAndroid12() rather than a direct SDK comparison. The two conditions should be kept in
        // step so the card and the button agree.
        if (isAndroid12()) {
            // android12
            if (ActivityCompat.checkSelfPermission(viewL.context,Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(viewL.context,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                showPermission("未授予示例APP蓝牙权限", false)
            }else{
                showPermission("已授予示例APP蓝牙权限", true)
            }
        } else {
            if (ActivityCompat.checkSelfPermission(viewL.context,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(viewL.context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showPermission("未授予示例APP定位权限", false)
            }else{
                showPermission("已授予示例APP定位权限", true)
            }
        }
    }

    /**
     * Applies the granted or missing state to the permission card only. The content text is
     * supplied by the caller, so the same method serves both the Bluetooth and the location
     * permission wording.
     */
    private fun showPermission(content:String, permission: Boolean) {
        val view = findViewById<View>(R.id.mLocationPermissionCard)

        view.findViewById<TextView>(R.id.mPermissionLocationContentTv).text = content

        if (permission) {
            // The granted colour here differs from the grey used on the other two cards.
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#313233"))
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.mToOpenTv).text = "去打开"

            // Listeners are attached only in the missing branch. After a later grant, the rows are
            // hidden again but keep these listeners.
            view.findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
                val intent = Intent(view.context, PermissionManagementActivity::class.java)
                startActivity(intent)
            }

            view.findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
                val intent = Intent(view.context, VideoPlayNewActivity::class.java)
                // The help video is chosen when the row is clicked, again split on Android 12, so
                // it matches the permission set the card checked.
                if (isAndroid12()) {
                    // android12
                    intent.putExtra("path","https://res.example/html/description/controller_binding/bluetooth_permissions_android.mp4")
                }else{
                    intent.putExtra("path","https://res.example/html/description/controller_binding/location_permissions_android.mp4")
                }
                startActivity(intent)
            }
        }

    }

}
