package com.torvitor.gardaza.component.buymedicine.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.netease.nimlib.sdk.LocalIm
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.buymedicine.data.repo.MedicineRepo
import com.torvitor.gardaza.component.buymedicine.ui.adapter.MedicineAdapter
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.support.im.NIMInitManager
import com.torvitor.gardaza.utils.ImUtils
import com.torvitor.gardaza.base.CommonFragmentActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class BuyMedicineTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    private fun choose(field: String, item: String, screen: BuyMedicineMainActivity) {
        Shop.tap(Shop.shown(screen, field))
        Shop.waitFor("the $field list") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().window!!.decorView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        Shop.tap(Shop.find(list) { it is android.widget.TextView && it.text.toString() == item }!!)
    }

    /**
     * The medicine list -> a medicine's detail and back -> add to cart with dose and frequency ->
     * the cart holds it with its dosing (after a back, the navigation goes on from the list).
     */
    @Test
    fun medicineAddedWithItsDosageShowsInTheCart() {
        Shop.signIn()
        val shop = Shop.open(BuyMedicineMainActivity::class.java)
        Shop.tap(Shop.shown(shop, "多巴丝肼片"))
        Shop.shown(shop, "药品详情")
        shop.onBackPressedDispatcher.onBackPressed()
        Shop.shown(shop, "药品列表")
        var row = Shop.shown(shop, "多巴丝肼片").parent as View
        while (Shop.find(row) { it.id == R.id.addCartImg } == null) row = row.parent as View
        Shop.tap(Shop.find(row) { it.id == R.id.addCartImg }!!)
        Shop.waitFor("the medicine's details") { shop.findViewById<View>(R.id.onceDoseRl)?.hasOnClickListeners() == true }
        choose("请选择单次药量", "1", shop)
        choose("请选择用药频次", "每日两次", shop)
        shop.findViewById<View>(R.id.addBt).performClick()
        Shop.shown(shop, "药品列表")
        Shop.tap(Shop.shown(shop, "去购物车")) // the cart bar's label
        Shop.shown(shop, "购物车")
        Shop.shown(shop, "多巴丝肼片")
        Shop.shown(shop, "每日两次 1片") // the dosing the cart kept
        Shop.shown(shop, "去结算") // its checkout, by what it does

        // the drug-user form of a patient with no record yet (from the prescription screen) opens with nothing chosen
        val prescription = Shop.open(PrescriptionInfoActivity::class.java, Intent().putExtra("cartIdList", "[1]"))
        Shop.tap(Shop.shown(prescription, "请填写用药人信息"))
        val form = Shop.open(CommonFragmentActivity::class.java, Shop.started(prescription)!!)
        Shop.shown(form, "用药人信息")
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); Thread.sleep(10) } // its last record asked and answered
        assertFalse(form.findViewById<RadioButton>(R.id.radio_2).isChecked)
        assertNull(ShadowDialog.getShownDialogs().find { it.isShowing }) // no "您没有在线下就诊…" of its own
        // each question in words; its tag list only once answered 是
        Shop.shown(form, "是否有药物过敏史？")
        Shop.shown(form, "是否在线下医院就诊？")
        assertFalse(form.findViewById<View>(R.id.drug_taglayout).isShown || form.findViewById<View>(R.id.disease_taglayout).isShown)
        form.findViewById<RadioButton>(R.id.radio_1).performClick()
        assertTrue(form.findViewById<View>(R.id.disease_taglayout).isShown && !form.findViewById<View>(R.id.drug_taglayout).isShown)
    }

    /** A saved drug user without diagnosis_type shows on the prescription screen, without diagnosis lines. */
    @Test
    fun drugUserWithoutDiagnosisTypeShowsOnThePrescriptionScreen() {
        val patient = Shop.signIn()
        // a record saved without diagnosis_type
        RetrofitTools.createApi(ApiService::class.java).addUserDrugInfo(ParamMap().addParam("patient_id", patient.patientId)
            .addParam("patient_name", "张三").addParam("id_card", "11010519491231002X").addParam("allergy_type", 0)
            .addParam("gender", 1).addParam("age", 76)).blockingFirst()
        val prescription = Shop.open(PrescriptionInfoActivity::class.java, Intent().putExtra("cartIdList", "[1]"))
        Shop.shown(prescription, "张三 男 76")
        assertFalse(prescription.findViewById<View>(R.id.user_disease).isShown || prescription.findViewById<View>(R.id.user_allergy).isShown)
    }

    /** The drug-user form sends, for a 15-digit ID number (born 1949), the years since birth as the age. */
    @Test
    fun ageFromA15DigitIdNumberIsTheYearsSinceBirth() {
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        assertEquals(year - 1949, com.torvitor.gardaza.utils.FormatUtils.IdNoToAge("110105491231002"))
    }

    /** The shop's way in: the pharmacy's chat on the Doctors tab's inquiry list; its tips open the shop. */
    @Test
    fun pharmacyChatOnTheInquiryListOpensTheShop() {
        Shop.signIn()
        NIMInitManager.initIM(RuntimeEnvironment.getApplication()) // as PrivatePolicyActivity does once the patient consents
        val pharmacy = ImUtils.setDebugSuffix(RemoteSettingUtils.getMedicineDoctorID())
        LocalIm.get().putUserInfo(pharmacy, "药房", "", null) // the pharmacy's account, as the IM server holds it
        LocalIm.get().receiveText(pharmacy, "您的处方已审核")
        val main = Shop.open(MainActivity::class.java)
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // the page's list, laid out on a phone's screen
        var list: View? = null
        Shop.waitFor("the session list") { list = Shop.find(main.findViewById(R.id.session_list)) { it is RecyclerView }; list != null }
        Shop.waitFor("the pharmacy's chat") { list!!.measure(0, 0); list!!.layout(0, 0, 1080, 1920); (list as RecyclerView).childCount > 0 }
        Shop.tap(Shop.shown(main, "药房"))
        // (what the start and sign-in opened before comes first)
        val chat = generateSequence { Shop.started(main) }.first { it.component!!.className == InquiryMessageActivity::class.java.name }
        val session = Shop.open(InquiryMessageActivity::class.java, chat)
        Shop.waitFor("the tips") { session.findViewById<View>(R.id.tv_tips_2).hasOnClickListeners() }
        session.findViewById<View>(R.id.tv_tips_2).performClick()
        assertEquals(BuyMedicineMainActivity::class.java.name, Shop.started(session)!!.component!!.className)
    }

    /** A step of the list's stepper that the server refuses (the session ended there) changes neither the row's amount nor the cart count. */
    @Test
    fun listStepRefusedByTheServerKeepsTheAmount() {
        Shop.signIn()
        runBlocking { MedicineRepo.getInstance().addShoppingCartGoods(501, 1, "每日两次", "1") }
        val shop = Shop.open(BuyMedicineMainActivity::class.java)
        val cart = ViewModelProvider(shop)[ShoppingCartViewModel::class.java]
        val list = Shop.find(shop.window.decorView) { it is RecyclerView } as RecyclerView
        Shop.waitFor("the list and the cart") { list.childCount > 0 && cart.medicineTotalNum.get() == 1 }
        // the row of the medicine in the cart, with its amount as the server's list reports it
        val bean = (list.adapter as MedicineAdapter).data[0].apply { amount_in_cart = 1 }
        list.adapter!!.notifyItemChanged(0)
        Shop.waitFor("the row's stepper") { list.getChildAt(0).findViewById<View>(R.id.plusMinusView).visibility == View.VISIBLE }
        RetrofitTools.createApi(ApiService::class.java).userExitTag(ParamMap()).blockingFirst() // the session ends on the server
        Shop.tap(list.getChildAt(0).findViewById(R.id.plusImg))
        Shop.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertEquals(1, bean.amount_in_cart)
        assertEquals(1, cart.medicineTotalNum.get())
    }
}
