/*
 * Shows the details of one appointment order. The order id arrives as an Intent extra, and each
 * time the screen resumes the order is fetched from apiService and written into the doctor, time,
 * medicine, complaint, content and creation-date views. The order's service_status picks the
 * status icon, text and colour, and decides what the single bottom button says and does. While the
 * order is awaiting confirmation or awaiting the remote session, the button cancels it; otherwise
 * it leads back to the main screen to book again. Going back also closes two other reserve
 * activities and posts an EventFinish before this screen finishes.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_net.network.Callback
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.AppointmentOrderStatus
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.EventFinish
import com.torvitor.pinscomponentremoteprogram.section.main.RemoteProgramMainNewActivity
import com.torvitor.pinscomponentremoteprogram.section.order.data.InquiryBean
import com.torvitor.pinscomponentremoteprogram.utils.getDiseaseReplace
import com.torvitor.pinscomponentremoteprogram.utils.getOptionUser

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activivty_reserve_detail.*
import org.greenrobot.eventbus.EventBus

class RemoteReserveDetailActivity : BaseNewActivity() {
    override fun getLayoutId(): Int =R.layout.activivty_reserve_detail

    override fun build() {
        // If the extra is missing, orderId stays -1, and that value is still sent to
        // getOrderDetail.
        orderId = intent.getIntExtra("orderId", -1)
        setTitleTv(getString(R.string.reserve_detail))
        setTitleBack {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The order is loaded here rather than once in build, so it is fetched again whenever the
        // screen returns to the foreground, for example after the cancel-reason screen, and the
        // status and button follow the server's latest state.
        initData()
    }
    /**
     * Both the title back arrow and the system back key end up here. The two reserve activities
     * are closed through their static finishActivity, and EventFinish(true) goes to the default
     * EventBus before this activity finishes.
     */
    override fun onBackPressed() {
        RemoteReserveRemoteModuleActivity2.finishActivity()
        RemoteReserveRemoteModuleActivity3.finishActivity()
        EventBus.getDefault().post(EventFinish(true))
        finish()
    }
    /**
     * Filled in build from the Intent; -1 means no id was passed.
     */
    var orderId = -1

    private fun initData() {
        // Only onSuccess touches the views, so a failed request leaves whatever the screen showed
        // before. The onComplete override just calls super.
        ant.run(apiService.getOrderDetail(orderId), object : Callback<InquiryBean>(){
            override fun onSuccess(data: InquiryBean) {
                updateView(data)
            }

            override fun onComplete() {
                super.onComplete()
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateView(data: InquiryBean) {
        ImageUtils.displayRound(doctor_image,data.doctor_face_url,R.drawable.icon_default_doctor)
        tv_doctor_name.text=data.doctor_name
        doctor_position.text=data.doctor_position
        doctor_department.text=data.doctor_office
        tv_doctor_hospital.text=data.hospital_name
        // Keeps only the year-month-day part of appointment_date; the appointment_time text is
        // appended after two spaces.
        val formatter = SimpleDateFormat("yyyy-MM-dd")

        tv_order_number.text="${formatter.format(data.appointment_date)}  ${data.appointment_time}"
        if (data.medicines.isNullOrEmpty()) {
            tv_drug.text=getString(R.string.nothing)
        } else {
            // medicines is parsed as a JSON list of strings and each entry gets its own line. A
            // list that parses to empty also shows the "nothing" text.
            val list = JsonTools.fromJsonToList(data.medicines, String::class.java)
            if (list.isEmpty()) tv_drug.text=getString(R.string.nothing)
            else tv_drug.text=list.joinToString(separator = "\n")
        }

        // A null option_user is passed on as an empty string.
        note_1.text=getOptionUser(context, data.option_user ?: "")
        tv_chief_complaint.text=data.operation_note
        tv_reserve_content.text=if (data.content.isNullOrEmpty())getString(R.string.nothing) else  {
            // The text from getDiseaseReplace is used when it is non-empty; otherwise the raw
            // content is shown unchanged.
            val s = getDiseaseReplace(context, data.content)
            if (s.isNotEmpty()) s else data.content
        }
        // Unlike the appointment date, the creation date includes hours and minutes, separated
        // from the date by two spaces.
        val formatter2 = SimpleDateFormat("yyyy-MM-dd  HH:mm")
        tv_createDate_content.text=formatter2.format(data.createdate)
        // These are the same two statuses that the when below labels with the cancel text, so only
        // those states open the cancel-reason screen. Every other status gets the book-again
        // action, including TO_PROGRAM_START, whose button is hidden.
        if (data.service_status == AppointmentOrderStatus.TO_BE_CONFIRMED || data.service_status == AppointmentOrderStatus.TO_PROGRAM) {
            mButtonTv.setOnClickListener {
                // The cancel screen receives relation_id and module, not orderId.
                RemoteModuleCancelReasonActivity.startActivity(
                    this.context,
                    data.relation_id,
                    data.module
                )
            }
        } else {
            mButtonTv.setOnClickListener {

                // Inside the app named app_remote_program, navigation goes by route, with a bundle
                // flag keyed by the route string itself, and this screen is not finished.
                // Otherwise RemoteProgramMainNewActivity is started directly with
                // from_reserve_detail set, and this screen closes.
                if (RemoteContext.share.appName =="app_remote_program"){
                    val bundle = Bundle()
                    bundle.putBoolean("/remote/remoteMainActivity", true)
                    JumpPage("/remote/remoteMainActivity", bundle)
                }else{
                val intent =
                    Intent(context, RemoteProgramMainNewActivity::class.java)
                intent.putExtra("from_reserve_detail", true)
                context.startActivity(intent)
                finish()
                }
            }

        }
        // Each listed status sets its own button text and visibility, cancel-cause visibility,
        // icon and status text. A status not listed here leaves those views as they were.
        when (data.service_status) {
            AppointmentOrderStatus.TO_BE_CONFIRMED -> {
                mButtonTv.visibility=View.VISIBLE
                mButtonTv.text=getString(R.string.reserve_cancel)
                tv_cancel_cause.visibility=View.GONE
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait)
                tv_status.text=getString(R.string.wait_to_check)

            }
            AppointmentOrderStatus.CHECKED_CANCLE -> {
                mButtonTv.text=getString(R.string.appointment_again)
                mButtonTv.visibility=View.VISIBLE
                tv_cancel_cause.visibility=View.VISIBLE
                tv_status.text=getString(R.string.check_cancel)
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                // The three cancelled states and NOT_SERVICE colour the status text grey, while
                // COMPLETE uses a dark colour.
                tv_status.setTextColor(Color.parseColor("#939599"))
            }
            AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED -> {
                mButtonTv.text=getString(R.string.appointment_again)
                mButtonTv.visibility=View.VISIBLE
                tv_cancel_cause.visibility=View.VISIBLE
                tv_status.text=getString(R.string.check_refuse)
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                tv_status.setTextColor(Color.parseColor("#939599"))
            }
            AppointmentOrderStatus.TO_PROGRAM -> {
                mButtonTv.visibility=View.VISIBLE
                mButtonTv.text=getString(R.string.reserve_cancel)
                tv_cancel_cause.visibility=View.GONE
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait)
                tv_status.text=getString(R.string.wait_to_remote)
            }
            // While the remote session is running, the button is hidden and no action is offered.
            AppointmentOrderStatus.TO_PROGRAM_START -> {
                mButtonTv.visibility=View.GONE
                tv_cancel_cause.visibility=View.GONE
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_ing)
                tv_status.text=getString(R.string.current_remote)
            }
            AppointmentOrderStatus.CANCELED_DOCTOR -> {
                mButtonTv.text=getString(R.string.appointment_again)
                mButtonTv.visibility=View.VISIBLE
                tv_cancel_cause.visibility=View.VISIBLE
                tv_status.text=getString(R.string.serve_cancel)
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                tv_status.setTextColor(Color.parseColor("#939599"))
            }
            AppointmentOrderStatus.COMPLETE -> {
                mButtonTv.visibility=View.VISIBLE
                mButtonTv.text=getString(R.string.appointment_again)
                tv_cancel_cause.visibility=View.GONE
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_compltet)
                tv_status.text=getString(R.string.serve_compete)
                tv_status.setTextColor(Color.parseColor("#18191A"))
            }
            AppointmentOrderStatus.NOT_SERVICE -> {
                mButtonTv.visibility=View.VISIBLE
                mButtonTv.text=getString(R.string.appointment_again)
                tv_cancel_cause.visibility=View.GONE
                tv_status.text=getString(R.string.not_serve)
                iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                tv_status.setTextColor(Color.parseColor("#939599"))
            }
        }
    }
    companion object {
        /**
         * Writes the same "orderId" key that build reads; an id passed here becomes the order
         * requested in initData.
         */
        fun startActivity(context: Context, orderId: Int) {
            val intent = Intent(context, RemoteReserveDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }
}
