package com.torvitor.gardaza.component.device

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog

/** My products and the guidance videos, through the screens on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyProductsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    /** A controller added from the products screen is stored for the patient and listed on its tab. */
    @Test
    fun addedControllerIsStoredAndListed() {
        val user = Devices.login("13800000012")
        val products = Robolectric.buildActivity(MyProductActivity::class.java).setup().get()
        Devices.settle(500)
        val tab = products.supportFragmentManager.fragments.filterIsInstance<ControllerListFragment>().single()
        tab.requireView().findViewById<View>(R.id.button).performClick()
        val add = shadowOf(products).nextStartedActivity
        assertEquals(DeviceAddActivity::class.java.name, add.component!!.className)

        val screen = Robolectric.buildActivity(DeviceAddActivity::class.java, add).setup().get()
        screen.textView.setText("c1000042")
        screen.findViewById<View>(R.id.title_right).performClick()
        Devices.waitFor("the add screen closes") { screen.isFinishing }

        val stored = Devices.post("pins-soft-api/v1/device/getMyProduct", """{"type":602,"user_id":"$user"}""", user)["data"].asJsonArray
        assertEquals("C1000042", stored.single().asJsonObject["serial"].asString)
        Devices.waitFor("the tab lists it") { Devices.texts(products).contains("产品编号：C1000042") }

        val again = Robolectric.buildActivity(DeviceAddActivity::class.java, add).setup().get()
        again.textView.setText("C1000042")
        again.findViewById<View>(R.id.title_right).performClick()
        Devices.waitFor("the same serial refused") { ShadowToast.getTextOfLatestToast() == "不能添加重复设备" }
    }

    /** A listed implant's row links to its check records and opens its hub; delete removes it after the confirmation. */
    @Test
    fun listedPulserLeadsOnAndIsDeleted() {
        val user = Devices.login("13800000032")
        Devices.post("pins-soft-api/v1/device/addMyProduct", """{"serial":"GPR0060032","user_id":"$user"}""", user)
        val products = Robolectric.buildActivity(MyProductActivity::class.java).setup().get()
        Devices.waitFor("the pulser tab lists it") { Devices.texts(products).contains("产品编号：GPR0060032") }
        val tab = products.supportFragmentManager.fragments.filterIsInstance<PulserListFragment>()
            .single { it !is ControllerListFragment }.requireView()
        view(tab, "检查记录").performClick()
        assertEquals(DetectionRecordActivity::class.java.name, shadowOf(products).nextStartedActivity.component!!.className)
        (view(tab, "产品编号：GPR0060032").parent.parent.parent as View).performClick()
        assertEquals(PlusDetailActivity::class.java.name, shadowOf(products).nextStartedActivity.component!!.className)

        view(tab, "Delete").performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        Devices.waitFor("the row goes") { !Devices.texts(tab).contains("GPR0060032") }
        assertEquals(0, Devices.post("pins-soft-api/v1/device/getMyProduct", """{"type":601,"user_id":"$user"}""", user)["data"].asJsonArray.size())
    }

    private fun view(root: View, text: String): View {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            runCatching { return view(root.getChildAt(i), text) }
        }
        throw NoSuchElementException(text)
    }

    /** The guidance list shows the backend's videos; a row plays its video. */
    @Test
    fun guidanceVideoPlaysFromTheList() {
        Devices.fresh()
        val screen = Robolectric.buildActivity(ControllerExplainListActivity::class.java).setup().get()
        Devices.waitFor("the list fills") { Devices.texts(screen).contains("程控器配对操作") }
        val list = screen.findViewById<RecyclerView>(R.id.mControllerRv)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val play: Intent = shadowOf(screen).nextStartedActivity
        assertEquals(VideoPlayNewActivity::class.java.name, play.component!!.className)
        assertEquals(screen.mControllerAdapter.data[0].video_url, play.getStringExtra("path"))
    }
}
