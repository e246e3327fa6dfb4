/*
 * Binds each paired collection record to a row that shows its collection time and an upload button
 * whose look depends on whether file_url is set.
 */
package com.torvitor.gardaza.component.device

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.remoteDataECG.business.ECGRecordBean
import java.text.SimpleDateFormat

class RecordAdapter : BaseQuickAdapter<ECGRecordBean, BaseViewHolder>(R.layout.item_plus_detail) {
    override fun convert(holder: BaseViewHolder, item: ECGRecordBean) {
        val mUpLoadTv = holder.getView<TextView>(R.id.mUpLoadTv)
        // collect_date is in milliseconds and is shown in the device's time zone as yyyy-MM-dd
        // HH:mm.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        holder.getView<TextView>(R.id.mRecordTv).text = dateFormat.format(item.collect_date)
        //根据上传状态设置按钮样式
        if (item.file_url.isNullOrEmpty()) {
            mUpLoadTv.text = "上传"
            mUpLoadTv.setTextColor(Color.parseColor("#3072F6"))
            mUpLoadTv.setBackgroundResource(R.drawable.stroke_26_3072f6)
        } else {
            mUpLoadTv.text = "已上传"
            mUpLoadTv.setTextColor(Color.parseColor("#919499"))
            mUpLoadTv.setBackgroundResource(R.color.C_ffffff)
        }
    }

}
