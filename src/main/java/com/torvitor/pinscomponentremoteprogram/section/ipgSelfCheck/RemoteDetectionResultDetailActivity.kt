/*
 * Shows the detailed view of one telemetry record. build reads the TelemetryDataBean from the
 * intent and parses its tele_parser into pulserParser. initValue then fills the colored score, the
 * formatted creation date, the PulserDetailView2 parameters and the visibility of group_act_info.
 * Other screens open it through the companion startActivity, which stores the bean under
 * P_TELEPRO_BEAN.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.PulserDetailView2
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.IPulserParser
import kotlinx.android.synthetic.main.activity_detection_result_detail_new.*

import java.text.SimpleDateFormat

class RemoteDetectionResultDetailActivity : BaseNewActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_detection_result_detail_new
    }

    lateinit var bean: TelemetryDataBean
    lateinit var pulserParser: IPulserParser
    override fun build() {
        setTitleTv(getString(R.string.check_detail))
        // The non-null cast throws when the extra is missing or null, and startActivity allows a
        // null bean to be passed.
        bean = (intent.getSerializableExtra(P_TELEPRO_BEAN) as TelemetryDataBean)
        val pinsBLEDeviceType = PinsBLEDeviceType.getPinsBLEDeviceType(bean.tele_model.toString())
        pulserParser = RemoteProtocolFactory.parseParam(pinsBLEDeviceType, bean.tele_parser)
        // pulserParser must be assigned before initValue reads it. An unknown model falls back to
        // PINS only for the detail view, while the parser received the raw lookup result.
        initValue(pinsBLEDeviceType ?: PinsBLEDeviceType.PINS)
    }

    private fun initValue(pinsBLEDeviceType: PinsBLEDeviceType) {
        var score: Int = pulserParser.getScore()
        // Same strict bands as the result screen: 80 gets the middle color, 81 the first.
        if (score > 80) {
            tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_49C4F3))
        } else if (score > 60) {
            tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_FDBE3E))
        } else {
            tv_score.setTextColor(ContextCompat.getColor(context, R.color.C_FF6E80))
        }
        tv_score.setText(score.toString())

        // Formats in the device's default locale and time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val createDate = sdf.format(bean.tele_createdate)
        tv_date.setText(createDate)

        val pulser_detail: PulserDetailView2 = findViewById<PulserDetailView2>(R.id.pulser_detail) as PulserDetailView2

        pulser_detail.setParamString(pinsBLEDeviceType,bean.tele_parser)
        // group_act_info is visible only when the parser reports a group_act value.
        group_act_info.show(pulserParser.group_act != null)
    }

    companion object {
        fun startActivity(context: Context, bean: TelemetryDataBean?) {
            val starter = Intent(context, RemoteDetectionResultDetailActivity::class.java)
            starter.putExtra(P_TELEPRO_BEAN, bean)
            context.startActivity(starter)
        }

        val P_TELEPRO_BEAN = "P_TELEPRO_BEAN"
    }

}
