package com.torvitor.gardaza.component.person.picture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.AppRunner
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.common.CameraActivity
import com.torvitor.gardaza.component.person.picture.business.PictureBean
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A photo taken from the pictures tab is uploaded to OSS, recorded and listed, renamed, then deleted. */
@RunWith(RobolectricTestRunner::class)
class PictureUploadTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun photoIsUploadedAndListed() {
        val app = RuntimeEnvironment.getApplication()
        val url = Account.backend()
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880091")
        val main = Robolectric.buildActivity(PictureAndVideoMainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerview)
        Account.waitFor("the add tile") { grid.childCount > 0 }
        // before the permissions the explanation names what this screen takes them for
        AppRunner.permissionGroups(app)
        grid.getChildAt(0).findViewById<View>(R.id.cl_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Account.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { "take photos and videos" in it })
        ShadowDialog.getLatestDialog().dismiss()
        Account.grantDeclared()
        grid.getChildAt(0).findViewById<View>(R.id.cl_add).performClick()
        Account.waitFor("the menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        find(shadowOf(app).latestPopupWindow.contentView, "拍摄")!!.performClick()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)

        val photo = File(app.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
        Account.waitFor("the listed photo") { grid.childCount == 2 && "添加名称" in Account.texts(grid) }
        val saved = RetrofitTools.createApi(ApiService::class.java)
            .pictureGetPaitientPicture(RemoteSettingUtils.getMainUrl() + "api3/v1/picture/getPatientPicture/" + UserUtils.getUserId()).blockingFirst().data
        assertEquals(1, saved.size)
        assertTrue(saved[0].file_src, saved[0].file_src.startsWith(url + "standin-bucket/"))

        grid.getChildAt(1).findViewById<View>(R.id.iv_edit_title).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val note = main.supportFragmentManager.fragments.filterIsInstance<PopWindowAddNoteDialog>().single().requireView()
        note.findViewById<EditText>(R.id.mNoteEt).setText("术后复查片")
        note.findViewById<View>(R.id.mConfirmBtn).performClick()
        Account.waitFor("the new name") { "术后复查片" in Account.texts(grid) }

        // the delete cross and the edit pencils are drawn where a person can tap them
        for (icon in listOf(R.id.iv_delete_item, R.id.iv_edit_title, R.id.iv_edit_time)) assertTrue(grid.getChildAt(1).findViewById<View>(icon).width > 0)
        grid.getChildAt(1).findViewById<View>(R.id.iv_delete_item).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        Account.waitFor("the photo gone") { grid.childCount == 1 }
    }

    /** The rename dialog of a picture's preview comes back with the name when the system recreates the screen. */
    @Test
    fun renameDialogComesBackWithTheName() {
        val picture = PictureBean().apply { id = 1; file_src = "http://127.0.0.1/p.jpg"; message = "术前CT" }
        val preview = Robolectric.buildActivity(DoctorPicturePreviewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DoctorPicturePreviewActivity::class.java)
            .putExtra("P_PICTURE", arrayListOf(picture)).putExtra("P_EDIT", true)).setup()
        preview.get().findViewById<View>(R.id.tv_name).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        preview.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val note = preview.get().supportFragmentManager.fragments.filterIsInstance<PopWindowAddNoteDialog>().single().requireView()
        assertEquals("术前CT", note.findViewById<EditText>(R.id.mNoteEt).text.toString())
    }
}
