/*
 * Shows one after-sale order's detail from the AfterSaleDetail parcelable passed under the key
 * "AfterSaleDetail". build() first re-hosts the step view owned by the AfterSaleDetailActivity
 * host. It then fills the mDefaultProduct block (icon, product text, invoice download, record
 * link, deposit and repair-fee rows), and finally the mDefaultLy status panel, chosen by
 * first_state and state. The price rows are decided before the status switch, so the switch
 * branches that hide them win. Nothing past the step view is bound when the argument is missing.
 */
package com.torvitor.gardaza.component.afterSale.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleDetailActivity
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleRecordActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail
import com.torvitor.gardaza.component.afterSale.model.AfterSaleTypeCode
import com.torvitor.gardaza.component.afterSale.model.FirstStatusCode
import com.torvitor.gardaza.utils.DownloadUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.UiUtils

class AfterSaleDefaultFragment : BaseFragment() {

    /**
     * Kept as a field so the record-row click listener reads it at click time. It stays null when
     * the arguments lack the parcelable, which skips all binding below.
     */
    var mAfterSaleDetail: AfterSaleDetail? = null

    override fun build() {
        // Clearing the frame first keeps a repeated build from stacking a second step view. It
        // also detaches the same instance if it is already here, since addView throws for a child
        // that still has a parent.
        requireView().findViewById<FrameLayout>(R.id.mStepView).removeAllViews()
        // The cast requires the host to be AfterSaleDetailActivity; any other host throws
        // ClassCastException here.
        requireView().findViewById<FrameLayout>(R.id.mStepView)
            .addView((activity as AfterSaleDetailActivity).getStepView())

        // Reads the key "AfterSaleDetail"; a fragment created without arguments yields null
        // through the safe call.
        mAfterSaleDetail = arguments?.getParcelable<AfterSaleDetail>("AfterSaleDetail")
        mAfterSaleDetail?.let {
            requireView().findViewById<View>(R.id.mDefaultProduct).apply {
                //产品图
                ImageUtils.displayRound15(
                    findViewById(R.id.iv_icon),
                    it.icon_url,
                    R.drawable.ic_controller_default
                )
                //产品类型 产品型号  产品编号
                findViewById<TextView>(R.id.tv_type).text = "产品类型：${it.product_name}"
                findViewById<TextView>(R.id.tv_model).text = "产品型号：${it.model}"
                findViewById<TextView>(R.id.tv_num).text = "产品编号：${it.serial}"

                // The download button shows only for a non-null, non-empty invoice list; a null
                // list and an empty list both set it to GONE.
                if (it?.oa_invoice_url_list != null) {
                    if (it?.oa_invoice_url_list!!.size > 0) {
                        findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.VISIBLE
                        // Inside this click lambda the view argument is named _ and the permission
                        // result is named granted. So it still refers to the AfterSaleDetail, and
                        // its invoice list is read at click time.
                        findViewById<ConstraintLayout>(R.id.mDownImage).setOnClickListener { _ ->
                            var permissionUtils = PermissionUtils()
                            // A fresh PermissionUtils is made per click, and its listener is set
                            // before checkPermission runs so the result has somewhere to go. When
                            // permission is granted, every invoice URL goes to DownloadUtils.save,
                            // followed by one toast; a denial does nothing.
                            permissionUtils.setListener { granted ->
                                if (granted) {
                                    // 保存全部发票图片到相册
                                    it.oa_invoice_url_list!!.forEach { url ->
                                        DownloadUtils.save(context, url)
                                    }
                                    UiUtils.showToast(context, "已保存到相册")
                                }
                            }
                            // The context is cast to FragmentActivity for the permission request,
                            // so the fragment must be attached to one.
                            permissionUtils.checkPermission(
                                context as FragmentActivity,
                                permissionUtils.STORAGE
                            )

                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.GONE
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.GONE
                }
                //点击跳转记录页
                findViewById<RelativeLayout>(R.id.mRecordRl).setOnClickListener {
                    // Inside this click lambda it is the clicked View, so the detail is read from
                    // the field, and only its id goes to the record screen.
                    mAfterSaleDetail?.let { it1 ->
                        AfterSaleRecordActivity.start(
                            context,
                            it1.id
                        )
                    }
                }
                //处理价格
                if (it.order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                    //价格不为空且出了结果，押金显示  !null    >=104
                    if (it.deposit_price != null) {
                        //押金有结果了，显示
                        if (it.state >= 104) {
                            // The deposit row needs all three conditions: type BACKUP1_MONEY1, a
                            // non-null deposit_price and state 104 or above. For example, state
                            // 103 hides it, while 104 shows the price through
                            // MoneyFormat.fenToYuan with a " 元" suffix.
                            findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.mPriceTv).text =
                                MoneyFormat.fenToYuan(it.deposit_price!!) + " 元"

                            // The refund row appears only at state 113 or 114 with
                            // deductible_deposit equal to 1, and shows back_amount. When the
                            // deposit row itself is hidden, this row's visibility is not set at
                            // all.
                            if(it.state==114||it.state==113){
                                if (it.deductible_deposit == 1) {
                                    findViewById<RelativeLayout>(R.id.mBackCountRl).visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.mBackPriceTv).text =
                                        MoneyFormat.fenToYuan(it.back_amount) + " 元"
                                } else {
                                    findViewById<RelativeLayout>(R.id.mBackCountRl).visibility =
                                        View.GONE
                                }
                            }else{
                                findViewById<RelativeLayout>(R.id.mBackCountRl).visibility =
                                    View.GONE
                            }

                        } else {//押金没有结果的
                            findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                        }
                    } else {//押金价格为空的
                        findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                    }
                } else {//不显示押金
                    findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                }
                //维修费的显示
                if (it.maintenance_price != null) {
                    // The repair-fee row needs a non-null maintenance_price and state 109 or
                    // above; for example, 111 shows it and 104 hides it. Unlike the deposit row,
                    // it is not limited to one order type.
                    if (it.state >= 109) {
                        findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.mFixPriceTv).text =
                            MoneyFormat.fenToYuan(it.maintenance_price!!) + " 元"
                        // The label notes deposit deduction when deductible_deposit is 1; any
                        // other value gives the plain label.
                        if (it.deductible_deposit == 1) {
                            findViewById<TextView>(R.id.mFixPriceText).text = "维修费（押金抵扣）"
                        } else {
                            findViewById<TextView>(R.id.mFixPriceText).text = "维修费"
                        }
                    } else {//维修费没有结果的
                        findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.GONE
                    }
                } else {//维修费价格为空的
                    findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.GONE
                }

                //处理中间显示内容的布局
                //如果被终止了
                if (it.first_state == FirstStatusCode.HAVE_STOP) {
                    // mDefaultLy is looked up from the fragment root, not from mDefaultProduct,
                    // and the inner findViewById calls then search inside mDefaultLy.
                    requireView().findViewById<View>(R.id.mDefaultLy).apply {
                        findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_after_sale_stop)
                        findViewById<TextView>(R.id.mContentTv).text = "已终止！"
                        findViewById<TextView>(R.id.mContentText).text =
                            it.stop_reason + "，如有问题请联系客服"
                    }

                } else {

                    //处理中间显示的内容
                    when (it.state) {
                        // These branches run after the price logic, so their hiding of price rows
                        // overrides it. States with no branch, such as 105, leave mDefaultLy as
                        // the layout or an earlier build left it.
                        101 -> {
                            //审核中
                            findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.GONE
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_confirm_collect_default)
                                findViewById<TextView>(R.id.mContentTv).text = "提交成功！"
                                findViewById<TextView>(R.id.mContentText).text = "审核中，请耐心等待"
                            }

                        }
                        // Only the repair-fee row is hidden here; the deposit row is already
                        // hidden, since this state is below 104.
                        102 -> {
                            //审核失败
                            findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.GONE
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_check_fail_default)
                                findViewById<TextView>(R.id.mContentTv).text = "审核失败！"
                                findViewById<TextView>(R.id.mContentText).text =
                                    "无需走售后流程（" + it.reject_reason + "）"
                            }

                        }
                        // States 103 and 108 render the same panel. For BUY_PART the title is
                        // cleared to an empty string and the body uses a shorter message.
                        103 -> {
                            if (it.order_type == AfterSaleTypeCode.BUY_PART) {
                                requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                    findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                    findViewById<TextView>(R.id.mContentTv).text = ""
                                    findViewById<TextView>(R.id.mContentText).text = "费用正在确认中，请耐心等待"
                                }
                            } else {
                                requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                    findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                    findViewById<TextView>(R.id.mContentTv).text = "您的产品已收到"
                                    findViewById<TextView>(R.id.mContentText).text =
                                        "问题和维修费正在确认中，请耐心等待"
                                }
                            }

                        }
                        108 -> {
                            if (it.order_type == AfterSaleTypeCode.BUY_PART) {
                                requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                    findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                    findViewById<TextView>(R.id.mContentTv).text = ""
                                    findViewById<TextView>(R.id.mContentText).text = "费用正在确认中，请耐心等待"
                                }
                            } else {
                                requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                    findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                    findViewById<TextView>(R.id.mContentTv).text = "您的产品已收到"
                                    findViewById<TextView>(R.id.mContentText).text =
                                        "问题和维修费正在确认中，请耐心等待"
                                }
                            }

                        }
                        104 -> {
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                findViewById<TextView>(R.id.mContentTv).text = "备品正在打包中"
                                findViewById<TextView>(R.id.mContentText).text = "即将展示快递信息"
                            }

                        }
                        // mContentTv is not set for 109, so it keeps the text the layout or a
                        // previous build gave it.
                        109 -> {
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_fix_price_default)
                                findViewById<TextView>(R.id.mContentText).text = "您的产品正在维修中，请耐心等待"
                            }
                        }
                        111 -> {
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                findViewById<TextView>(R.id.mContentTv).text = "维修产品已收到"
                                findViewById<TextView>(R.id.mContentText).text = "售后服务已完成"
                            }
                        }
                        // The body depends on order type: BACKUP1_MONEY1 gets the deposit-refund
                        // message, and any other type gets the completion message.
                        113 -> {
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_logistic_default)
                                findViewById<TextView>(R.id.mContentTv).text = "备品已收到"

                                if (it.order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                                    findViewById<TextView>(R.id.mContentText).text =
                                        "已申请退押金，请耐心等待"
                                } else {
                                    findViewById<TextView>(R.id.mContentText).text =
                                        "售后服务已完成"
                                }

                            }
                        }
                        // Uses the returned-money image; the refund row for 114 was already
                        // settled above by deductible_deposit.
                        114 -> {
                            requireView().findViewById<View>(R.id.mDefaultLy).apply {
                                findViewById<ImageView>(R.id.mDefaultImg).setImageResource(R.drawable.pic_money_return_default)
                                findViewById<TextView>(R.id.mContentTv).text = "押金已退回"
                                findViewById<TextView>(R.id.mContentText).text = "售后服务已完成"
                            }
                        }
                    }
                }


            }
        }
    }


    /**
     * Supplies the layout whose views build looks up by id, so mStepView, mDefaultProduct and
     * mDefaultLy must all be in it.
     */
    override fun getLayoutId(): Int = R.layout.fragment_after_sale_default

}
