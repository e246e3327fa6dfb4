package com.torvitor.gardaza.component.afterSale.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One after-sale order as afterSaleApply and afterSaleDetail return it. Prices are in fen; a null
 * price has no result yet. deductible_deposit 1 takes the repair fee from the deposit. express is
 * the parcel on its way, if any.
 */
@Parcelize
data class AfterSaleDetail(
    var id: Int = 0,
    var state: Int = 0,
    var first_state: Int = 0,
    var order_type: Int = 0,
    var icon_url: String? = null,
    var product_name: String? = null,
    var model: String? = null,
    var serial: String? = null,
    var deposit_price: Int? = null,
    var maintenance_price: Int? = null,
    var deductible_deposit: Int? = null,
    var back_amount: Int = 0,
    var oa_invoice_url_list: List<String>? = null,
    var stop_reason: String? = null,
    var reject_reason: String? = null,
    var express: ExpressData? = null
) : Parcelable
