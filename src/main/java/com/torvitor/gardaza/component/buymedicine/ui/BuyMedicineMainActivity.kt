/*
 * Hosts the buy-medicine screens in activity_buy_medicine with the base toolbar hidden.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class BuyMedicineMainActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_buy_medicine

    override fun build() {
        hideToolbar()
    }
}
