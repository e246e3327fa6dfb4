package com.torvitor.gardaza.component.afterSale.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    private fun noBandUnderTheStepBar(steps: ViewGroup) =
        assertEquals("no band under the step bar", (steps.getChildAt(0) as ViewGroup).getChildAt(0).height, steps.height)

    /** A new request (each field under its heading, the patient's device, a question type, the photo menu) is submitted, shows as under review and is listed; reviewed, it asks for the deposit's address. */
    @Test
    fun newRequestIsSubmittedAndListed() {
        Shop.signIn()
        // the patient's controller, as DeviceAddActivity adds it
        RetrofitTools.createApi(PinsDevApiService::class.java)
            .addMyProduct(UserUtils.getHeader(), ParamMap().addParam("serial", "C1000001")).blockingFirst()
        val list = Shop.open(AfterSaleRecordListActivity::class.java)
        list.findViewById<View>(R.id.tv_active).performClick()
        val detail = Shop.open(AfterSaleDetailActivity::class.java, Shop.started(list)!!)
        Shop.shown(detail, "无法充电")
        listOf("问题类型", "姓名", "手机号", "是否需要备品").forEach { Shop.shown(detail, it) } // each field's heading
        noBandUnderTheStepBar(detail.findViewById(R.id.fl_step_view))
        detail.findViewById<EditText>(R.id.et_name).setText("王五")
        detail.findViewById<EditText>(R.id.et_phone).setText("13700000000")
        detail.findViewById<RadioButton>(R.id.radio_2).isChecked = true
        Shop.tap(Shop.shown(detail, "体外设备：")) // the device row, by its words
        val pick = shadowOf(detail).nextStartedActivityForResult
        val select = Shop.open(AfterSaleProductSelectActivity::class.java, pick.intent)
        Shop.tap(Shop.shown(select, "产品编号：C1000001"))
        shadowOf(detail).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        Shop.tap(Shop.shown(detail, "无法充电"))
        // the photo tile asks its permissions first; allowed, it offers the camera and the album
        Account.grantDeclared()
        detail.findViewById<View>(R.id.iv_photo).performClick()
        val app = RuntimeEnvironment.getApplication()
        Shop.waitFor("the photo menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertTrue("从相册选择" in Account.texts(shadowOf(app).latestPopupWindow.contentView))
        shadowOf(app).latestPopupWindow.dismiss()
        detail.findViewById<View>(R.id.tv_active).performClick()
        Shop.shown(detail, "提交成功！")
        noBandUnderTheStepBar(detail.findViewById(R.id.mStepView)) // the request's progress

        val again = Shop.open(AfterSaleRecordListActivity::class.java)
        Shop.shown(again, "产品类型：患者程控器") // the request keeps the product's name and serial
        Shop.shown(again, "产品编号：C1000001")
        Shop.shown(again, "产品型号：PC100")
        Shop.shown(again, "待审核")
        // reviewed, the deposit step: its screen asks for the address the spare part goes to
        BackendStandin.store().setFor(SpTools.getString("KEY_LOGIN_NAME"), "after_sale", """{"state":103,"order_type":101}""")
        val deposit = Shop.open(AfterSaleRecordListActivity::class.java)
        Shop.tap(Shop.shown(deposit, "产品编号：C1000001"))
        val pay = Shop.open(AfterSaleDetailActivity::class.java, Shop.started(deposit)!!)
        Shop.shown(pay, "请选择收货地址")
        noBandUnderTheStepBar(pay.findViewById(R.id.mStepView))
    }
}
