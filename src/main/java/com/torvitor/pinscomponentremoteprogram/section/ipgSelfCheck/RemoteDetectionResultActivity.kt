/*
 * Shows the self-check result for one telemetry record. build reads a TelemetryDataBean from the
 * launching intent and has RemoteProtocolFactory parse its tele_parser for the device type named
 * by tele_model. It then renders the parser's score and diagnose notices: the score picks one of
 * three background drawables, and each notice becomes its own styled TextView in ll_problem. The
 * button passes the same bean on to RemoteDetectionResultDetailActivity.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.utils.dip2px
import kotlinx.android.synthetic.main.activity_detection_module_result.*

import java.util.Locale

class RemoteDetectionResultActivity : BaseNewActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_detection_module_result
    }

    var bean: TelemetryDataBean? = null

    override fun build() {
        setTitleTv(getString(R.string.label_check_result))
        // The key string equals RemoteDetectionResultDetailActivity.P_TELEPRO_BEAN, so one bean
        // can flow from this screen to the detail screen.
        bean = intent.getSerializableExtra("P_TELEPRO_BEAN") as TelemetryDataBean?
        val device = PinsBLEDeviceType.getPinsBLEDeviceType(bean?.tele_model.toString())
        // bean!! throws when the intent carries no bean, so build stops before any view is filled.
        val pulserParser = RemoteProtocolFactory.parseParam(device, bean!!.tele_parser)

        val score: Int = pulserParser.getScore()
        val diagnoseNotices = pulserParser.getDiagnoseNotices()
        // Both comparisons are strict: a score of 80 takes the middle drawable and 60 takes the
        // last one, while 81 takes the first.
        if (score > SCORE_80) {
            container.background = ContextCompat.getDrawable(context, R.drawable.corner_0_1fa2ff_12d8fa)
        } else if (score > SCORE_60) {
            container.background = ContextCompat.getDrawable(context, R.drawable.corner_0_f2994a_fdbe3e)
        } else {
            container.background = ContextCompat.getDrawable(context, R.drawable.corner_0_ff6a99_fbb9a9)
        }
        scoreTv.text = score.toString()
        // At 100 or above, the count line keeps whatever the layout defines; below that, it shows
        // how many notices were found.
        if(score<SCORE_100) {
            text.setText(String.format(Locale.getDefault(), getString(R.string.label_find_n_problem), diagnoseNotices.size))
        }
        // Each notice gets 5dp margins and 15dp padding converted with dip2px, so three notices
        // add three separate views to ll_problem.
        for (i in diagnoseNotices.indices) {
            var textView = TextView(context)
            var layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                dip2px(context, 5F),
                dip2px(context, 5F),
                dip2px(context, 5F),
                dip2px(context, 5F)
            )

            textView.layoutParams = layoutParams
            textView.setPadding(
                dip2px(context, 15F),
                dip2px(context, 15F),
                dip2px(context, 15F),
                dip2px(context, 15F)
            )
            textView.setTextColor(ContextCompat.getColor(context,R.color.C_212121))
            textView.textSize = 15F
            textView.background = ContextCompat.getDrawable(context, R.drawable.corner_5_f1f1f1)
            textView.setText(diagnoseNotices[i])
            ll_problem.addView(textView)

        }
        button.setOnClickListener {
            RemoteDetectionResultDetailActivity.startActivity(context, bean)
        }


    }

    /**
     * Score band limits read by build; 100 is the score at which the problem count is not written.
     */
    val SCORE_60 = 60
    val SCORE_80 = 80
    val SCORE_100 = 100
}
