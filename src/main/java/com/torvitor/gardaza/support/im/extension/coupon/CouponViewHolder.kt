/*
 * Renders a coupon chat message inside the messaging UI's standard bubble and routes the "use"
 * button to the screen that coupon applies to. The base holder calls getContentResId and
 * inflateContentView to set up the layout and cache its views, then calls bindContentView for each
 * message. bindContentView casts the attachment to CouponAttachment and its data to CouponImBean,
 * so it depends on this holder being registered only for that attachment type. The click listener
 * captures the bound bean and chooses, in order: an explicit Android URL, the purchase screen, the
 * home screen, or an inquiry or doctor screen.
 */
package com.torvitor.gardaza.support.im.extension.coupon

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.buymedicine.ui.BuyMedicineMainActivity
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.home.business.EventHome
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.UriUtils
import org.greenrobot.eventbus.EventBus

class CouponViewHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    /**
     * These views are looked up once in inflateContentView and rewritten on every bind, so
     * inflateContentView must run before bindContentView.
     */
    private lateinit var textTv: TextView
    private lateinit var numberTv: TextView
    private lateinit var couponNameTv: TextView
    private lateinit var descriptionTv: TextView
    private lateinit var useBt: Button

    override fun inflateContentView() {
        textTv = findViewById(R.id.text_view)
        numberTv = findViewById(R.id.numberTv)

        couponNameTv = findViewById(R.id.couponNameTv)
        descriptionTv = findViewById(R.id.descriptionTv)
        useBt = findViewById(R.id.useBt)
    }

    override fun getContentResId(): Int {
        return R.layout.layout_im_coupon
    }

    override fun isShowBubble(): Boolean {
        return true
    }

    override fun bindContentView() {

        val attachment = message.attachment as CouponAttachment
        val bean = attachment.attachmentBean.data as CouponImBean

        // special_price is in fen. When it is a whole number of yuan, the last three characters of
        // the fenToYuan string are dropped; for 1500 a string ending in ".00" becomes "15". Any
        // other amount is reformatted through getMoneyFormatTwoSymbol instead.
        var money = MoneyFormat.fenToYuan(bean.special_price).toString()

        // 整元金额去掉末尾的 ".00"
        money = if (bean.special_price % 100 == 0) {
            money.substring(0, money.length - 3)
        } else {
            FormatUtils.getMoneyFormatTwoSymbol(bean.special_price)
        }

        val condLimitPriceStr = MoneyFormat.fenToYuan(bean.cond_limit_price).toString()


        // Type 1 shows the amount the patient pays, and type 2 shows the amount taken off. In both
        // cases a cond_limit_price of 0 shows the no-threshold text, and otherwise the threshold
        // is formatted into a limit or a minimum spend.
        when (bean.type) {
            1 -> {
                if (bean.cond_limit_price == 0) {
                    //无门槛
                    descriptionTv.text = "无门槛使用"
                } else {
                    descriptionTv.text =
                        FormatUtils.getMoneyFormatTwoSymbol(bean.cond_limit_price) + "元以内可用"

                }
                textTv.text = "只需付"
                numberTv.text = money
            }
            2 -> {
                //满减券
                if (bean.cond_limit_price == 0) {
                    //无门槛
                    descriptionTv.text = "无门槛使用"
                } else {
                    descriptionTv.text =
                        "满" + FormatUtils.getMoneyFormatTwoSymbol(bean.cond_limit_price) + "元可用"

                }
                textTv.text = "减"
                numberTv.text = money
            }
        }

        couponNameTv.text = bean.name

        // A non-empty android_url takes priority over cond_module and target fields and is handed
        // to UriUtils.parseUri.
        useBt.setOnClickListener {

            if (!bean.android_url.isNullOrEmpty()) {
                UriUtils.parseUri(context, bean.android_url!!, false)

            } else {
                when {
                    //购药
                    bean.cond_module == 5 -> {
                        // The boolean extra marks this purchase screen as opened from a coupon.
                        val intent = Intent(context, BuyMedicineMainActivity::class.java)
                        intent.putExtra("com.gardaza.coupon", true)
                        context.startActivity(intent)
                    }
                    // 直接去首页
                    bean.cond_module == 0 -> {
                        // Posts EventHome(0) right after starting MainActivity, so the home screen
                        // can switch to its first section.
                        ComponentUtils.openActivity(context, MainActivity::class.java)
                        EventBus.getDefault().post(EventHome(0))
                    }
                    //问诊
                    else -> {
                        when {
                            bean.target_type == 1 -> {
                                when {
                                    // target_id can hold one doctor id or a list split by an ASCII
                                    // or full-width comma. "12,34" opens the general inquiry
                                    // screen, and "57" opens the doctor page for id 57.
                                    bean.target_id!!.contains(",") || bean.target_id!!.contains("，") -> {
                                        ComponentUtils.openActivity(
                                            context,
                                            InquiryMainActivity::class.java
                                        )
                                    }
                                    else -> {
                                        DoctorInfoNewActivity.startActivity(
                                            context, bean.target_id!!.toInt()
                                        )
                                    }
                                }
                            }
                            else -> {
                                ComponentUtils.openActivity(
                                    context,
                                    InquiryMainActivity::class.java
                                )
                            }
                        }
                    }


                }

            }
        }
    }

    /**
     * Both sides use a transparent background so the coupon layout draws its own look inside the
     * bubble.
     */
    override fun leftBackground(): Int {
        return R.color.C_transparent
    }

    override fun rightBackground(): Int {
        return R.color.C_transparent
    }

    /**
     * No read receipt is shown under coupon messages.
     */
    override fun shouldDisplayReceipt(): Boolean {
        return false
    }
}
