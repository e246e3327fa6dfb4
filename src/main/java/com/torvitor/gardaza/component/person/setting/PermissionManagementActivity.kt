/*
 * Shows whether the app currently holds each runtime permission group, and sends the user to the
 * system app-details settings page to change them. onResume checks each permission with
 * ActivityCompat.checkSelfPermission and rewrites the matching status TextView through showAgree
 * or showRefuse, which only touch ids listed in mViewList. The checks run in onResume rather than
 * onCreate, so the labels are refreshed when the user comes back from the settings screen opened
 * by toAppInfo. Which rows are shown depends on isAndroid13, and whether the location row covers
 * Bluetooth or location depends on isAndroid12. The demo video and its caption are picked by the
 * same isAndroid12 test.
 */
package com.torvitor.gardaza.component.person.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.isAndroid13

class PermissionManagementActivity : BaseActivity() {
        /**
         * Ids of the status TextViews that showAgree and showRefuse may change. An id passed to
         * them that is not in this list is silently ignored, so a new permission row needs its
         * status id added here.
         */
        val mViewList = listOf(
                R.id.mAlbumAgreeTv,
                R.id.mAudioFileAgreeTv,
                R.id.mSaveAgreeTv,
                R.id.mPhoneAgreeTv,
                R.id.mLocationAgreeTv,
                R.id.mCameraAgreeTv,
                R.id.mVideoAgreeTv,
        )

        override fun getLayoutId(): Int {
                return R.layout.activity_permission_management
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                // Runs ARouter injection for this activity before the views are wired up.
                ARouter.getInstance().inject(this)
                initView()
        }

        /**
         * Left empty: the click wiring happens in initView, called from onCreate, and the
         * permission state is read in onResume.
         */
        override fun build() {
        }

        private fun initView() {
                setTitle("系统权限管理")
                // Every row opens the same system app-details page, because permissions are
                // changed there rather than requested in place. Rows that onResume hides keep
                // their listener.
                findViewById<ConstraintLayout>(R.id.mSaveCl).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mPhoneCl).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mLocationCl).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mCameraCl).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mVideoCl).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mAlbumCL).setOnClickListener {
                        toAppInfo()
                }
                findViewById<ConstraintLayout>(R.id.mAudioFilesCL).setOnClickListener {
                        toAppInfo()
                }
                // When isAndroid12() is true this opens the Bluetooth demo video, otherwise the
                // location one. The video address is passed to VideoPlayNewActivity under the
                // "path" extra. The choice must match the row text set in initLocation and the
                // caption set in onResume.
                findViewById<TextView>(R.id.mPlayVideo).setOnClickListener {
                        Intent(
                                context,
                                VideoPlayNewActivity::class.java
                        ).apply {
                                if (isAndroid12()) {
                                        putExtra(
                                                "path",
                                                "https://media.example/html/description/controller_binding/bluetooth_permissions_android.mp4"
                                        )
                                } else {
                                        putExtra(
                                                "path",
                                                "https://media.example/html/description/controller_binding/location_permissions_android.mp4"
                                        )
                                }
                        }.let {
                                startActivity(it)
                        }
                }
        }

        /**
         * Runs on every resume, not just once, so returning from settings re-reads every
         * permission and relabels the rows.
         */
        override fun onResume() {
                super.onResume()
                // When isAndroid13() is true, the album and audio-file rows and their views
                // replace the storage row; otherwise it is the reverse. Only the rows shown are
                // checked, so a hidden row's status text is never updated.
                if (isAndroid13()) {
                        initAlbum()
                        initWav()
                        findViewById<ConstraintLayout>(R.id.mSaveCl).visibility = View.GONE

                        findViewById<ConstraintLayout>(R.id.mAlbumCL).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.mAudioFilesCL).visibility = View.VISIBLE
                        findViewById<View>(R.id.mAlbumView).visibility = View.VISIBLE
                        findViewById<View>(R.id.mAudioFileView).visibility = View.VISIBLE
                }else{
                        findViewById<ConstraintLayout>(R.id.mSaveCl).visibility = View.VISIBLE

                        findViewById<ConstraintLayout>(R.id.mAlbumCL).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.mAudioFilesCL).visibility = View.GONE
                        findViewById<View>(R.id.mAlbumView).visibility = View.GONE
                        findViewById<View>(R.id.mAudioFileView).visibility = View.GONE
                        initSave()
                }

                // These four rows are checked whichever branch above ran.
                initPhone()
                initLocation()
                initCamera()
                initVideo()

                // This caption must agree with the video chosen in the mPlayVideo listener, which
                // uses the same isAndroid12() test.
                if (isAndroid12()) {
                        findViewById<TextView>(R.id.mVideoContent).text =
                                "视频为蓝牙授权的演示视频，其他授权请参照此视频"
                } else {
                        findViewById<TextView>(R.id.mVideoContent).text =
                                "视频为定位授权的演示视频，其他授权请参照此视频"
                }

        }

        private fun initWav() {
                if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_MEDIA_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                        showRefuse(R.id.mAudioFileAgreeTv)
                } else {
                        showAgree(R.id.mAudioFileAgreeTv)
                }
        }

        private fun initAlbum() {
                // Album counts as granted only if both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are
                // granted. If either is missing, the tip mTipTv is also shown. This method is the
                // only one that sets mTipTv's visibility.
                if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_MEDIA_IMAGES
                        ) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_MEDIA_VIDEO
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                        showRefuse(R.id.mAlbumAgreeTv)
                        findViewById<TextView>(R.id.mTipTv).visibility = View.VISIBLE
                } else {
                        showAgree(R.id.mAlbumAgreeTv)
                        findViewById<TextView>(R.id.mTipTv).visibility = View.GONE
                }
        }

        private fun initVideo() {
                if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                        showRefuse(R.id.mVideoAgreeTv)
                } else {
                        showAgree(R.id.mVideoAgreeTv)
                }
        }

        private fun initCamera() {
                if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                        showRefuse(R.id.mCameraAgreeTv)
                } else {
                        showAgree(R.id.mCameraAgreeTv)
                }
        }

        private fun initLocation() {
                // One row is reused. When isAndroid12() is true, it is retitled for Bluetooth and
                // needs both BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Otherwise it covers location
                // and needs both coarse and fine location, so a user who granted only coarse
                // location still sees the refuse label.
                if (isAndroid12()) {
                        findViewById<TextView>(R.id.mLocationTitleTv).text = "蓝牙"
                        findViewById<TextView>(R.id.mLocationContentTv).text = "用于蓝牙通信服务：远程程控等"
                        if (ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.BLUETOOTH_SCAN
                                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                                showRefuse(R.id.mLocationAgreeTv)
                        } else {
                                showAgree(R.id.mLocationAgreeTv)
                        }
                } else {
                        findViewById<TextView>(R.id.mLocationTitleTv).text = "定位"
                        findViewById<TextView>(R.id.mLocationContentTv).text = "用于基于定位的服务：远程程控等"
                        if (ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                                showRefuse(R.id.mLocationAgreeTv)
                        } else {
                                showAgree(R.id.mLocationAgreeTv)
                        }
                }
        }

        private fun initPhone() {
                // From API 29 (Q) the phone row checks READ_PHONE_NUMBERS; below that it checks
                // READ_PHONE_STATE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.READ_PHONE_NUMBERS
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                                showRefuse(R.id.mPhoneAgreeTv)
                        } else {
                                showAgree(R.id.mPhoneAgreeTv)
                        }
                } else {
                        if (ActivityCompat.checkSelfPermission(
                                        this,
                                        Manifest.permission.READ_PHONE_STATE
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                                showRefuse(R.id.mPhoneAgreeTv)
                        } else {
                                showAgree(R.id.mPhoneAgreeTv)
                        }
                }
        }

        private fun initSave() {
                // Storage counts as granted only when both WRITE_EXTERNAL_STORAGE and
                // READ_EXTERNAL_STORAGE are granted; missing either one shows the refuse label.
                if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                        showRefuse(R.id.mSaveAgreeTv)
                } else {
                        showAgree(R.id.mSaveAgreeTv)
                }
        }

        /**
         * Opens this app's own page in system settings, using a "package:" URI built from
         * packageName. The user grants or revokes permissions there, and onResume picks up the
         * change on return.
         */
        private fun toAppInfo() {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
        }

        /**
         * Sets the agreed label and its colour on the row's status view. Walking mViewList means
         * only listed ids are changed, and findViewById is called twice for each match.
         */
        private fun showAgree(viewId: Int) {
                for (intView in mViewList) {
                        if (viewId == intView) {
                                findViewById<TextView>(intView).text = "已同意"
                                findViewById<TextView>(intView).setTextColor(Color.parseColor("#626466"))
                        }
                }
        }

        /**
         * Counterpart of showAgree: sets the label that prompts the user to open settings, in a
         * second colour, on the same listed status views.
         */
        private fun showRefuse(viewId: Int) {
                for (intView in mViewList) {
                        if (viewId == intView) {
                                findViewById<TextView>(intView).text = "去打开"
                                findViewById<TextView>(intView).setTextColor(Color.parseColor("#3072F6"))
                        }
                }
        }
}
