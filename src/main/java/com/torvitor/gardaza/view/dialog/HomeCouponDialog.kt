/*
 * Full-screen, non-cancelable dialog offering a coupon. Tapping the coupon image opens the coupon
 * list through ComponentUtils.openActivityOnLogin and closes the dialog, while the close image
 * dismisses it and then calls the listener set by setOnOkListener.
 */
package com.torvitor.gardaza.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.coupon.CouponListActivity
import com.torvitor.gardaza.utils.ComponentUtils

class HomeCouponDialog(context: Context) : Dialog(context) {

    interface OnCancleListener {
        fun callback(): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_coupon)
        // A color of 0 is fully transparent, so only the layout's own content is drawn over the
        // screen.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        findViewById<ImageView>(R.id.couponImg).setOnClickListener {
            val intent = Intent(context, CouponListActivity::class.java)
            ComponentUtils.openActivityOnLogin(context,CouponListActivity::class.java)
            dismiss()
        }

        findViewById<ImageView>(R.id.cancelImg).setOnClickListener {
            dismiss()
            // The Boolean returned by callback is ignored.
            mOnCancleOkListener?.callback()
        }

        // The back key and outside taps do nothing; only the two image buttons close it.
        this.setCancelable(false)
    }

    var mOnCancleOkListener: OnCancleListener? = null

    fun setOnOkListener(listener: OnCancleListener) {
        mOnCancleOkListener = listener
    }
}
