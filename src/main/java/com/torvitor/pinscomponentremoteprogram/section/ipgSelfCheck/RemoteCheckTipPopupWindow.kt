/*
 * Shows a full-screen, focusable popup telling the user what to switch on before a check. The
 * device type picks the title and picture: T902 gets the IPG text, and other types get the charge
 * text with the device name filled in. Types that support recharge get one picture and the rest
 * another. Its confirm button is the only dismiss path set up here.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils

class RemoteCheckTipPopupWindow(val context: Context, val deviceType: PinsBLEDeviceType) : PopupWindow() {

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val layout: View = inflater.inflate(R.layout.popup_introduce, null)
        val confirm = layout.findViewById<TextView>(R.id.mConfirmTv)
        val mTitleTv = layout.findViewById<TextView>(R.id.mTitleTv)
        val mImgImg = layout.findViewById<ImageView>(R.id.mImg)
        // 设置外部可点击
         isOutsideTouchable = false
        // 设置弹出窗体的宽
        width = LinearLayout.LayoutParams.MATCH_PARENT
        // 设置弹出窗体的高
        height = LinearLayout.LayoutParams.MATCH_PARENT
        // 设置弹出窗体可点击
        isFocusable = true
        // 设置弹出窗体的内容
        contentView = layout
        if(deviceType==PinsBLEDeviceType.T902){
            mTitleTv.text = context.getString(R.string.open_ipg)
            mImgImg.setImageResource(R.drawable.pic_t902_tip)
        }else{
            // The open_charge string must hold a format placeholder for the device name returned
            // by BluetoothUtils.
            mTitleTv.text = String.format(context.getString(R.string.open_charge),
                BluetoothUtils.getDeviceName(context))
            if(deviceType.supportRecharge()){
                mImgImg.setImageResource(R.drawable.pic_r803_tip)
            }else{
                mImgImg.setImageResource(R.drawable.pic_c703_tip)
            }
        }
        confirm.setOnClickListener {
            this@RemoteCheckTipPopupWindow.dismiss()
        }
    }

    fun showPop(parent: View) {
        // The popup is centred with zero offset; the parent view only supplies the window to
        // attach to.
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }
}
