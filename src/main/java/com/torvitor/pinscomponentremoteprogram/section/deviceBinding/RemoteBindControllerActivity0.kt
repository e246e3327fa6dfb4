/*
 * Shows a pre-binding check screen with three cards: the Bluetooth switch, the location switch and
 * the runtime permissions. Each card shows its status in text and color, a settings shortcut and a
 * tutorial-video row. The cards are redrawn on onResume, onWindowFocusChanged and onNewIntent, so
 * coming back from a settings screen or dialog updates them. The Next button checks the same three
 * conditions again in order and opens RemoteBindControllerVideoActivity only when all of them
 * pass. It never requests permissions itself. A static weak reference lets other screens close
 * this activity through finishBindControllerActivity0.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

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

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.isAndroid12

import java.lang.ref.WeakReference

class RemoteBindControllerActivity0 : BaseNewActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity0_bind_controller
    }

    /**
     * The key "BindControllerActivity3.type" is removed from SpTools each time this screen is
     * built, so a new binding flow starts without a leftover value from an earlier run.
     */
    override fun build() {
        SpTools.remove("BindControllerActivity3.type")
        context.hideToolbar()
        // Registers this instance for the companion's finish call; WeakReference lets the activity
        // be collected after it is destroyed even though the reference is static.
        mActivityRef = WeakReference(this)
        findViewById<View>(R.id.mTitleLayout).findViewById<RelativeLayout>(R.id.mBackRv).setOnClickListener {
            // Routing the back press through the dispatcher keeps any registered
            // OnBackPressedCallback in the chain, unlike calling finish directly.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * Window focus changes when a dialog or the notification shade closes without pausing the
     * activity, which onResume alone would miss. Redrawing here and in the other two callbacks is
     * repeatable because each pass only sets text, visibility and listeners.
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
     * Each call replaces the previous click listener, so registering it again on every refresh
     * does not stack handlers.
     */
    private fun initButton() {
        findViewById<TextView>(R.id.mNextTv).setOnClickListener {
            // Conditions are checked in a fixed order and only the first failing one raises an
            // alert: Bluetooth off, then location off, then a missing permission pair. On Android
            // 12 and later both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert(getString(R.string.enable_bluetooth_permission))
                } else if (!SystemTools.isLocationOpen(context)) {
                    showAlert(getString(R.string.enable_location_permission))
                } else {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        RemoteBindControllerVideoActivity.start(context, 1, false)
                    } else {
                        showAlert(getString(R.string.enable_authorization_permission))
                    }
                }
            } else {
                // Below Android 12 the permission pair checked is coarse plus fine location
                // instead of the Bluetooth runtime permissions.
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert(getString(R.string.enable_bluetooth_permission))
                } else if (!SystemTools.isLocationOpen(context)) {
                    showAlert(getString(R.string.enable_location_permission))
                } else {
                    //判断权限，不去申请跳转页面
                    if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        RemoteBindControllerVideoActivity.start(context, 1, false)
                    } else {
                        showAlert(getString(R.string.enable_authorization_permission))
                    }
                }
            }

        }
    }

    /**
     * 蓝牙
     */
    private fun initBluetooth() {
        // Each card includes the same child ids, so scoping findViewById to the card view through
        // apply picks that card's own children. Inside apply, this is the card view, which is why
        // the activity is passed explicitly below.
        findViewById<View>(R.id.mBluetoothCard).apply {
            findViewById<TextView>(R.id.mPermissionNameTv).text =
                context.getString(R.string.bluetooth)
            findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_bluetooth)
            if (BluetoothUtils.isBluetoothEnabled(this@RemoteBindControllerActivity0)) {
                //打开
                findViewById<TextView>(R.id.mPermissionLocationContentTv).text =
                    context.getString(R.string.bluetooth_have_open)
                // Grey text marks an enabled state and red (#FF4D4F) marks a missing one, and this
                // colour choice is repeated on the other two cards.
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))
                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
            } else {
                //未打开
                findViewById<TextView>(R.id.mPermissionLocationContentTv).text =
                    context.getString(R.string.bluetooth_not_open)
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mToOpenTv).text = getString(R.string.to_open)
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
            }

            // These click listeners are attached whatever the state, but they only matter while
            // the rows are visible, which happens only in the not-enabled branch.
            findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
                val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                // The video activity reads which tutorial to play from the "path" extra, here a
                // string resource; the other cards and toVideoPlayActivity use the same key.
                intent.putExtra("path", context.getString(R.string.BLUETOOTH_SWITCH_ANDROID))
                startActivity(intent)
            }
        }
    }

    /**
     * 定位
     */
    private fun initLocation() {
        findViewById<View>(R.id.mLocationCard).apply {
            findViewById<View>(R.id.mLocationCard).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mPermissionNameTv).text = context.getString(R.string.location)
            findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_location)

            // SystemTools.isLocationOpen covers the system location switch, not the app's location
            // permission, which the separate permission card handles.
            if (SystemTools.isLocationOpen(context)) {
                //已经打开
                findViewById<TextView>(R.id.mPermissionLocationContentTv).text =
                    context.getString(R.string.location_have_open)
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#757575"))

                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
            } else {
                //未打开
                findViewById<TextView>(R.id.mPermissionLocationContentTv).text =
                    context.getString(R.string.location_not_open)
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))

                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mToOpenTv).text = context.getString(R.string.to_open)
                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
            }

            findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
                // ACTION_LOCATION_SOURCE_SETTINGS opens the system location settings; when the
                // user returns, onResume redraws this card.
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
                val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                intent.putExtra("path", context.getString(R.string.LOCATION_SWITCH_ANDROID))
                startActivity(intent)
            }
        }

        // The permission card's title stays "Authorize" on every Android version, while its status
        // text reports either the Bluetooth pair or the location pair.
        findViewById<View>(R.id.mLocationPermissionCard).apply {
            findViewById<TextView>(R.id.mPermissionNameTv).text = context.getString(R.string.Authorize)
            findViewById<ImageView>(R.id.mPermissionImg).setImageResource(R.drawable.icon_bind_controller_permission)

            // The status shown here uses isAndroid12(), while the Next button checks
            // Build.VERSION.SDK_INT against S. The two tests must agree, or the card and the
            // button will judge different permissions.
            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    //bluetooth permission have granted (Android 12+)
                    showPermission(context.getString(R.string.bluetooth_permission_have_granted), true)
                } else {
                    //bluetooth permission not granted (Android 12+)
                    showPermission(context.getString(R.string.bluetooth_permission_not_granted), false)
                }
            } else {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    //location permission have granted (Android 11-)
                    showPermission(context.getString(R.string.location_permission_have_granted), true)
                } else {
                    //location permission not granted (Android 11-)
                    showPermission(context.getString(R.string.location_permission_not_granted), false)
                }
            }
        }
    }

    /**
     * Draws the permission card from a status text and a granted flag. When granted, the text is
     * dark (#313233), the check icon shows and both action rows are hidden. When not granted, the
     * text is red and the open and video rows are shown.
     */
    private fun showPermission(content: String, permission: Boolean) {
        findViewById<View>(R.id.mLocationPermissionCard).apply {
            findViewById<TextView>(R.id.mPermissionLocationContentTv).text = content
            if (permission) {
                //已经打开
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#313233"))
                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.mPermissionLocationContentTv).setTextColor(Color.parseColor("#FF4D4F"))
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mPermissionOpenImg).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mToOpenTv).text = getString(R.string.to_open)
                // Unlike the other two cards, the open row here navigates with JumpPage to the
                // in-app route "/gardaZa/permissionManagementActivity" rather than to a system
                // settings screen.
                findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
                    JumpPage("/gardaZa/permissionManagementActivity")
                }
                // Listeners are attached only in the not-granted branch. Once permissions are
                // granted, both rows are hidden, so any listener left from an earlier pass cannot
                // be triggered.
                findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
                    val intent = Intent(context, RemoteVideoPlayActivity::class.java)
                    // The video is chosen when the row is clicked, using the same version test as
                    // the status text, so the tutorial matches the permission pair the card
                    // reported.
                    if (isAndroid12()) {
                        intent.putExtra("path", context.getString(R.string.BLUETOOTH_PERMISSION_ANDROID))
                    } else {
                        intent.putExtra("path", context.getString(R.string.LOCATION_PERMISSION_ANDROID))
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Opens the video player with any caller-supplied path under the same "path" extra that the
     * card rows use.
     */
    fun toVideoPlayActivity(videoPath: String) {
        val intent = Intent(context, RemoteVideoPlayActivity::class.java)
        intent.putExtra("path", videoPath)
        startActivity(intent)
    }

    companion object {
        /**
         * Holds at most one instance; each build overwrites it, so only the most recently built
         * screen can be finished through the companion.
         */
        private var mActivityRef: WeakReference<RemoteBindControllerActivity0>? = null

        /**
         * Returns without doing anything when no instance has been registered or the activity has
         * already been collected; otherwise it finishes the registered activity.
         */
        fun finishBindControllerActivity0() {
            if (mActivityRef == null || mActivityRef == null || mActivityRef?.get() == null) {
                return
            }

            mActivityRef!!.get()!!.finish()
        }
    }
}
