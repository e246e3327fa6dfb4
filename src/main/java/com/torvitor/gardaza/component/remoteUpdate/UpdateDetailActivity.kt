/*
 * Shows one product's details and the entry points for a wireless update and for fetching charge
 * logs. build() parses the JSON in the "DETAIL" extra into detailBean, prepares the log pop
 * window, fills the views, and then wires the buttons. Both action buttons first run a
 * LOCATION_STORAGE permission check through PermissionUtils and act only when the listener reports
 * true. The device type string decides whether the update flow starts or a not-supported dialog
 * appears, and the recharge flag decides between the pop window and a dialog.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.jaeger.library.StatusBarUtil
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeCheckActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeLogPopWindow
import com.torvitor.gardaza.component.remoteChargeLog.ChargePrepare1Activity
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.utils.JsonTools
import com.torvitor.common.view.AlertDialog

class UpdateDetailActivity : BaseActivity() {

    /**
     * Created once in build() and reused on every tap of the charge-log button.
     */
    var mPopWindow: ChargeLogPopWindow? = null
    var mContentView: View? = null

    //读取传递过来的 产品详情对象
    var detailBean :ProductDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_update_detail
    }

    override fun build() {

        // The activity's own decor view; it serves only as the anchor view passed
        // to the pop window's showAtLocation.
        mContentView = window.decorView

        //隐藏掉标题栏
        hideToolbar()

        //修改状态栏
        StatusBarUtil.setTransparentForImageView((context as Activity?)!!, null)

        //读取传递过来的 产品详情对象
        val jsonString = intent.getStringExtra("DETAIL")

        // A missing extra becomes an empty string so fromJson still runs; if parsing throws,
        // detailBean stays null, the product views keep their layout defaults, and the log button
        // falls through to the unsupported dialog.
        val beanjosn = jsonString?:""
        try {
            detailBean = JsonTools.fromJson(beanjosn, ProductDetailBean::class.java)
        }catch (e:Exception){

        }

        mPopWindow = ChargeLogPopWindow(context,"说明","获取设备日志前，请仔细查看准备事项")
        // Confirm and cancel both set the same two saved flags to false, then open different
        // screens: ChargePrepare1Activity here, ChargeCheckActivity on cancel.
        mPopWindow!!.confirmListener = {
            SpTools.saveProp("KEY_IS_ECG_LOG",false)
            SpTools.saveProp("KEY_IS_EEG_DATA",false)
            startActivity(Intent(context,ChargePrepare1Activity::class.java))
        }
        mPopWindow!!.canCelListener = {
            SpTools.saveProp("KEY_IS_ECG_LOG",false)
            SpTools.saveProp("KEY_IS_EEG_DATA",false)
            startActivity(Intent(context,ChargeCheckActivity::class.java))
        }


        if (detailBean!=null){
            // Substring match, so any type containing "C702" hides the charge-log section; if
            // detailBean is null, neither branch runs and visibility is whatever the layout sets.
            if (detailBean!!.type.contains("C702")){
                this.findViewById<ConstraintLayout>(R.id.mChargeLog).visibility = View.GONE
            }else{
                this.findViewById<ConstraintLayout>(R.id.mChargeLog).visibility = View.VISIBLE
            }
            ImageUtils.display(
                findViewById<ShapeableImageView>(R.id.mProductImg),
                detailBean!!.imgUrl
            )
            findViewById<TextView>(R.id.mTypeTv).text = detailBean!!.type
            findViewById<TextView>(R.id.mNameTv).text = detailBean!!.name
            findViewById<TextView>(R.id.mNumTv).text = "产品编号："+detailBean!!.num
        }

        findViewById<ImageView>(R.id.finishImg).setOnClickListener {
            this.finish()
        }

        /**
         * 点击开始更新按钮
         */
        findViewById<Button>(R.id.mStartBt).setOnClickListener {
            // A new PermissionUtils is made per tap, and its listener is set before
            // checkPermission so the result has somewhere to go.
            val utils = PermissionUtils()
            utils.setListener { hasPerm: Boolean ->
                if (hasPerm){
                    //当设备是C701的情况 不做跳转，直接弹框
                    //当设备是C732 和R801的设备 也要弹窗提示 不支持空中更新
                    if (detailBean?.type?.contains("C701") == true
                        || detailBean?.type?.contains("C732") == true
                        || detailBean?.type?.contains("R801") == true){
                        // Only an OK button is shown, so the dialog is purely informational.
                        val dialog = AlertDialog.showDialog((context as Activity?)!!, "您的设备不支持无线更新")
                        dialog.setOkLabel("好的")
                        dialog.showCancelButton(false)
                    }else{
                        startActivity(Intent(this,UpdatePrepare1Activity::class.java))
                    }

                }
            }
            utils.checkPermission(this, utils.LOCATION_STORAGE)
        }


        /**
         * 点击获取设备日志按钮
         */
        findViewById<Button>(R.id.mStartChargeBt).setOnClickListener {

            val utils = PermissionUtils()
            utils.setListener { hasPerm: Boolean ->
                if (hasPerm){
                    // recharge must be exactly true; a null bean or a false flag leads to the
                    // unsupported dialog.
                    if (detailBean!=null && detailBean?.recharge == true){
                        // Anchored to the window's decor view at the top with no offset.
                        mPopWindow?.showAtLocation(mContentView,Gravity.TOP,0,0)
                    }else{
                        val dialog = AlertDialog.showDialog((context as Activity?)!!, "您的设备不支持充电日志获取")
                        dialog.setOkLabel("好的")
                        dialog.showCancelButton(false)
                    }
                }
            }
            utils.checkPermission(this, utils.LOCATION_STORAGE)
        }

    }


}
