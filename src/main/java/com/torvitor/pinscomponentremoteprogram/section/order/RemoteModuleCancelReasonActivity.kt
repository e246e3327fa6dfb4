/*
 * Collects a cancellation reason and sends it to one of two cancel endpoints. Four reason views
 * toggle on tap, and each one keeps its label plus a "/" separator in its own textReason field.
 * Tapping the title's right action runs save(), which joins those fields in a fixed order with the
 * free-text note, validates the result and picks the request by the type extra. startActivity in
 * the companion supplies the extras that build() reads, and a successful request finishes the
 * activity.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Callback
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.InquiryType
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import org.apache.commons.lang3.StringUtils

class RemoteModuleCancelReasonActivity : BaseNewActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_remote_cancel_reason
    }

    /**
     * Each holds its label followed by "/" while that reason is selected and is empty otherwise;
     * save() concatenates them as they are.
     */
    var textReason1 = ""
    var textReason2 = ""
    var textReason3 = ""
    var textReason4 = ""
    /**
     * The second reason's label depends on RemoteContext.share.appName and is used both as the
     * view text and in the submitted content.
     */
    val secondReason =
        if (RemoteContext.share.appName == "app_remote_program") R.string.remote_second_reason else R.string.inquiry_second_reason
    /**
     * Selection flags for the four reason views; each click handler flips one and sets that view's
     * text, hint and selected state from it.
     */
    var reasonOne = false
    var reasonTwo = false
    var reasonThree = false
    var reasonFour = false

    private var inquiryId: Int = 0
    private var type = 0
    override fun build() {
        // Both default to 0 when the extra is missing; save() sends inquiryId as the id and
        // compares type against InquiryType.REMOTE.
        inquiryId = intent.getIntExtra(EXTRA_VIDEO_ID, 0)
        type = intent.getIntExtra(EXTRA_TYPE_ID, 0)
        setTitleTv(getString(R.string.cancel_season))
        setTitleBackImage(R.mipmap.icon_cancel)
        setTitleRight(getString(R.string.ok))
        setTitleRightListener {
            save()
        }
        findViewById<TextView>(R.id.reason_1).setOnClickListener {
            // Selecting shows the label as text, and deselecting empties the text and puts the
            // label back as the hint, so the same words show either way and only the selected
            // state and textReason1 change.
            if (!reasonOne) {
                findViewById<TextView>(R.id.reason_1).text = getString(R.string.reason_one)
                textReason1 = getString(R.string.reason_one) + "/"
                reasonOne = true
            } else {
                findViewById<TextView>(R.id.reason_1).text = ""
                findViewById<TextView>(R.id.reason_1).hint = getString(R.string.reason_one)
                textReason1 = ""
                reasonOne = false
            }
            findViewById<TextView>(R.id.reason_1).isSelected = reasonOne
        }
        findViewById<TextView>(R.id.reason_2).setOnClickListener {
            if (!reasonTwo) {
                findViewById<TextView>(R.id.reason_2).text = getString(secondReason)
                textReason2 = getString(secondReason) + "/"
                reasonTwo = true
            } else {
                findViewById<TextView>(R.id.reason_2).text = ""
                textReason2 = ""
                findViewById<TextView>(R.id.reason_2).hint = getString(secondReason)
                reasonTwo = false
            }
            findViewById<TextView>(R.id.reason_2).isSelected = reasonTwo
        }
        findViewById<TextView>(R.id.reason_3).setOnClickListener {
            if (!reasonThree) {
                findViewById<TextView>(R.id.reason_3).text = getString(R.string.reason_three)
                textReason3 = getString(R.string.reason_three) + "/"
                reasonThree = true
            } else {
                findViewById<TextView>(R.id.reason_3).text = ""
                textReason3 = ""
                findViewById<TextView>(R.id.reason_3).hint = getString(R.string.reason_three)
                reasonThree = false
            }
            findViewById<TextView>(R.id.reason_3).isSelected = reasonThree
        }
        findViewById<TextView>(R.id.reason_4).setOnClickListener {
            if (!reasonFour) {
                findViewById<TextView>(R.id.reason_4).text = getString(R.string.reason_four)
                textReason4 = getString(R.string.reason_four) + "/"
                reasonFour = true
            } else {
                findViewById<TextView>(R.id.reason_4).text = ""
                textReason4 = ""
                findViewById<TextView>(R.id.reason_4).hint = getString(R.string.reason_four)
                reasonFour = false
            }
            findViewById<TextView>(R.id.reason_4).isSelected = reasonFour
        }
    }

    fun save() {
        // A note made only of whitespace is reset to empty, so it adds no spaces to content and
        // counts as no note in the checks below.
        if (findViewById<EditText>(R.id.note) == null || StringUtils.isBlank(
                findViewById<EditText>(
                    R.id.note
                ).text.toString()
            )
        ) {
            findViewById<EditText>(R.id.note).setText("")
        }
        // Reasons appear in the order one to four whatever order they were tapped in; tapping four
        // and then one yields "label1/label4/" followed by the note.
        var content =
            textReason1 + textReason2 + textReason3 + textReason4 + findViewById<EditText>(R.id.note).text
        if (content.isEmpty()) {
            showAlert(getString(R.string.cancel_reson_cannot_empty))
            return
        }
        // Choosing the fourth reason requires a note: the label is looked for inside content, and
        // the save stops if the note field is empty.
        if (content.contains(getString(R.string.reason_four)) && TextUtils.isEmpty(
                findViewById<EditText>(
                    R.id.note
                ).text.toString()
            )
        ) {
            showAlert(getString(R.string.input_cancel_reason))
            return
        }
        // without a note the text ends with the "/" separator of the last reason
        if (StringUtils.isBlank(findViewById<EditText>(R.id.note).text.toString())) {
            // For example, reasons one and three with no note give "label1/label3/", which becomes
            // "label1/label3"; with a note, the last "/" stays as the separator before the note
            // text.
            content = content.substring(0, content.length - 1)
        }

        // Non-remote types go to cancel with the text under "note" plus the type; the remote type
        // goes to patientCancelAppointment with the text under "operation_note" and no type.
        if (type != InquiryType.REMOTE) {
            val cancelParam =
                newParam().addParam("user_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId()).addParam("id", inquiryId)
                    .addParam("note", content).addParam("type", type)
            ant.run(apiService.cancel(cancelParam), object : Callback<Any>() {
                override fun onSuccess(o: Any) {
                    finish()
                }
            })
        } else {
            val cancelParam =
                newParam().addParam("id", inquiryId).addParam("operation_note", content)
                    .addParam("user_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
            ant.run(
                apiService.patientCancelAppointment(cancelParam),
                object : Callback<Any>() {
                    override fun onSuccess(o: Any?) {
                        showToast(getString(R.string.reaserve_have_cancel))
                        finish()
                    }
                })
        }
    }

    companion object {
        private val EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID"
        private val EXTRA_TYPE_ID = "EXTRA_TYPE_ID"
        private val EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE"
        private val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        /**
         * Supplies the two extras build() reads: videoId becomes inquiryId, and type selects the
         * cancel endpoint in save().
         */
        fun startActivity(context: Context, videoId: Int, type: Int) {
            val intent = Intent(context, RemoteModuleCancelReasonActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_ID, videoId)
            intent.putExtra(EXTRA_TYPE_ID, type)
            context.startActivity(intent)
        }
    }
}
