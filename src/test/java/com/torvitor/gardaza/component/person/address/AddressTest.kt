package com.torvitor.gardaza.component.person.address

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    private fun fill(detail: AddressDetailActivity, name: String, tel: String) {
        detail.findViewById<EditText>(R.id.name_et).setText(name)
        detail.findViewById<EditText>(R.id.tel_et).setText(tel)
        detail.findViewById<EditText>(R.id.address_et).setText("长安街1号")
    }

    /** The list's add button, the province/city/area picker, save; the list shows the new address. */
    @Test
    fun addedAddressShowsInTheList() {
        Shop.signIn()
        val list = Shop.open(AddressListActivity::class.java)
        Shop.waitFor("the empty list") { list.findViewById<View>(R.id.empty_text).visibility == View.VISIBLE }
        list.findViewById<View>(R.id.button).performClick()
        val detail = Shop.open(AddressDetailActivity::class.java, Shop.started(list)!!)
        fill(detail, "张三", "13800000000")
        detail.findViewById<View>(R.id.province_et).performClick()
        Shop.tapInPopup("选择省份/地区", "上海市")
        Shop.tapInPopup("选择城市", "上海市")
        Shop.tapInPopup("选择区/县", "浦东新区")
        detail.findViewById<View>(R.id.button).performClick()
        Shop.waitFor("the detail to close") { detail.isFinishing }

        val again = Shop.open(AddressListActivity::class.java)
        Shop.shown(again, "张三")
        Shop.shown(again, "上海市上海市浦东新区长安街1号")
    }

    /** Saving stops at the first field that fails its rule, and sends nothing. */
    @Test
    fun savingChecksNameTelephoneAndRegionInTurn() {
        Shop.signIn()
        val detail = Shop.open(AddressDetailActivity::class.java)
        fun error(id: Int) = detail.findViewById<TextInputLayout>(id).error?.toString()
        val save = detail.findViewById<View>(R.id.button)
        fill(detail, "张", "13800000000")
        save.performClick()
        assertEquals("收件人姓名长度应在2到10之间", error(R.id.name))
        fill(detail, "张三", "1380000")
        save.performClick()
        assertEquals("请输入正确的收件人电话", error(R.id.tel))
        fill(detail, "张三", "13800000000")
        save.performClick()
        assertEquals("请选择您所在地区", error(R.id.province))
        assertFalse(detail.isFinishing)
        assertTrue(error(R.id.name) == null && error(R.id.tel) == null)
    }

    /** An address deleted with a long press, then another one edited and saved: leaving the list still tells the caller of the deletion. */
    @Test
    fun deletionIsReportedAfterAnotherAddressIsEdited() {
        val me = Shop.signIn()
        val api = RetrofitTools.createApi(ApiService::class.java)
        for (name in listOf("张三", "李四")) {
            api.addAddress(ParamMap().addParam("patient_id", me.patientId).addParam("name", name).addParam("telephone", "13800000000")
                .addParam("province", "上海市").addParam("city", "上海市").addParam("area", "浦东新区").addParam("address", "长安街1号")
                .addParam("is_default", 0)).blockingFirst()
        }
        val list = Shop.open(AddressListActivity::class.java)
        (Shop.shown(list, "张三").parent as View).performLongClick()
        Shop.ok() // 删除地址
        Shop.ok() // 确定要删除该地址吗？
        Shop.waitFor("the deleted address gone") { Shop.find(list.window.decorView) { it is android.widget.TextView && it.text.toString() == "张三" } == null }
        Shop.find(Shop.shown(list, "李四").parent as View) { it.id == R.id.editAddressImg }!!.performClick()
        shadowOf(list).receiveResult(Shop.started(list)!!, Activity.RESULT_OK, Intent()) // the edited address saved
        list.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertTrue(shadowOf(list).resultIntent.getBooleanExtra("com.gardaza.hasDeleted", false))
    }
}
