/*
 * Binds one telemetry record to a list row. It formats the record's creation time, then parses the
 * stored payload through RemoteProtocolFactory for the record's model. It colours the score by
 * band and rebuilds the notice lines as TextViews. A score or notice list that is missing is
 * computed once and written back onto the item, so later binds keep that value.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.utils.dip2px
import java.text.SimpleDateFormat

class RecordAdapter :
    BaseQuickAdapter<TelemetryDataBean, BaseViewHolder>(R.layout.adapter_detection_record) {
    override fun convert(holder: BaseViewHolder, item: TelemetryDataBean) {
        val date = holder.getView<TextView>(R.id.tv_date)
        val score = holder.getView<TextView>(R.id.tv_score)
        val notices = holder.getView<LinearLayout>(R.id.ll_problem)

        // A new formatter is built on each bind with the default locale and time zone, so the
        // shown time follows device settings.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        date.text = format.format(item.tele_createdate)

        try {
            // Parsing runs on every bind. Any exception, including the !! below on a null parsed
            // score, is logged and the score and notice views are cleared.
            val parse = RemoteProtocolFactory.parseParam(
                PinsBLEDeviceType.getPinsBLEDeviceType(item.tele_model.toString()),
                item.tele_parser
            )
            // 没有score,notices重新计算
            if (item.score == null) item.score = parse.getScore()
            if (item.notices == null) item.notices = parse.diagnoseNotices
            score.text = item.score.toString()

            // The bands are strict: 85 gets C_3072F6, exactly 80 falls to C_FF9800, and exactly 60
            // falls to C_FF4D4F.
            if (item.score!! > 80) {
                score.setTextColor(ContextCompat.getColor(context, R.color.C_3072F6))
            } else if (item.score!! > 60) {
                score.setTextColor(ContextCompat.getColor(context, R.color.C_FF9800))
            } else {
                score.setTextColor(ContextCompat.getColor(context, R.color.C_FF4D4F))
            }

            // Rows are recycled, so old notice views must be removed first or a previous record's
            // notices would remain under this one.
            notices.removeAllViews()
            val problem = item.notices
            if (!problem.isNullOrEmpty()) {
                // Each notice becomes its own full-width TextView with an 8dp top gap and no other
                // margin; a null or empty list leaves the container empty.
                for (i in problem.indices) {
                    val problemDetail = problem[i]
                    val tv = TextView(context)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(
                        dip2px(context, 0f),
                        dip2px(context, 8f),
                        dip2px(context, 0f),
                        dip2px(context, 0f)
                    )
                    tv.layoutParams = params
                    tv.setTextColor(ContextCompat.getColor(context, R.color.C_919499))
                    tv.textSize = 15f
                    tv.text = problemDetail
                    notices.addView(tv)
                }
            }
        } catch (e: Exception) {
            PinsLogger.logError(e.toString())
            score.text = ""
            notices.removeAllViews()
        }
    }
}
