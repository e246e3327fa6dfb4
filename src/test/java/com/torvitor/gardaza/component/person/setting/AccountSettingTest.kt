package com.torvitor.gardaza.component.person.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import com.netease.nim.uikit.common.media.picker.activity.CropImageActivity
import com.torvitor.gardaza.AppRunner
import com.torvitor.imageselector.ImageSelectorActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.os.Looper
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.torvitor.gardaza.component.home.MainActivity
import org.robolectric.shadows.ShadowToast
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.user.LoginNewActivity2
import com.torvitor.gardaza.component.user.SmsCodeActivity
import com.torvitor.base_common.utils.SpTools
import com.torvitor.standin.backend.BackendStandin
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.CommonEditBarNewLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** From the profile tab the patient renames the account, changes its number, sends feedback, and can delete it. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    private fun serverDetail() = RetrofitTools.createApi(ApiService::class.java).getUserDetail(UserUtils.getUserId()).blockingFirst().data

    @Test
    fun nicknameIsSavedAndShown() {
        val detail = Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880051")
        val screen = Robolectric.buildActivity(AccountSettingActivity::class.java).setup().get()
        val name = screen.findViewById<CommonEditBarNewLayout>(R.id.username)
        name.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.content).setText("小林")
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        Account.waitFor("the new name") { name.mChooseTv?.text.toString() == "小林" }
        assertEquals("小林", serverDetail().user_name)
        assertEquals(detail.user_telephone, serverDetail().user_telephone)
    }

    /** A picture picked from the album for the avatar is cropped, uploaded and shown on the account screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is drawn, as on a phone
    fun avatarFromTheAlbumIsUploadedAndShown() {
        AppRunner.phoneStorage()
        Robolectric.setupContentProvider(AppRunner.Media::class.java, "runner.media")
        val app = RuntimeEnvironment.getApplication()
        val picked = File(app.cacheDir, "face.png")
        picked.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Account.grantDeclared()
        val url = Account.backend()
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880057")
        val screen = Robolectric.buildActivity(AccountSettingActivity::class.java).setup().visible().get()
        screen.findViewById<android.view.View>(R.id.image_layout).performClick()
        Account.waitFor("the menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        Account.find(shadowOf(app).latestPopupWindow.contentView, "从相册选择")!!.performClick()
        // the album: the selector asks the phone's picker and hands back its own copy of the picture
        val select = shadowOf(screen).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(ImageSelectorActivity::class.java, select.intent).setup().get()
        shadowOf(selector).receiveResult(shadowOf(selector).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://runner.media" + picked.absolutePath)))
        Account.waitFor("the selector's copy") { selector.isFinishing }
        shadowOf(screen).receiveResult(select.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        val crop = shadowOf(screen).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        Account.waitFor("the uploaded avatar") { serverDetail().user_face_url?.startsWith(url + "standin-bucket/") == true }
        val face = screen.findViewById<ImageView>(R.id.user_face)
        Account.waitFor("the avatar shown") { (face.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == Color.RED }
        // the app started again: its profile tab shows it as a small avatar, the rows under it on the screen
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        val me = main.findViewById<ImageView>(R.id.user_face)
        Account.waitFor("the avatar on the profile tab") { (me.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == Color.RED }
        val row = IntArray(2).also { main.findViewById<android.view.View>(R.id.user_layout).getLocationInWindow(it) }
        assertTrue("the Account row at ${row[1]}", row[1] < main.window.decorView.height)
    }

    /** The selector copies a picked file on a worker thread, so the screen answers meanwhile, and hands back the copy when done. */
    @Test
    fun albumPickIsCopiedOffTheMainThread() {
        Robolectric.setupContentProvider(AppRunner.Media::class.java, "runner.media")
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "large.png").apply { writeBytes(ByteArray(1 shl 20) { it.toByte() }) }
        val selector = Robolectric.buildActivity(ImageSelectorActivity::class.java, Intent().putExtra(ImageSelectorActivity.EXTRA_MEDIA_TYPE, 1)).setup().get()
        shadowOf(selector).receiveResult(shadowOf(selector).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://runner.media" + picked.absolutePath)))
        assertFalse("the copy held the main thread", selector.isFinishing)
        Account.waitFor("the copy") { selector.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(selector).resultCode)
        assertTrue(File(shadowOf(selector).resultIntent.getStringArrayListExtra("select_result")!!.single()).readBytes().contentEquals(picked.readBytes()))
    }

    @Test
    fun deletingTheAccountSignsOutToTheLoginScreen() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880052")
        val screen: Activity = Robolectric.buildActivity(LogoutAccountNumberActivity::class.java).setup().get()
        screen.findViewById<android.view.View>(R.id.mLogoutAccount).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.torvitor.base_common.R.id.btn_cancel).performClick()
        Account.waitFor("the login screen") {
            shadowOf(screen).peekNextStartedActivity()?.component?.className == LoginNewActivity2::class.java.name
        }
        assertFalse(UserUtils.isLogin())
    }

    @Test
    fun phoneNumberChangesWithACodeSentToTheNewNumber() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880053")
        val current = Robolectric.buildActivity(AccountTelephoneSet1Activity::class.java).setup().get()
        current.findViewById<EditText>(R.id.telephoneText2).setText("13800880053")
        current.findViewById<android.view.View>(R.id.resetPassword).performClick()
        val next = Robolectric.buildActivity(AccountTelephoneSet2Activity::class.java, shadowOf(current).nextStartedActivity).setup().get()
        next.findViewById<EditText>(R.id.telephoneText).setText("13800880054")
        next.findViewById<android.view.View>(R.id.nextButton).performClick()
        val sms = Robolectric.buildActivity(SmsCodeActivity::class.java, shadowOf(next).nextStartedActivity).setup().get()
        Account.waitFor("the code") { BackendStandin.store().smsCode("13800880054") != null }
        val code = BackendStandin.store().smsCode("13800880054")
        listOf(R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6).forEachIndexed { i, id ->
            sms.findViewById<EditText>(id).apply { requestFocus(); setText(code.substring(i, i + 1)) }
        }
        sms.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("all three steps close") { sms.isFinishing && next.isFinishing && current.isFinishing }
        assertEquals("13800880054", SpTools.getString("KEY_LOGIN_NAME"))
        assertEquals("13800880054", serverDetail().user_telephone)
    }

    @Test
    fun feedbackFromTheProfileTabIsSent() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880056")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<android.view.View>(R.id.user_feedback).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.content).setText(" 希望增加夜间模式 ")
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        Account.waitFor("the thanks") { ShadowToast.getTextOfLatestToast() == "感谢您的反馈，我们将努力做到更好！" }
    }
}
