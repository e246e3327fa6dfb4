package com.torvitor.gardaza.support.im.extension.actions

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.torvitor.gardaza.R
import com.torvitor.imageselector.ImageSelectorActivity
import com.torvitor.imageselector.utils.ImageSelector
import java.io.File

/**
 * Chat panel action: picks pictures from the phone and sends each as an image message.
 */
class ImageSelectAction : BaseAction(R.mipmap.ic_im_action_image, R.string.im_action_image) {
    override fun onClick() {
        pickAndSend(activity, MEDIA_PICTURE)
    }
}

/**
 * Chat panel action: picks one video from the phone and sends it as a video message.
 */
class VideoSelelctAction : BaseAction(R.mipmap.ic_im_action_video, R.string.im_action_video) {
    override fun onClick() {
        pickAndSend(activity, MEDIA_VIDEO)
    }
}

private const val MEDIA_PICTURE = 1
private const val MEDIA_VIDEO = 2
private const val MAX_PICTURES = 9

/**
 * Opens the media picker for the chat in [activity] (its "account" extra is the session) and
 * sends what comes back through the chat's MessageFragment, so the sent rows show at once.
 */
private fun pickAndSend(activity: Activity?, mediaType: Int) {
    val host = activity as? ComponentActivity ?: return
    val sessionId = host.intent.getStringExtra("account") ?: return
    val intent = Intent(host, ImageSelectorActivity::class.java)
        .putExtra(ImageSelectorActivity.EXTRA_MEDIA_TYPE, mediaType)
        .putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, if (mediaType == MEDIA_VIDEO) 1 else MAX_PICTURES)
    var launcher: ActivityResultLauncher<Intent>? = null
    launcher = host.activityResultRegistry.register(
        "im_media_select_$mediaType", ActivityResultContracts.StartActivityForResult()
    ) { result ->
        launcher?.unregister()
        val paths = result.data?.getStringArrayListExtra(ImageSelector.SELECT_RESULT) ?: return@register
        val fragment = (host as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<MessageFragment>()?.firstOrNull()
        for (path in paths) {
            val file = File(path)
            val message = if (mediaType == MEDIA_VIDEO) {
                MessageBuilder.createVideoMessage(sessionId, SessionTypeEnum.P2P, file)
            } else {
                MessageBuilder.createImageMessage(sessionId, SessionTypeEnum.P2P, file)
            }
            if (fragment != null) {
                fragment.sendMessage(message)
            } else {
                NIMClient.getService(MsgService::class.java).sendMessage(message, false)
            }
        }
    }
    launcher.launch(intent)
}
