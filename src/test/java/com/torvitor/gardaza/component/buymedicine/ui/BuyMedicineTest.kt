package com.torvitor.gardaza.component.buymedicine.ui

import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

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

    /** J18: the medicine list -> add to cart with dose and frequency -> the cart holds it with its dosing. */
    @Test
    fun medicineAddedWithItsDosageShowsInTheCart() {
        Shop.signIn()
        val shop = Shop.open(BuyMedicineMainActivity::class.java)
        var row = Shop.shown(shop, "多巴丝肼片").parent as View
        while (Shop.find(row) { it.id == R.id.addCartImg } == null) row = row.parent as View
        Shop.tap(Shop.find(row) { it.id == R.id.addCartImg }!!)
        Shop.waitFor("the medicine's details") { shop.findViewById<View>(R.id.onceDoseRl)?.hasOnClickListeners() == true }
        choose("请选择单次药量", "1", shop)
        choose("请选择用药频次", "每日两次", shop)
        shop.findViewById<View>(R.id.addBt).performClick()
        Shop.shown(shop, "药品列表")
        shop.findViewById<View>(R.id.bottomRl).performClick()
        Shop.shown(shop, "购物车")
        Shop.shown(shop, "多巴丝肼片")
        Shop.shown(shop, "每日两次 1片") // the dosing the cart kept
    }
}
