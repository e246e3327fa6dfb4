/*
 * Turns a named permission group into the Android runtime permissions to ask for on the running OS
 * level, plus two texts for the dialogs, and requests them through PermissionX on a
 * FragmentActivity. checkPermission builds the permission list and both texts, then hands them to
 * PermissionX. Its explain-before-request callback shows the alert text, and its
 * forward-to-settings callback shows a message built from tips. Both callbacks first pass tips
 * through checkTips, which picks a narrower text based on which permissions were denied. The final
 * result goes to the listener stored by setListener, so setListener must be called before the
 * request finishes.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import android.Manifest
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.torvitor.PinsComponentRemoteProgram.R

/**
 * Holds no static state: each instance has its own key fields and listener, so the instance given
 * setListener must be the one that runs checkPermission.
 */
class PermissionUtils {
    /**
     * Group keys are compared with == against the permissionKey argument, and each value equals
     * its field name. They are mutable vars, so reassigning one changes which string
     * checkPermission and checkTips match.
     */
    @JvmField
    var PHONE = "PHONE"
    @JvmField
    var RECORD_AUDIO = "RECORD_AUDIO"
    @JvmField
    var STORAGE = "STORAGE"
    @JvmField
    var CAMERA = "CAMERA"
    @JvmField
    var LOCATION = "LOCATION"
    @JvmField
    var AUDIO_STORAGE = "AUDIO_STORAGE"

    // 设备信息（手机）和文件读写权限
    @JvmField
    var PHONE_STORAGE = "PHONE_STORAGE"

    @JvmField
    var CAMERA_STORAGE = "CAMERA_STORAGE"
    @JvmField
    var LOCATION_STORAGE = "LOCATION_STORAGE"
    @JvmField
    var AUDIO_CAMERA_STORAGE = "AUDIO_CAMERA_STORAGE"
    @JvmField
    var AUDIO_CAMERA_STORAGE_AI = "AUDIO_CAMERA_STORAGE_AI"
    @JvmField
    var AUDIO_LOCATION_CAMERA_STORAGE = "AUDIO_LOCATION_CAMERA_STORAGE"

    // 消息推送权限
    @JvmField
    var POST_NOTIFICATIONS = "POST_NOTIFICATIONS"
    /**
     * Receives allGranted from the PermissionX request. Being lateinit, reading it before
     * setListener has run throws. That exception is caught and dropped in the request callback, so
     * the caller then hears nothing.
     */
    lateinit var mListen: ((agreeAll: Boolean) -> Unit)

    fun setListener(listener: ((agreeAll: Boolean) -> Unit)){
        mListen = listener
    }

    /**
     * Fills permissionList, tips and alert from one if/else chain over permissionKey, then starts
     * a single PermissionX request. An unmatched key leaves the list empty and both texts empty,
     * and checkTips later swaps the empty tips for the default text. alert is shown before the
     * system prompt; tips is only used in the settings message after a permanent denial.
     */
    fun checkPermission(activity: FragmentActivity, permissionKey: String) {
        //需要申请的权限数组
        val permissionList = ArrayList<String>()

        // A var because both PermissionX callbacks overwrite it with the result of checkTips, and
        // each later call starts from the last rewritten value.
        var tips = ""
        var alert = ""

        if (permissionKey == PHONE) {
            // READ_PHONE_NUMBERS is only added from Q upward; below that the phone group is
            // READ_PHONE_STATE alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
                permissionList.add(Manifest.permission.READ_PHONE_NUMBERS)
            } else {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
            }
            tips = activity.getString(R.string.permission_tips_phone)
            alert = activity.getString(R.string.permission_alert_phone)
        } else if (permissionKey == RECORD_AUDIO) {
            permissionList.add(Manifest.permission.RECORD_AUDIO)
            tips = activity.getString(R.string.permission_tips_record_audio)
            alert = activity.getString(R.string.permission_alert_record_audio)
        } else if (permissionKey == POST_NOTIFICATIONS) {
            // Below TIRAMISU nothing is added, so the request runs with an empty list while the
            // notification texts are still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            tips = activity.getString(R.string.permission_tips_notification)
            alert = activity.getString(R.string.permission_alert_notification)
        } else if (permissionKey == STORAGE) {
            // When isAndroid13() is true, storage means READ_MEDIA_IMAGES and READ_MEDIA_VIDEO;
            // otherwise it means the external-storage read and write pair.
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            tips = activity.getString(R.string.permission_tips_storage)
            alert = activity.getString(R.string.permission_alert_storage)
        } else if (permissionKey == CAMERA) {
            permissionList.add(Manifest.permission.CAMERA)
            tips = activity.getString(R.string.permission_tips_camera)
            alert = activity.getString(R.string.permission_alert_camera)
        } else if (permissionKey == LOCATION) {
            // Note the negation: when isAndroid12() is true the location key asks for Bluetooth
            // scan and connect and uses the Bluetooth texts instead of the location ones.
            if (!isAndroid12()) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                tips = activity.getString(R.string.permission_tips_location)
                alert = activity.getString(R.string.permission_alert_location)
            } else {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                tips = activity.getString(R.string.permission_tips_bluetooth)
                alert = activity.getString(R.string.permission_alert_bluetooth)
            }
        } else if (permissionKey == PHONE_STORAGE) {
            //Storage
            if (!isAndroid13()) {
                // Unlike STORAGE, no media permissions take this pair's place when isAndroid13()
                // is true. On that path the group holds only notification and phone permissions.
                // Example on TIRAMISU: POST_NOTIFICATIONS, READ_PHONE_STATE, READ_PHONE_NUMBERS,
                // three entries.
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            //POST_NOTIFICATIONS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            //PHONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
                permissionList.add(Manifest.permission.READ_PHONE_NUMBERS)
            } else {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
            }
            // Starts as the generic text; checkTips narrows it once the denied list is known.
            tips = activity.getString(R.string.thi_following_permission)
            // The alert depends on the running app's package name: one specific package gets its
            // own resource, and every other package gets the shared one.
            alert = if(TextUtils.equals("com.torvitor.gardaza",activity.packageName)) activity.getString(
                R.string.permission_alert_phone_storage_gardaza) else activity.getString(
                R.string.permission_alert_phone_storage
            )
        } else if (permissionKey == CAMERA_STORAGE) {
            // Two storage entries, then camera last, always three in all; checkTips treats three
            // denials as all of them.
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            permissionList.add(Manifest.permission.CAMERA)
            tips = activity.getString(R.string.permission_tips_storage_camera)
            alert = activity.getString(R.string.permission_alert_camera_storage)
        } else if (permissionKey == AUDIO_STORAGE) {
            permissionList.add(Manifest.permission.RECORD_AUDIO)
            // With the external-storage pair the list has three entries; with READ_MEDIA_AUDIO it
            // has two. checkTips relies on these counts: it tests for 3, or for 2 when
            // isAndroid13() is true.
            if (!isAndroid13()) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                permissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
            }
            tips = activity.getString(R.string.permission_tips_storage_microphone)
            alert = activity.getString(R.string.permission_alert_audio_storage)
        } else if (permissionKey == LOCATION_STORAGE) {
            //storage
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // Either branch adds two entries to the two storage ones, giving four, which checkTips
            // treats as all denied. Only tips differs between the branches; alert is shared.
            if (isAndroid12()) {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                tips = activity.getString(R.string.permission_tips_bluetooth)
                alert = activity.getString(R.string.permission_alert_storage_data_comm)
            } else {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                tips = activity.getString(R.string.permission_tips_storage_location)
                alert = activity.getString(R.string.permission_alert_storage_data_comm)

            }
        } else if (permissionKey == AUDIO_CAMERA_STORAGE) {
            // Here READ_MEDIA_AUDIO joins images and video, giving five entries when isAndroid13()
            // is true and four otherwise. checkTips has no case for this key, so tips stays the
            // generic text.
            permissionList.add(Manifest.permission.CAMERA)
            permissionList.add(Manifest.permission.RECORD_AUDIO)
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            tips = activity.getString(R.string.thi_following_permission)
            alert = activity.getString(R.string.permission_alert_audio_camera_storage)
        } else if (permissionKey == AUDIO_CAMERA_STORAGE_AI) {
            // Same list as AUDIO_CAMERA_STORAGE; only the alert resource differs.
            permissionList.add(Manifest.permission.CAMERA)
            permissionList.add(Manifest.permission.RECORD_AUDIO)
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            tips = activity.getString(R.string.thi_following_permission)
            alert = activity.getString(R.string.permission_alert_audio_camera_storage_ai)
        } else if (permissionKey == AUDIO_LOCATION_CAMERA_STORAGE) {
            //storage
            if (isAndroid13()) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            permissionList.add(Manifest.permission.CAMERA)
            permissionList.add(Manifest.permission.RECORD_AUDIO)
            // Both branches set the same texts; only the Bluetooth or location pair differs, and
            // the list ends with six entries either way.
            if (isAndroid12()) {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                tips = activity.getString(R.string.thi_following_permission)
                alert = activity.getString(R.string.permission_store_data_permission)
            } else {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                tips = activity.getString(R.string.thi_following_permission)
                alert = activity.getString(R.string.permission_store_data_permission)
            }

        }

        // explainReasonBeforeRequest makes PermissionX call onExplainRequestReason with
        // beforeRequest true before the system prompt, so the alert dialog appears first.
        PermissionX.init(activity)
            .permissions(
                permissionList
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                tips = checkTips(activity, tips, permissionKey, deniedList)
                // 在申请权限之前，通过ExplainScope类里面的showRequestReasonDialog方法向用户解释申请这个权限的原因
                if (beforeRequest) {
                    // Only the pre-request call shows the alert. A call with beforeRequest false
                    // only rewrites tips and shows nothing here.
                    scope.showRequestReasonDialog(
                        deniedList,
                        alert,
                        activity.getString(R.string.confirm),
                        activity.getString(R.string.cancel)
                    )
                }

            }
            .onForwardToSettings { scope, deniedList ->
                tips = checkTips(activity, tips, permissionKey, deniedList)

                //当用户勾选了不再提示选项，将会在这里通过 ForwardScope 类的 showForwardToSettingsDialog()方法向用户解释需要用户手动前往设置中授予 PermissionX 所需要的权限,

                scope.showForwardToSettingsDialog(
                    deniedList,
                    String.format(activity.getString(R.string.to_permission_info), tips),
                    activity.getString(R.string.to_setting),
                    activity.getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                try {
                    // Runs on every outcome, granted or not, and before the listener. Any
                    // exception thrown by either call is swallowed by the empty catch, including
                    // the one from an unset mListen, so the listener can silently fail to fire.
                    uploadRemotePermission(activity)
                    mListen(allGranted)
                }catch (e:Exception){}
            }
    }

    /**
     * Returns tipsRes unchanged unless permissionKey is one of four combined keys. For those keys,
     * a denial count equal to the full group size selects the combined text; otherwise the first
     * denied permission picks a single-area text. Any empty result falls back to the generic text.
     * Example for CAMERA_STORAGE: denied [CAMERA] has size 1 and first entry CAMERA, which gives
     * the camera tip.
     */
    fun checkTips(
        activity: FragmentActivity,
        tipsRes: String,
        permissionKey: String,
        deniedList: List<String>
    ): String {
        var tips1 = tipsRes
        //当包含存储权限和手机权限
        if (TextUtils.equals(permissionKey, PHONE_STORAGE)) {
            //因为合并的权限较多，提示语，根据不同的权限类型合并，默认提示语句
            if (deniedList.size == 3 || deniedList.size == 4) {
                // With the PHONE_STORAGE list, size 3 matches the case with no external-storage
                // pair: POST_NOTIFICATIONS, READ_PHONE_STATE and READ_PHONE_NUMBERS. Size 4 is the
                // external-storage pair plus both phone permissions.
                tips1 = activity.getString(R.string.permission_tips_storage_phone)
            } else {
                // Only deniedList[0] is checked, so a mixed denial is described by whichever
                // permission comes first. Example: denied [READ_PHONE_STATE, READ_PHONE_NUMBERS]
                // has size 2 and starts with a phone permission, which gives the phone tip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tips1 = if (TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.READ_PHONE_NUMBERS
                        ) || TextUtils.equals(deniedList[0], Manifest.permission.READ_PHONE_STATE)
                    ) {
                        activity.getString(R.string.permission_tips_phone)
                    } else {
                        activity.getString(R.string.permission_tips_storage)
                    }
                } else {
                    // Below Q the group has no READ_PHONE_NUMBERS, so READ_PHONE_STATE alone marks
                    // a phone denial.
                    tips1 =
                        if (TextUtils.equals(deniedList[0], Manifest.permission.READ_PHONE_STATE)) {
                            activity.getString(R.string.permission_tips_phone)
                        } else {
                            activity.getString(R.string.permission_tips_storage)
                        }
                }
            }
        }
        //当包含存储权限和相机权限
        if (TextUtils.equals(permissionKey, CAMERA_STORAGE)) {
            //因为合并的权限较多，提示语，根据不同的权限类型合并，默认提示语句
            if (deniedList.size == 3) {
                tips1 = activity.getString(R.string.permission_tips_storage_camera)
            } else {
                // Any of the four storage names, legacy or media, counts as storage; any other
                // first entry is taken to be the camera.
                tips1 =
                    if (TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) || TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) || TextUtils.equals(deniedList[0], Manifest.permission.READ_MEDIA_IMAGES) ||
                        TextUtils.equals(deniedList[0], Manifest.permission.READ_MEDIA_VIDEO)
                    ) {
                        activity.getString(R.string.permission_tips_storage)
                    } else {
                        activity.getString(R.string.permission_tips_camera)
                    }
            }
        }
        //  当包含存储权限和定位（蓝牙）权限
        if (TextUtils.equals(permissionKey, LOCATION_STORAGE)) {
            //因为合并的权限较多，提示语，根据不同的权限类型合并，默认提示语句
            if (deniedList.size == 4) {
                // All four denied: the text follows the same isAndroid12() split that built the
                // list, giving either Bluetooth or location.
                tips1 = if (isAndroid12()) {
                    activity.getString(R.string.permission_tips_storage_bluetooth)
                } else {
                    activity.getString(R.string.permission_tips_storage_location)
                }

            } else {
                tips1 =
                    if (TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) || TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) || TextUtils.equals(deniedList[0], Manifest.permission.READ_MEDIA_IMAGES) ||
                        TextUtils.equals(deniedList[0], Manifest.permission.READ_MEDIA_VIDEO)
                    ) {
                        activity.getString(R.string.permission_tips_storage)
                    } else {
                        // A non-storage first entry is a Bluetooth or location permission,
                        // mirroring how checkPermission filled the list for this key.
                        if (isAndroid12()) {
                            activity.getString(R.string.permission_tips_bluetooth)
                        } else {
                            activity.getString(R.string.permission_tips_location)
                        }
                    }
            }
        }
        // 当包含麦克风和存储权限
        if (TextUtils.equals(permissionKey, AUDIO_STORAGE)) {
            //因为合并的权限较多，提示语，根据不同的权限类型合并，默认提示语句
            if (deniedList.size == 3 || (isAndroid13() && deniedList.size == 2)) {
                // Example: when isAndroid13() is true and both RECORD_AUDIO and READ_MEDIA_AUDIO
                // are denied, the size is 2 and the combined storage-and-microphone text is used.
                tips1 = activity.getString(R.string.permission_tips_storage_microphone)
            } else {
                tips1 =
                    if (TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) || TextUtils.equals(
                            deniedList[0],
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) || TextUtils.equals(deniedList[0], Manifest.permission.READ_MEDIA_AUDIO)

                    ) {
                        // READ_MEDIA_AUDIO counts as storage here, matching the isAndroid13()
                        // branch of AUDIO_STORAGE; any other first entry is taken to be the
                        // microphone.
                        activity.getString(R.string.permission_tips_storage)
                    } else {
                        activity.getString(R.string.permission_tips_microphone)
                    }

            }
        }

        //当提示语为空，则使用默认提示用语
        if (tips1.isEmpty()) {
            // Covers keys that never set tips, such as an unmatched permissionKey, so an unset
            // tips is replaced before it is formatted into the settings message.
            tips1 = activity.getString(R.string.thi_following_permission)
        }

        return tips1
    }
}
