package com.torvitor.gardaza.component.invite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.provider.MediaStore
import com.torvitor.gardaza.R
import com.torvitor.gardaza.databinding.ActivityInvitePosterNewBinding
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.InviteShareWindow
import com.torvitor.gardaza.wxapi.WXEntryActivity

/**
 * The invite poster, opened from the invitees page: the user's name and QR code on the poster,
 * with the share window at the bottom to send it to a WeChat chat or the moments, or save it to
 * the album. Cancelling the window leaves the screen.
 */
class InvitePosterActivity : BaseBindingActivity<ActivityInvitePosterNewBinding>() {

    private var shareWindow: InviteShareWindow? = null

    override fun layoutId(): Int {
        return R.layout.activity_invite_poster_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backImg.setOnClickListener { finish() }
        val detail = UserUtils.getUserDetail()
        binding.nameTv.text = detail?.user_name ?: ""
        ImageUtils.display(binding.qrCodeImg, detail?.user_qrcode_url)
        shareWindow = InviteShareWindow(this,
            { share(true) },
            { share(false) },
            { save() })
        binding.contentCl.setOnClickListener { showShareWindow() }
        // The window needs the activity's window token, which exists once the view is attached.
        binding.root.post { showShareWindow() }
    }

    private fun showShareWindow() {
        if (!isFinishing && shareWindow?.isShowing == false) {
            shareWindow?.show(binding.root)
        }
    }

    /** The poster as shown on screen. */
    private fun poster(): Bitmap {
        val view = binding.contentCl
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun share(toSession: Boolean) {
        val url = UserUtils.getUserDetail()?.user_qrcode_url ?: ""
        val thumb = Bitmap.createScaledBitmap(poster(), 120, 120 * binding.contentCl.height.coerceAtLeast(1) / binding.contentCl.width.coerceAtLeast(1), true)
        val sent = if (toSession) {
            WXEntryActivity.shareToWeixinSession(this, "邀请好友", binding.nameTv.text.toString() + "邀请您加入", url, thumb)
        } else {
            WXEntryActivity.shareToWeixinTimeline(this, "邀请好友", binding.nameTv.text.toString() + "邀请您加入", url, thumb)
        }
        if (!sent) {
            UiUtils.showToast(this, "分享失败，您可能没有安装微信")
        }
    }

    private fun save() {
        val name = "INVITE_" + System.currentTimeMillis()
        val uri = MediaStore.Images.Media.insertImage(contentResolver, poster(), name, name)
        UiUtils.showToast(this, if (uri != null) "已保存到相册" else "保存失败")
    }

    override fun onDestroy() {
        shareWindow?.dismiss()
        super.onDestroy()
    }
}
