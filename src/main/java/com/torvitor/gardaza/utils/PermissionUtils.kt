package com.torvitor.gardaza.utils

import androidx.fragment.app.FragmentActivity

/**
 * The app's permission requests: the same keys and behaviour as the remote module's
 * PermissionUtils, to which it hands each request on.
 */
class PermissionUtils {
    private val utils = com.torvitor.pinscomponentremoteprogram.utils.PermissionUtils()

    @JvmField var PHONE = utils.PHONE
    @JvmField var RECORD_AUDIO = utils.RECORD_AUDIO
    @JvmField var STORAGE = utils.STORAGE
    @JvmField var CAMERA = utils.CAMERA
    @JvmField var LOCATION = utils.LOCATION
    @JvmField var AUDIO_STORAGE = utils.AUDIO_STORAGE
    @JvmField var PHONE_STORAGE = utils.PHONE_STORAGE
    @JvmField var CAMERA_STORAGE = utils.CAMERA_STORAGE
    @JvmField var LOCATION_STORAGE = utils.LOCATION_STORAGE
    @JvmField var AUDIO_CAMERA_STORAGE = utils.AUDIO_CAMERA_STORAGE
    @JvmField var AUDIO_CAMERA_STORAGE_AI = utils.AUDIO_CAMERA_STORAGE_AI
    @JvmField var AUDIO_LOCATION_CAMERA_STORAGE = utils.AUDIO_LOCATION_CAMERA_STORAGE
    @JvmField var POST_NOTIFICATIONS = utils.POST_NOTIFICATIONS

    fun setListener(listener: ((agreeAll: Boolean) -> Unit)) {
        utils.setListener(listener)
    }

    fun checkPermission(activity: FragmentActivity, permissionKey: String) {
        utils.checkPermission(activity, permissionKey)
    }
}
