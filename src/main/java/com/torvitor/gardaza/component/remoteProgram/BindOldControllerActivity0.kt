/*
 * Shows a checklist page to complete before binding an older controller: one card for the phone's
 * Bluetooth switch, one for its location switch, one for the app's runtime permissions, and a next
 * button that opens BindOldControllerVideoActivity. initBluetooth and initLocation fill the cards
 * from live system state. They run together with initButton on resume, on window focus change and
 * on a new intent, so the page catches up when the user returns from a settings screen. An unmet
 * card shows a button into the matching settings screen and a button that plays a help video.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat

import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.setting.PermissionManagementActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.isAndroid12

import kotlinx.android.synthetic.main.activity0_bind_old_controller.*
import kotlinx.android.synthetic.main.activity0_bind_old_controller.view.*

import java.lang.ref.WeakReference

class BindOldControllerActivity0 : BaseActivity() {
    companion object {
        /**
         * 当前页面实例，供外部调用 finishBindControllerActivity0 关闭本页
         */
        private var mActivityRef: WeakReference<BindOldControllerActivity0>? = null
        /**
         * Finishes the instance stored by build. It does nothing when no page has been built yet
         * or when the weak reference has been cleared, so this holder never keeps a closed
         * activity alive.
         */
        fun finishBindControllerActivity0() {
            mActivityRef?.get()?.finish()
        }
    }

    /**
     * Setup hook supplied to BaseActivity. Besides hiding the toolbar, it removes the stored value
     * under the BindControllerActivity3.type key and records this instance in mActivityRef, so
     * finishBindControllerActivity0 targets the newest page.
     */
    override fun build() {
        SpTools.remove("BindControllerActivity3.type")
        hideToolbar()
        mActivityRef = WeakReference(this)
        // The title bar's back button goes through the back dispatcher, so any registered back
        // callbacks run before the page closes.
        mTitleLayout.mBackRv.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initBluetooth()
        initLocation()
        initButton()
    }

    /**
     * Window focus can come back without the activity being resumed, so the cards and the button
     * are refreshed here as well.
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
     * Rebinds the next button on every refresh. The listener rechecks the real state at click time
     * instead of reading the cards. Checks run in a fixed order: Bluetooth switch, then location
     * switch, then runtime permissions, and only the first failing check shows an alert. For
     * example, on Android 11 with Bluetooth on and location off, the location alert shows and the
     * permissions are never checked.
     */
    private fun initButton() {
        mNextTv.setOnClickListener {
            // From Android 12 the required runtime permissions are BLUETOOTH_SCAN and
            // BLUETOOTH_CONNECT; below it they are the coarse and fine location permissions.
            // Location services must be on in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //安卓12
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                } else {
                    if (!SystemTools.isLocationOpen(context)) {
                        showAlert("请开启定位权限")
                    } else {
                        // Both permissions must be granted; if either one is missing, the page
                        // does not move on.
                        if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.BLUETOOTH_SCAN
                            ) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.BLUETOOTH_CONNECT
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            showAlert("请开启授权权限")
                        } else {
                            // Same call and arguments as in the pre-Android 12 branch below.
                            BindOldControllerVideoActivity.start(this.context, 1, false)  //跳转下一页
                        }
                    }
                }
            } else {  //安卓12以下
                if (!BluetoothUtils.isBluetoothEnabled(this)) {
                    showAlert("请开启蓝牙权限")
                } else {
                    if (!SystemTools.isLocationOpen(context)) {
                        showAlert("请开启定位权限")
                    } else {
                        if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            showAlert("请开启授权权限")
                        } else {
                            //跳转下一页
                            BindOldControllerVideoActivity.start(this.context, 1, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Silences lint's missing-permission warning for this method.
     */
    @SuppressLint("MissingPermission")
    private fun initBluetooth() {
        // Children are looked up inside mBluetoothCard through the synthetic view import, so the
        // same child ids in the other cards are not touched. With Bluetooth on, only the check
        // image shows. With it off, the text takes the warning color and both the settings button
        // and the help-video button appear.
        mBluetoothCard.apply {
            mPermissionNameTv.text = "蓝牙"
            mPermissionImg.setImageResource(R.drawable.icon_bind_controller_bluetooth)
            /// 蓝牙
            if (BluetoothUtils.isBluetoothEnabled(this@BindOldControllerActivity0)) {
                mPermissionLocationContentTv.text = "手机蓝牙已打开"
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#757575"))
                mPermissionOpenImg.visibility = View.VISIBLE
                mPermissionToOpenRv.visibility = View.GONE
                mPermissionToPayVideoRv.visibility = View.GONE
            } else {
                mPermissionLocationContentTv.text = "手机蓝牙未打开"
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#FF4D4F"))
                mPermissionOpenImg.visibility = View.GONE
                mPermissionToOpenRv.visibility = View.VISIBLE
                mToOpenTv.text = "去打开"
                mPermissionToPayVideoRv.visibility = View.VISIBLE
            }
            // These listeners are set on every refresh whatever the state; they only take effect
            // while their buttons are visible.
            mPermissionToOpenRv.setOnClickListener {
                // Opens the system Bluetooth settings; when the user comes back, onResume
                // refreshes this card.
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                startActivity(intent)
            }
            // Plays a help video by passing its address to VideoPlayNewActivity under the path
            // extra.
            mPermissionToPayVideoRv.setOnClickListener {
                val intent = Intent(context, VideoPlayNewActivity::class.java)
                intent.putExtra(
                    "path",
                    "https://media.example/html/description/controller_binding/bluetooth_switch_android.mp4"
                )
                startActivity(intent)
            }
        }
    }


    /**
     * Fills the location switch card and the permission card. The permission card's text and
     * buttons are set through showPermission.
     */
    private fun initLocation() {
        //手机定位
        mLocationCard.apply {
            // Forces the card visible on every refresh, whatever its initial visibility in the
            // layout.
            mLocationCard.visibility = View.VISIBLE

            mPermissionNameTv.text = "定位"
            mPermissionImg.setImageResource(R.drawable.icon_bind_controller_location)
            if (SystemTools.isLocationOpen(context)) {
                mPermissionLocationContentTv.text = "手机定位已打开"
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#757575"))
                mPermissionOpenImg.visibility = View.VISIBLE
                mPermissionToPayVideoRv.visibility = View.GONE
                mPermissionToOpenRv.visibility = View.GONE
            } else {
                mPermissionLocationContentTv.text = "手机定位未打开"
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#FF4D4F"))
                mPermissionOpenImg.visibility = View.GONE
                mPermissionToPayVideoRv.visibility = View.VISIBLE
                mToOpenTv.text = "去打开"
                mPermissionToOpenRv.visibility = View.VISIBLE

            }
            mPermissionToOpenRv.setOnClickListener {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            mPermissionToPayVideoRv.setOnClickListener {
                val intent = Intent(context, VideoPlayNewActivity::class.java)
                intent.putExtra(
                    "path",
                    "https://media.example/html/description/controller_binding/location_switch_android.mp4"
                )
                startActivity(intent)
            }
        }

        //授权面版
        mLocationPermissionCard.apply {
            mPermissionNameTv.text = "授权"
            mPermissionImg.setImageResource(R.drawable.icon_bind_controller_permission)

            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showPermission("未授予示例APP蓝牙权限", false)
                } else {
                    showPermission("已授予示例APP蓝牙权限", true)
                }
            } else {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showPermission("未授予示例APP定位权限", false)
                } else {
                    showPermission("已授予示例APP定位权限", true)
                }
            }
        }

    }

    /**
     * Renders the permission card from a ready-made message and a granted flag. When granted, only
     * the check image shows and no listeners are set, so listeners from an earlier denied refresh
     * stay on the now hidden buttons. When denied, the text takes the warning color and both
     * buttons appear.
     */
    private fun showPermission(content: String, permission: Boolean) {
        mLocationPermissionCard.apply {
            mPermissionLocationContentTv.text = content
            if (permission) {
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#313233"))
                mPermissionOpenImg.visibility = View.VISIBLE
                mPermissionToPayVideoRv.visibility = View.GONE
                mPermissionToOpenRv.visibility = View.GONE
            } else {
                mPermissionLocationContentTv.setTextColor(Color.parseColor("#FF4D4F"))
                mPermissionToPayVideoRv.visibility = View.VISIBLE
                mPermissionOpenImg.visibility = View.GONE
                mPermissionToOpenRv.visibility = View.VISIBLE
                mToOpenTv.text = "去打开"
                // Unlike the other two cards, the open button here goes to the app's
                // PermissionManagementActivity rather than a system settings screen.
                mPermissionToOpenRv.setOnClickListener {
                    startActivity(Intent(context, PermissionManagementActivity::class.java))
                }

                mPermissionToPayVideoRv.setOnClickListener {
                    val intent = Intent(context, VideoPlayNewActivity::class.java)
                    // The video choice follows the same isAndroid12 split as the permission check
                    // in initLocation, so the video matches the permission pair the card reports.
                    if (isAndroid12()) {
                        /// 安卓12的授权视频
                        intent.putExtra(
                            "path",
                            "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4"
                        )
                    } else {
                        /// 安卓12之前的授权视频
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

    /**
     * Supplies the layout whose views the synthetic imports expose as mNextTv, mTitleLayout and
     * the three cards.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity0_bind_old_controller
    }


}
