/*
 * Shows a two-score evaluation form for a medicine order, either read-only or editable depending
 * on the ShowComment extra. In read-only mode, the scores and comment from the intent are
 * displayed and the submit button is hidden. In edit mode, the rating bars write into
 * package_score and express_score, and the button submits them with the typed comment. After a
 * successful submit, an EventMedicine is posted on the default EventBus and the screen closes.
 */
package com.torvitor.gardaza.component.medicine

import android.annotation.SuppressLint

import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.buymedicine.model.EventMedicine
import com.torvitor.gardaza.component.medicine.business.MedicineOrderDetailModel
import com.torvitor.gardaza.utils.UiUtils

import kotlinx.android.synthetic.main.activity_reserve_evaluation.*

import org.greenrobot.eventbus.EventBus

/**
 * 药品评价界面
 */
class MedicineEvaluateActivity : BaseActivity() {

    var orderSn: String = ""
    var ShowComment = false
    var comment: String = ""
    /**
     * Both scores start at 0, which the submit check treats as not yet rated.
     */
    var express_score: Float = 0f
    var package_score: Float = 0f
    var model: MedicineOrderDetailModel? = null
    override fun getLayoutId(): Int = R.layout.activity_reserve_evaluation

    @SuppressLint("SetTextI18n")
    override fun build() {

        setTitle("评价")
        score1.text = "快递包装"
        score2.text = "送货速度"
        setTitleBack(R.mipmap.icon_cancel)
        initView()
    }

    private fun initView() {
        // Missing extras fall back to an empty order number and to edit mode.
        orderSn = intent.getStringExtra("com.gardaza.orderSn") ?: ""
        ShowComment = intent.getBooleanExtra("com.gardaza.ShowComment", false)
        if (ShowComment) {
            UiUtils.hide(button)

            package_score = intent.getFloatExtra("com.gardaza.package_score", 0f)
            express_score = intent.getFloatExtra("com.gardaza.express_score", 0f)
            comment = intent.getStringExtra("com.gardaza.comment") ?: ""
            // A blank comment hides the text field entirely instead of showing an empty read-only
            // box.
            if (comment.isBlank()) {
                UiUtils.hide(et_opinion)
            } else {
                UiUtils.show(et_opinion)
                et_opinion.setText(comment)
                et_opinion.isFocusable = false
            }

            // rb_effect_rate holds package_score and rb_smooth_rate holds express_score, the same
            // pairing the edit-mode listeners use.
            rb_effect_rate.rating = package_score
            rb_smooth_rate.rating = express_score

            rb_effect_rate.setIsIndicator(true)
            rb_smooth_rate.setIsIndicator(true)
        } else {
            rb_effect_rate.setIsIndicator(false)
            rb_smooth_rate.setIsIndicator(false)

            rb_effect_rate.setOnRatingBarChangeListener { _, rating, _ ->
                package_score = rating
            }
            rb_smooth_rate.setOnRatingBarChangeListener { _, rating, _ ->
                express_score = rating
            }
            button.setOnClickListener {
                // A rating of exactly 0 counts as missing. For example, 3 stars for packaging and
                // 0 for speed shows the toast and sends nothing.
                if (express_score == 0.0f || package_score == 0.0f) {
                    showToast("还有未评分项")
                } else submitAppointment()
            }
        }
    }

    private fun submitAppointment() {
        val map = newParam()
                .addParam("order_sn", orderSn)
                .addParam("patient_id", userId)
                .addParam("package_score", package_score)
                .addParam("express_score", express_score)
                .addParam("comment", et_opinion.text.toString())
        ant.run(apiService.addMedicineComment(map), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                // finish is only called here, so the form stays open unless the submit succeeds.
                EventBus.getDefault().post(EventMedicine())
                finish()
            }
        })
    }
}
