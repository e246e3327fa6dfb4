/*
 * Shows a doctor's diagnosis and disposal advice on a full page, filled in build from the intent
 * extras that AdviceViewHolder sends.
 */
package com.torvitor.gardaza.support.im.extension.Advice

import android.widget.TextView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class DoctorJudgmentAdviceActivity : BaseActivity() {
    var disposal_advice: String = ""
    var primary_diagnosis: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_docotor_judgment_advice
    }

    override fun build() {
        setTitle("诊断与建议")
        // A missing extra becomes an empty string rather than null, so the TextViews show blank
        // text.
        disposal_advice = intent.getStringExtra("disposal_advice") ?: ""
        primary_diagnosis = intent.getStringExtra("primary_diagnosis") ?: ""
        findViewById<TextView>(R.id.mJudgmentTv).text = primary_diagnosis
        findViewById<TextView>(R.id.mAdviceTv).text = disposal_advice
    }
}
