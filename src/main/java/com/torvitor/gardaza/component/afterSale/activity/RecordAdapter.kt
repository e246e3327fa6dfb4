/*
 * Binds each after-sale processing record to a row showing its state name, change text and
 * creation time. The state name comes from the after_sale_record lookup keyed by operation_state.
 * Only a row matching the adapter's first item gets an extra marker, and only when its first_state
 * is HAVE_STOP.
 */
package com.torvitor.gardaza.component.afterSale.activity

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.afterSale.model.AfterSaleRecord
import com.torvitor.gardaza.component.afterSale.model.AfterSaleStateNameCode
import com.torvitor.gardaza.component.afterSale.model.FirstStatusCode
import java.text.SimpleDateFormat

class RecordAdapter : BaseQuickAdapter<AfterSaleRecord, BaseViewHolder>(R.layout.item_after_sale_record) {
    override fun convert(holder: BaseViewHolder, item: AfterSaleRecord) {
        val mStatusName = holder.getView<TextView>(R.id.mStatusName)
        // The first-row check compares with data[0] by equals, and the list is non-empty whenever
        // an item is being bound.
        if (data.get(0) == item) {
            if (item.first_state == FirstStatusCode.HAVE_STOP) {
                // A missing lookup entry is concatenated as the text null before the suffix.
                mStatusName.text = AfterSaleStateNameCode.after_sale_record.get(item.operation_state)+"(已终止)"
            } else {
                mStatusName.text = AfterSaleStateNameCode.after_sale_record.get(item.operation_state)
            }
        } else {
            mStatusName.setText(AfterSaleStateNameCode.after_sale_record.get(item.operation_state))
        }
        holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv).text = item.change_content
        // A new formatter is made per bound row, using the default locale and time zone; output
        // has minute precision with no seconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        holder.getView<TextView>(R.id.mCreateDate).text = sdf.format(item.createdate)
    }
}
