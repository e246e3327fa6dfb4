/*
 * Gates the reservation page behind agreement, using an image view whose selected state stands for
 * agreement. It also shows the reserved doctor's card and a price block. The per-user read flag in
 * preferences sets the starting state in build and is written by toReserveActivity2 just before it
 * opens RemoteReserveRemoteModuleActivity2 and closes this screen. The privacy and
 * service-agreement links each open a web page. showInfo picks one of three price layouts, based
 * on whether CurrentDoctorInfoHolder.packageId is set and on show_discount.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.FormatUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.webView.WebActivity
import kotlinx.android.synthetic.main.activity_remote_protocol_new.*

/**
 * 远程程控 协议页面
 */
class RemoteProtocolActivity : BaseNewActivity() {

    override fun getLayoutId(): Int = R.layout.activity_remote_protocol_new

    override fun build() {
        setTitleTv("远程程控")
        // Submit reads only isSelected, so the icon and the selected state are set together to
        // keep what is drawn in line with what is checked.
        if (SpTools.getBoolean("KEY_HOSPITAL_PROTOCOL_READ" + com.torvitor.pinscomponentremoteprogram.utils.getUserId(), false)) {
            cb_agree.setImageResource(R.drawable.icon_toggle_check_box_select)
            cb_agree.isSelected=true
        } else {
            cb_agree.setImageResource(R.drawable.icon_toggle_check_box)
            cb_agree.isSelected=false
        }
        // Clicks on a selected box are ignored, so agreement can be given here but never
        // withdrawn; on an unselected box the checked icon is set and the state then flips to
        // selected.
        cb_agree.setOnClickListener {
            //已同意后不能再取消
            if (cb_agree.isSelected) {
                return@setOnClickListener
            }
            if (!cb_agree.isSelected) {
                cb_agree.setImageResource(R.drawable.icon_toggle_check_box_select)
            } else {
                cb_agree.setImageResource(R.drawable.icon_toggle_check_box)
            }
            cb_agree.isSelected = !cb_agree.isSelected
        }
        //显示预约医生信息
        CurrentDoctorRemoteInfo.reserveDoctorBean?.let {
            showInfo(it)
        }

        privacy.setOnClickListener {
            //隐私政策
            WebActivity.start(context, "https://res.example/html/protocol/protocol_privacy_policy_3.3.1.html", "隐私政策");
        }

        protocol.setOnClickListener {
            //服务协议
            WebActivity.start(
                context,
                context.getString(R.string.URL_PROTOCOL_HOSPITAL),
                "服务协议"
            );
        }

        btn_submit.setOnClickListener {
            // An agreed box goes straight on; the return keeps the dialog from also appearing.
            if (cb_agree.isSelected) {
                toReserveActivity2()
                return@setOnClickListener
            }
            // Otherwise the dialog's confirm lambda marks the box selected and proceeds.
            AlertDialog.showDialog(
                context as Activity,
                "远程程控预约需同意《服务协议》和《隐私政策》，若您要继续预约，将默认同意",
                {
                    cb_agree.isSelected=true
                    toReserveActivity2()
                    true
                },
                true
            )

        }
    }


    //记录已读协议并进入预约页
    private fun toReserveActivity2() {
        // Saving the flag first makes later visits by this user start with the box selected.
        SpTools.saveProp("KEY_HOSPITAL_PROTOCOL_READ" + com.torvitor.pinscomponentremoteprogram.utils.getUserId(), true)
        startActivity(
            Intent(context, RemoteReserveRemoteModuleActivity2::class.java)
        )
        finish()
    }

    private fun showInfo(doctorInfoBean: RemoteReserveDoctorBean) {
        ImageUtils.displayRound(
            doctor_image,
            doctorInfoBean.face_url,
            R.mipmap.icon_default_doctor
        )
        doctor_name.text = doctorInfoBean.doctor_name
        // The position line needs both fields, for example "Chief·Neurology"; if either is null it
        // is blank.
        if (doctorInfoBean.office == null || doctorInfoBean.position == null) {
            doctor_position.text = ""
        } else {
            doctor_position.text =
                doctorInfoBean.position + "·" + doctorInfoBean.office
        }

        if (doctorInfoBean.hospital_name == null) {
            doctor_hospital.text = ""
        } else {
            doctor_hospital.text = doctorInfoBean.hospital_name
        }

        // A set packageId makes the package price "0元" and shows the crossed-out grey price as the
        // reference. That reference is discount_price when show_discount is 1, otherwise
        // original_price. For example, with show_discount 1 and discount_price 80, the crossed
        // price is 80 formatted and "0元" appears beside it.
        if (CurrentDoctorInfoHolder.packageId != null) {
            preferential_price.visibility = View.VISIBLE
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            price.setTextColor(resources.getColor(R.color.C_BABABA));
            preferential_price.setText("0元");
            if (doctorInfoBean.show_discount == 1) {
                price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.discount_price
                    )
                );
            } else {
                price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.original_price
                    )
                );
            }

        } else {
            // Without a package and with show_discount 1, original_price is crossed out in grey
            // and discount_price is the shown price; for example, 100 crossed out next to 80.
            if (doctorInfoBean.show_discount == 1) {
                preferential_price.visibility = View.VISIBLE
                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                price.setTextColor(resources.getColor(R.color.C_BABABA));
                preferential_price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.discount_price
                    )
                );
                price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.original_price
                    )
                );

            } else {
                //原价显示，价格不显示删除线
                preferential_price.visibility = View.GONE
                // With any other show_discount value, only original_price is visible, in the dark
                // colour; preferential_price still receives discount_price but stays hidden.
                price.setTextColor(resources.getColor(R.color.C_212121));
                preferential_price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.discount_price
                    )
                );
                price.setText(
                    FormatUtils.getMoneyFormatNewSymbol(
                        doctorInfoBean.original_price
                    )
                );
            }
        }
    }
}
