/*
 * Shows the confirmation screen for a doctor inquiry, lets the patient pick a coupon or
 * private-doctor quota from a bottom popup, and submits the inquiry. build fills the doctor,
 * assistant and price views and then calls loadData. loadData fetches private-doctor quota, its
 * onComplete calls loadCouponData, and that request's onComplete calls selectCoupon, which
 * preselects the first usable coupon when nothing is chosen yet. The committed choice lives in
 * position_select and couponId; the popup edits a pending choice in price, type, coupon_select,
 * positionId and privateCard, and only its select button commits it. A non-null
 * CurrentDoctorInfoHolder.packageId bypasses the coupon logic and shows a final price of 0.00.
 */
package com.torvitor.gardaza.component.inquiry.submit

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment
import com.torvitor.gardaza.component.buymedicine.data.model.GoodsListBean
import com.torvitor.gardaza.component.inquiry.model.DiscountCardBean
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageOrderCreateEvent
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.fromHtml
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.utils.JsonTools
import org.greenrobot.eventbus.EventBus

/**
 * getLayoutId supplies the layout and build does the setup. Every view lookup goes through
 * requireView, so build and all callbacks expect the fragment's view to exist; requireView throws
 * IllegalStateException otherwise.
 */
class InquiryConfirmFragment : BaseSupportFragment() {
    /**
     * These popup views are assigned in showPopupWindow each time it opens, and reading them
     * before the first popup throws UninitializedPropertyAccessException. The adapter's bind
     * touches selectPrivate, but the adapter is attached to a RecyclerView only inside
     * showPopupWindow, so no row binds before that assignment.
     */
    lateinit var emptyCl: ConstraintLayout
    lateinit var privateDoctor: ConstraintLayout
    lateinit var selectPrivate: TextView
    /**
     * Consultation price in fen, loaded in build. loadData keeps private-doctor quota only when
     * this is above 0, and type 2 coupons subtract from it.
     */
    var priceDisplay: Int = 0

    lateinit var popupWindow: PopupWindow

    lateinit var showCoupon: ConstraintLayout

    //选中优惠券的类型
    var type = 0

    /**
     * Saves the committed coupon id and choice index through setLocalData before popping. The next
     * build reads them back, so selectCoupon restores that choice instead of auto-picking.
     * Returning true consumes the back press.
     */
    override fun onBackPressedSupport(): Boolean {
        setLocalData("coupon_id", couponId)
        setLocalData("position_select", position_select)
        pop()

        return true
    }

    override fun build() {
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens over the
        // phone field.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The key is the prefix plus the doctor id, e.g. doctor 42 reads "INQUIRY_PRICE42". A
        // missing extra gives id 0 and key "INQUIRY_PRICE0".
        priceDisplay =
            SpTools.getInt("INQUIRY_PRICE" + context.intent.getIntExtra("EXTRA_DOCTOR_ID", 0))
        // Restores the values saved by onBackPressedSupport, read as Number and converted with
        // toInt. When nothing was saved, the field defaults of -2 stay.
        getLocalData<Number>("coupon_id")?.let {
            couponId = it.toInt()
        }
        getLocalData<Number>("position_select")?.let {
            position_select = it.toInt()
        }
        setTitle("订单确认")
        // This must follow the restore above, because selectCoupon at the end of loadData's chain
        // branches on position_select.
        loadData()

        requireView().findViewById<TextView>(R.id.mCommitTv).setOnClickListener {
            // Contact checks run only when the assistant section is shown: a graphic inquiry with
            // inquiryCheck 1, or a video inquiry with videoCheck 1. Other orders skip phone
            // validation entirely.
            if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC && CurrentDoctorInfoHolder.inquiryCheck == 1
                ||
                CurrentDoctorInfoHolder.inquiryType == InquiryType.VIDEO && CurrentDoctorInfoHolder.videoCheck == 1
            ) {
                if (requireView().findViewById<EditText>(R.id.mPatientTelTv).text.toString().isEmpty()) {
                    showAlert("请填写您的联系方式，方便医生助理联系您")
                    return@setOnClickListener
                }
                // Only length is checked. A 10-character entry is rejected and anything of 11 or
                // more characters passes, whatever its content.
                if (requireView().findViewById<EditText>(R.id.mPatientTelTv).text.toString().length < 11) {
                    showAlert("请正确填写您的联系方式")
                    return@setOnClickListener
                }
                // The typed number is saved to the user detail only when none is stored yet, so an
                // existing stored number is never overwritten here. build prefills the field from
                // the stored value on the next visit.
                if (UserUtils.getUserDetail().patient_tel == null) {
                    val userDetail = UserUtils.getUserDetail()
                    userDetail.patient_tel = requireView().findViewById<EditText>(R.id.mPatientTelTv).text.toString()
                    UserUtils.putUserDetail(userDetail)
                }
            }


            val medicines = JsonTools.toString(getLocalData<Any>("medicines"))
            if (!TextUtils.isEmpty(medicines) && medicines.length > 500) {
                UiUtils.showToast(context, "正在服用的药物信息过长")
            }

            // Read as a non-null Boolean; allergy_source is added only when this is true.
            val allergy: Boolean = getLocalData("allergy")

            val param = newParam().apply {
                addParam("medicines", JsonTools.toString(getLocalData<Any>("medicines")))
                addParam("pregnancy", getLocalData("pregnancy"))
                addParam("allergy", allergy)
                if (allergy) {
                    addParam("allergy_source", getLocalData("allergy_source"))
                }
                addParam("content", getLocalData("content"))
                addParam("doctor_id", context.intent.getIntExtra("EXTRA_DOCTOR_ID", 0))
                addParam("patient_id", userId)
                addParam("goods_id", SpTools.getInt("goods_id"))
                addParam("question", getLocalData("question_to_ask"))
            }

            if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC && CurrentDoctorInfoHolder.inquiryCheck == 1
                ||
                CurrentDoctorInfoHolder.inquiryType == InquiryType.VIDEO && CurrentDoctorInfoHolder.videoCheck == 1
            ) {
                // Finds the first activated time view. If none is activated, index ends at the
                // list size (4), and the else branch sends the same label as index 0.
                var index = 0
                for (view in mTimeViewList) {
                    if (view.isActivated) {
                        break
                    }
                    index++
                }
                val timeName = when (index) {
                    0 -> "任何时间"
                    1 -> "上午 (8:00 ~ 11:00)"
                    2 -> "下午 (14:00 ~ 18:00)"
                    3 -> "晚上 (18:00 ~ 21:00)"
                    else -> "任何时间"
                }
                param.addParam("reminder_time", timeName)
            }
            // An empty field falls back to the stored KEY_LOGIN_NAME value. When the contact
            // checks above ran, the field is already non-empty here.
            param.addParam("patient_tel", requireView().findViewById<EditText>(R.id.mPatientTelTv).text.toString().let {
                if (it.isEmpty()) {
                    SpTools.getString("KEY_LOGIN_NAME")
                } else {
                    it
                }
            })
            param.addParam("type", CurrentDoctorInfoHolder.inquiryType)
            // packageId takes precedence over any coupon choice; otherwise position_select picks
            // the discount_type. Only the package branch and the ordinary-coupon branch send
            // coupon_id.
            if (CurrentDoctorInfoHolder.packageId != null) {
                //套餐，优惠券id传套餐id
                param.addParam("discount_type", 103)
                param.addParam("coupon_id", CurrentDoctorInfoHolder.packageId)
            } else if (position_select == -1) {   //选择的是私人优惠券
                param.addParam("discount_type", 101)
            } else if (position_select == -2) {   //没有选择优惠券
                param.addParam("discount_type", 100)
            } else {  //选择的是其他优惠卷，优惠卷id传对应的数值
                param.addParam("discount_type", 102)
                param.addParam("coupon_id", couponId)
            }

            ant.run(apiService.submitInquiry(param), object : Callback<Int>() {
                public override fun onAppError(response: HttpResponse<Int>): Boolean {
                    // Only error_level 2 is handled here, and returning true consumes it. Any
                    // other level returns false and is left to Callback's own handling.
                    if (response.error_level == 2) {
                        // For these two codes, confirming the dialog resets the committed choice
                        // to none and restores the package or undiscounted price text. It then
                        // calls loadData, so quota and coupons are fetched again and selectCoupon
                        // may auto-pick the first usable coupon anew.
                        if (response.error_code == 179 || response.error_code == 180) {
                            AlertDialog.showDialog(context, response.message, {
                                position_select = -2
                                couponId = -2
                                if (CurrentDoctorInfoHolder.packageId != null) {
                                    requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "0.00元"
                                } else {
                                    requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                                        MoneyFormat.fenToYuan(priceDisplay).toString() + "元"
                                }
                                loadData()
                                true
                            }, false)
                        } else {
                            // Any other level-2 error shows a dialog whose confirm closes the
                            // activity.
                            AlertDialog.showDialog(activity, response.message, {
                                finishActivity()
                                true
                            }, false).setOkLabel("好的")
                        }
                        return true
                    }
                    return false
                }

                // The response is the new inquiry id, which opens the order detail. The package
                // event is posted only for package orders, before the activity finishes.
                override fun onSuccess(inquiryId: Int) {
                    InquiryOrderDetailActivity.startActivity(context, inquiryId)

                    if (CurrentDoctorInfoHolder.packageId != null) {
                        EventBus.getDefault().post(SCSPackageOrderCreateEvent(true))
                    }

                    finishActivity()
                }
            })
        }


        //是否填写联系方式
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC && CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC && CurrentDoctorInfoHolder.inquiryCheck == 1
            ||
            CurrentDoctorInfoHolder.inquiryType == InquiryType.VIDEO && CurrentDoctorInfoHolder.inquiryType == InquiryType.VIDEO && CurrentDoctorInfoHolder.videoCheck == 1
        ) {
            // Shown under the same two conditions as the submit-time checks. As a result,
            // mTimeViewList is filled whenever the submit handler reads reminder_time.
            requireView().findViewById<ConstraintLayout>(R.id.mAssistantSl).visibility = View.VISIBLE
            //助理信息
            ImageUtils.displayRound8(
                requireView().findViewById<ImageView>(R.id.mAssistantImg),
                CurrentDoctorInfoHolder.doctorInfoBean?.assistant_face_url,
                R.drawable.icon_default_doctor
            )
            requireView().findViewById<TextView>(R.id.mAssistantNameTv).text =
                CurrentDoctorInfoHolder.doctorInfoBean?.assistant_name ?: ""
            requireView().findViewById<TextView>(R.id.mTimeTv1).text = "任何时间"
            requireView().findViewById<TextView>(R.id.mTimeTv2).text =
                fromHtml("上午<font color = '#919499'> (8:00 ~ 11:00)</font>")
            requireView().findViewById<TextView>(R.id.mTimeTv3).text =
                fromHtml("下午<font color = '#919499'> (14:00 ~ 18:00)</font>")
            requireView().findViewById<TextView>(R.id.mTimeTv4).text =
                fromHtml("晚上<font color = '#919499'> (18:00 ~ 21:00)</font>")

            // This order defines the slot index used everywhere: 0 any time, 1 morning, 2
            // afternoon, 3 evening. It matches the when in the submit handler and the saved
            // contact_time_index.
            mTimeViewList.addAll(
                arrayListOf(
                    requireView().findViewById<ImageView>(R.id.mTimeImg1),
                    requireView().findViewById<ImageView>(R.id.mTimeImg2),
                    requireView().findViewById<ImageView>(R.id.mTimeImg3),
                    requireView().findViewById<ImageView>(R.id.mTimeImg4),
                )
            )
            for (view in mTimeViewList) {
                view.setOnClickListener(mTimeClickListener)
            }
            // Each whole row forwards its click to its ImageView, so mTimeClickListener handles
            // taps on the row and on the icon alike.
            requireView().findViewById<ConstraintLayout>(R.id.radioButton1).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.mTimeImg1).performClick()
            }
            requireView().findViewById<ConstraintLayout>(R.id.radioButton2).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.mTimeImg2).performClick()
            }
            requireView().findViewById<ConstraintLayout>(R.id.radioButton3).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.mTimeImg3).performClick()

            }
            requireView().findViewById<ConstraintLayout>(R.id.radioButton4).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.mTimeImg4).performClick()
            }
            // Restores the slot saved by mTimeClickListener, defaulting to 0 on the first visit.
            val selectIndex = getLocalData<Int?>("contact_time_index") ?: 0
            mTimeViewList[selectIndex].isActivated = true

            //联系电话
            val patientDetail: PatientDetail = UserUtils.getUserDetail()
            // Prefills only from a non-empty stored number; otherwise the field keeps its layout
            // default.
            if (patientDetail.patient_tel != null && patientDetail.patient_tel.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.mPatientTelTv).setText(patientDetail.patient_tel)
            }

        } else {
            //隐藏助理信息
            requireView().findViewById<ConstraintLayout>(R.id.mAssistantSl).visibility = View.GONE
        }


        CurrentDoctorInfoHolder.doctorInfoBean?.let {
            ImageUtils.displayRound8(
                requireView().findViewById<ImageView>(R.id.mDoctorImg),
                it.face_url,
                R.drawable.icon_default_doctor
            )
            requireView().findViewById<TextView>(R.id.mDoctorNameTv).text = it.name

            val mPositionTv = requireView().findViewById<TextView>(R.id.mPositionTv)
            // Builds the position line. Position and office are joined by two spaces when both
            // exist, e.g. "A" and "B" give "A  B". Either one is shown alone otherwise, and the
            // text is empty when neither exists.
            if (it.office == null && it.position == null) {
                mPositionTv.text = ""
            } else if (it.position != null) {
                mPositionTv.text = it.position
                if (it.office != null) {
                    mPositionTv.text = "${mPositionTv.text}  ${it.office}"
                }

            } else if (it.office != null) {
                mPositionTv.text = it.office
            }
            requireView().findViewById<TextView>(R.id.mHospitalTv).text = it.hospital_name
            requireView().findViewById<TextView>(R.id.mTypeTv).text = CurrentDoctorInfoHolder.goodsName
            //咨询总费用
            requireView().findViewById<TextView>(R.id.mInquiryPriceTv).text =
                MoneyFormat.fenToYuan(priceDisplay).toString() + "元"
            //最终费用
            if (CurrentDoctorInfoHolder.packageId != null) {
                requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "0.00元"
            } else {
                requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                    MoneyFormat.fenToYuan(priceDisplay).toString() + "元"
            }

            //点击查看问诊单
            requireView().findViewById<TextView>(R.id.mSeeInquiryTv).setOnClickListener {
                start(InquiryFormPreviewFragment())
            }


        }
    }

    /**
     * Committed choice: -2 means none, -1 means private-doctor quota, and 0 or more is an index
     * into discountlist1 (not discountlist). It is written only by build's restore, the error
     * reset, selectCoupon's auto-pick and the popup's select button.
     */
    var position_select: Int = -2
    /**
     * Coupon id sent with discount_type 102; -2 means none. Committing "none" in the popup leaves
     * this value as is, but that branch does not send it.
     */
    var couponId: Int = -2
    /**
     * Inverted flag: true means the private-doctor quota is not chosen, and false means it is. The
     * popup's private row toggles it, and binding a selected coupon row sets it back to true.
     */
    var privateCard: Boolean = true
    /**
     * Every coupon returned by getCouponList, usable or not; the adapter binds this list.
     */
    var discountlist = ArrayList<DiscountCardBean>()
    /**
     * Only the usable coupons, in server order. position_select and positionId index into this
     * list. Its beans are the same objects as in discountlist, so select flags set through either
     * list show in the adapter.
     */
    var discountlist1 = ArrayList<DiscountCardBean>()

    /**
     * Filled only when the first entry still has quota for the current inquiry type and the price
     * is above 0. When it is empty, the popup hides the private row.
     */
    var privateList = ArrayList<MyPrivateDoctorBean>()

    /**
     * Package orders return before both requests. No quota or coupon data is loaded, and the popup
     * trigger, set in loadCouponData, is never attached.
     */
    private fun loadData() {
        if (CurrentDoctorInfoHolder.packageId != null) {
            requireView().findViewById<TextView>(R.id.mTicketTv).text = "无可用优惠券"
            requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "0.00元"
            return
        }

        //先获取私人医生信息
        val param = ParamMap().apply {
            addParam("order_type", CurrentDoctorInfoHolder.inquiryType)
            addParam("patient_id", userId)
            addParam("doctor_id", context.intent.getIntExtra("EXTRA_DOCTOR_ID", 0))
        }
        // loadCouponData is started from onComplete rather than in parallel, so privateList is
        // already settled when selectCoupon reads it.
        Ant.fly(context as Activity, apiService.getMyPrivateDoctor(param), object : Callback<List<MyPrivateDoctorBean>>() {
            override fun onSuccess(result: List<MyPrivateDoctorBean>) {
                privateList.clear()
                result.let {
                    if (it.isNotEmpty()) {
                        // Only the first entry's counts gate the list, but the whole list is kept
                        // when they pass. E.g. inquiry_count 2 with priceDisplay 5000 keeps it;
                        // inquiry_count 0 or priceDisplay 0 leaves it empty.
                        val privateDoctorBean = it[0]
                        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC) {
                            if (privateDoctorBean.inquiry_count > 0 && priceDisplay > 0) {
                                privateList.addAll(it)
                            }
                        } else {
                            if (privateDoctorBean.video_count > 0 && priceDisplay > 0) {
                                privateList.addAll(it)
                            }
                        }
                    }
                }
            }

            override fun onComplete() {
                loadCouponData()
            }
        })
    }

    /**
     * Binds discountlist into the popup's RecyclerView. Until showPopupWindow attaches it,
     * notifyDataSetChanged calls bind no rows.
     */
    val adapterCard = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_discount_card, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = discountlist[position]
            val mSelectTxt = holder.get<TextView>(R.id.select_card)
            val mNumberTxt = holder.get<TextView>(R.id.number)
            val mTextView = holder.get<TextView>(R.id.text_view)
            val mPriceUnit = holder.get<TextView>(R.id.price_unit)
            val mSelect = holder.get<TextView>(R.id.doctor_select)
            val mPriceTxt = holder.get<TextView>(R.id.price)
            val mImgView = holder.get<ImageView>(R.id.coupon_no_use)
            val mTimeTxt = holder.get<TextView>(R.id.time)
            val mTitleTxt = holder.get<TextView>(R.id.name)
            val mDetailRV = holder.get<RelativeLayout>(R.id.mDetailRv)
            val mContentTv = holder.get<TextView>(com.torvitor.pinsble.R.id.mContentTv)
            val mArrow = holder.get<ImageView>(R.id.arrow)
            mSelect.text = bean.subtitle

            mTitleTxt.text = bean.name
            mContentTv.text = bean.description

            // When the amount is a whole number of yuan, the last three characters of the
            // fenToYuan text are cut. E.g. 1500 fen gives "15" if that text carries two decimals;
            // other amounts use FormatUtils instead.
            val moneyUn = MoneyFormat.fenToYuan(bean.special_price).toString()
            if (bean.special_price % 100 == 0) {
                mNumberTxt.text = moneyUn.substring(0, moneyUn.length - 3)
            } else {
                mNumberTxt.text = FormatUtils.getMoneyFormatTwoSymbol(bean.special_price)
            }
            //优惠券信息
            if (bean.type == 1) {
                MoneyFormat.fenToYuan(bean.cond_limit_price)
                mTextView.text = "只需付"
                if (bean.cond_limit_price == 0) {
                    mPriceTxt.text = "无门槛使用"
                } else {
                    mPriceTxt.text = FormatUtils.getMoneyFormatTwoSymbol(bean.cond_limit_price) + "元内可用"
                }
            } else if (bean.type == 2) {
                mTextView.text = "减"
                if (bean.cond_limit_price == 0) {
                    mPriceTxt.text = "无门槛使用"
                } else {
                    MoneyFormat.fenToYuan(bean.cond_limit_price)
                    mPriceTxt.text = "满" + FormatUtils.getMoneyFormatTwoSymbol(bean.cond_limit_price) + "元可用"
                }
            }

            // Start and end are compared after formatting. A coupon whose two dates format the
            // same shows one date with the same-day label; otherwise it shows a start~end range.
            if (DateFormatUtils.formatDateDot(bean.cond_start_date) == DateFormatUtils.formatDateDot(bean.cond_end_date)) {
                if (bean.type == 1) {
                    mTimeTxt.text = DateFormatUtils.formatDateDot(bean.cond_start_date) + " 当天有效"
                } else if (bean.type == 2) {
                    mTimeTxt.text = DateFormatUtils.formatDateDot(bean.cond_start_date) + " 当天有效"
                }
            } else {
                mTimeTxt.text =
                    DateFormatUtils.formatDateDot(bean.cond_start_date) + "~" + DateFormatUtils.formatDateDot(bean.cond_end_date)
            }

            //点击之后，下拉框操作
            mDetailRV.setOnClickListener {
                // Toggles the description and the arrow icon for this row only.
                if (mContentTv.visibility == View.VISIBLE) {
                    mContentTv.visibility = View.GONE
                    mArrow.setImageResource(R.mipmap.icon_arrow_down2)
                } else {
                    mContentTv.visibility = View.VISIBLE
                    mArrow.setImageResource(R.mipmap.icon_arrow_up2)
                }
            }

            //是否可用
            if (bean.isAvailable) {
                //可以使用，切换成橙色顶部选中状态，选中框箭头展示
                UiUtils.show(mSelectTxt)
                UiUtils.hide(mImgView)
                mTextView.setTextColor(resources.getColor(R.color.C_FF8201))
                mNumberTxt.setTextColor(resources.getColor(R.color.C_FF8201))
                mPriceUnit.setTextColor(resources.getColor(R.color.C_FF8201))
                mPriceTxt.setTextColor(resources.getColor(R.color.C_FF8201))
                mTitleTxt.setTextColor(resources.getColor(R.color.black_292f38))
                mSelect.setTextColor(Color.parseColor("#626366"))
            } else {
                //不可用，切换灰色状态
                mTextView.setTextColor(resources.getColor(R.color.gray_919499))
                mNumberTxt.setTextColor(resources.getColor(R.color.gray_919499))
                mPriceUnit.setTextColor(resources.getColor(R.color.gray_919499))
                mTitleTxt.setTextColor(resources.getColor(R.color.gray_919499))
                mPriceTxt.setTextColor(resources.getColor(R.color.gray_919499))
                UiUtils.hide(mSelectTxt)
                UiUtils.show(mImgView)
                mSelect.setTextColor(Color.parseColor("#939599"))
            }

            //是否选中
            if (bean.select) {
                // Binding a selected row also unchecks the private row and sets privateCard to
                // true. This keeps a coupon and the private quota from both being pending in the
                // popup.
                mSelectTxt.isSelected = true
                selectPrivate.isSelected = false
                privateCard = true
            } else {
                mSelectTxt.isSelected = false
            }

            // Cleared first because holders are recycled. Otherwise an unusable row reusing a
            // usable row's holder would keep that row's click listener.
            holder.itemView.setOnClickListener(null)
            if (bean.isAvailable) {
                // Tapping a row only sets a pending choice in price, type, coupon_select and
                // positionId. The popup's select button applies it to position_select and
                // couponId. positionId is this row's index in discountlist1.
                holder.itemView.setOnClickListener {
                    //点击进行操作，选择框变色，price赋值
                    for (i in 0 until discountlist.size) {
                        // Every other row is deselected; the tapped bean is left to toggle below.
                        if (i != position) {
                            discountlist[i].select = false
                        }
                    }
                    // Tapping the selected row again clears the pending price and coupon but
                    // leaves positionId. The select button then takes the price == -1 path and
                    // commits none.
                    if (bean.select) {
                        bean.select = false
                        this@InquiryConfirmFragment.price = -1
                        coupon_select = -2
                    } else {
                        bean.select = true
                        type = bean.type
                        price = bean.special_price
                        coupon_select = bean.id
                        positionId = discountlist1.indexOf(bean)
                    }
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount(): Int {
            return discountlist.size
        }
    }

    /**
     * Sends one goods entry for the current inquiry type, with module 1 for graphic and 2
     * otherwise, priced at priceDisplay. The doctor id is sent as both doctor_id and target_id.
     */
    private fun loadCouponData() {
        val param = ParamMap()
        val bean = GoodsListBean(CurrentDoctorInfoHolder.doctorInfoBean?.inquiry_goods_id, 1, priceDisplay)
        val bean1 = GoodsListBean(CurrentDoctorInfoHolder.doctorInfoBean?.video_goods_id, 1, priceDisplay)
        param.addParam("patient_id", userId)
        param.addParam("status", 0)
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC) {
            param.addParam("goods_list", listOf(bean))
            param.addParam("module", 1)
        } else {
            param.addParam("goods_list", listOf(bean1))
            param.addParam("module", 2)
        }
        param.addParam("doctor_id", context.intent.getIntExtra("EXTRA_DOCTOR_ID", 0))
        param.addParam("price", priceDisplay)
        param.addParam("target_id", context.intent.getIntExtra("EXTRA_DOCTOR_ID", 0))

        ant.run(apiService.getCouponList(param), object : Callback<List<DiscountCardBean>>() {
            override fun onSuccess(result: List<DiscountCardBean>) {
                // Both lists are rebuilt from scratch on each load, so a reload after an error
                // drops stale entries.
                discountlist.clear()
                discountlist1.clear()

                discountlist.addAll(result)
                adapterCard.notifyDataSetChanged()

                for (i in 0 until result.size) {
                    val bean = result[i]
                    if (bean.isAvailable) {
                        discountlist1.add(bean)
                    }
                }
            }

            override fun onComplete() {
                // Runs after the coupon request, so position_select can be resolved against the
                // fresh discountlist1.
                selectCoupon()
            }
        })

        // Opening the popup rebuilds the pending state from the committed one. Because positionId
        // starts at -2, pressing select without tapping a row keeps position_select and couponId.
        // Meanwhile price and the row flags reflect the committed coupon.
        requireView().findViewById<View>(R.id.mSelectDelegateView).setOnClickListener {
            positionId = -2
            for (i in 0 until discountlist1.size) {
                val bean = discountlist1[i]
                if (i == position_select) {
                    bean.select = true
                    price = bean.special_price
                } else {
                    bean.select = false
                }
            }
            // E.g. a committed -1 makes privateCard false, so the private row opens checked.
            privateCard = (position_select != -1)
            // With no committed choice, all pending fields reset. type 0 matches neither coupon
            // branch in the select button.
            if (position_select == -2) {
                price = -1
                positionId = -2
                couponId = -2
                coupon_select = -2
                privateCard = true
                type = 0
            }
            showPopupWindow()
        }
    }

    /**
     * Turns position_select into the ticket and final-price texts. With nothing committed, it
     * auto-picks discountlist1[0] whenever usable coupons exist, even if private quota also
     * exists. With only private quota it shows the count instead.
     */
    private fun selectCoupon() {
        if (position_select == -2) {    //没有选择优惠券
            if (discountlist1.isEmpty() && privateList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.mTicketTv).text = "无可用优惠券"
            } else {
                if (privateList.isEmpty()) {
                    position_select = 0
                    val bean = discountlist1[0]
                    val moneyUn = MoneyFormat.fenToYuan(bean.special_price).toString()
                    val moneyUnit = if (bean.special_price % 100 == 0) {
                        moneyUn.substring(0, moneyUn.length - 3)
                    } else {
                        FormatUtils.getMoneyFormatTwoSymbol(bean.special_price)
                    }

                    // Type 1 shows the coupon amount itself as the final price. Type 2 subtracts
                    // it from priceDisplay, floored at 0: e.g. 5000 minus 2000 gives 3000 fen,
                    // while a 6000 coupon on a 5000 price gives 0.
                    if (bean.type == 1) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text = "只需付 $moneyUnit 元"
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "$moneyUn 元"
                    } else if (bean.type == 2) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text =
                            "-" + MoneyFormat.fenToYuan(bean.special_price).toString() + " 元"
                        val finalPrice = if (priceDisplay > bean.special_price) {
                            priceDisplay - bean.special_price
                        } else {
                            0
                        }
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                            "${MoneyFormat.fenToYuan(finalPrice).toString()}元"
                    }
                    // Sets both the pending and the committed id, so the popup and the submit
                    // handler agree with the auto-pick.
                    coupon_select = bean.id
                    couponId = bean.id
                } else {
                    if (discountlist1.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text = "${privateList.size}张可用"
                    } else {
                        position_select = 0
                        val bean = discountlist1[0]
                        val moneyUn = MoneyFormat.fenToYuan(bean.special_price).toString()
                        val moneyUnit = if (bean.special_price % 100 == 0) {
                            moneyUn.substring(0, moneyUn.length - 3)
                        } else {
                            FormatUtils.getMoneyFormatTwoSymbol(bean.special_price)
                        }

                        if (bean.type == 1) {
                            requireView().findViewById<TextView>(R.id.mTicketTv).text = "只需付 $moneyUnit 元"
                            requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "$moneyUn 元"
                        } else if (bean.type == 2) {
                            requireView().findViewById<TextView>(R.id.mTicketTv).text =
                                "-" + MoneyFormat.fenToYuan(bean.special_price).toString() + " 元"
                            val finalPrice = if (priceDisplay > bean.special_price) {
                                priceDisplay - bean.special_price
                            } else {
                                0
                            }
                            requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                                "${MoneyFormat.fenToYuan(finalPrice).toString()}元"
                        }
                        coupon_select = bean.id
                        couponId = bean.id
                    }
                }
            }
        } else if (position_select == -1) {  //选择的是私人优惠券
            requireView().findViewById<TextView>(R.id.mTicketTv).text = "使用私人医生次数"
            requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "0.00元"
        } else {   //选择的是其他优惠卷
            // Looks up the restored index in the usable list. If the list is now shorter than that
            // index, no entry matches and no text is changed.
            for (i in 0 until discountlist1.size) {
                val bean = discountlist1[i]
                if (i == position_select) {
                    val moneyUn = MoneyFormat.fenToYuan(bean.special_price).toString()
                    val moneyUnit = if (bean.special_price % 100 == 0) {
                        moneyUn.substring(0, moneyUn.length - 3)
                    } else {
                        FormatUtils.getMoneyFormatTwoSymbol(bean.special_price)
                    }

                    if (bean.type == 1) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text = "只需付 $moneyUnit 元"
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "$moneyUn 元"
                    } else if (bean.type == 2) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text =
                            "-" + MoneyFormat.fenToYuan(bean.special_price).toString() + " 元"
                        val finalPrice = if (priceDisplay > bean.special_price) {
                            priceDisplay - bean.special_price
                        } else {
                            0
                        }
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                            "${MoneyFormat.fenToYuan(finalPrice).toString()}元"
                    }
                }
            }
        }
    }

    /**
     * Pending coupon amount in fen while the popup is open. -1 means none, the private row sets 0,
     * and otherwise it holds the tapped coupon's special_price.
     */
    var price: Int = -1
    /**
     * Pending index into discountlist1. It stays -2 unless a usable row is tapped after the popup
     * opens, and only a value of 0 or more is committed.
     */
    var positionId: Int = -2
    /**
     * Pending coupon id, copied to couponId only when positionId is committed.
     */
    var coupon_select: Int = -2

    /**
     * The four contact-time ImageViews in slot order, filled in build only when the assistant
     * section is shown.
     */
    val mTimeViewList = ArrayList<View>()
    /**
     * Activates exactly the clicked view and saves its index. build restores the slot from that
     * index, and the submit handler finds it through isActivated.
     */
    val mTimeClickListener: (View) -> Unit = {
        for (view in mTimeViewList) {
            view.isActivated = view == it
        }
        setLocalData("contact_time_index", mTimeViewList.indexOf(it))
    }

    /**
     * Each call inflates a new popup, creates a new popupWindow and reassigns the lateinit views,
     * while the same adapter instance is reused.
     */
    private fun showPopupWindow() {
        //仅作为弹窗的锚点
        val popupParentView = LayoutInflater.from(context)
            .inflate(R.layout.activity_inquiry_form_detail, null)
        // Dims the activity window to alpha 0.4 while the popup is open; the dismiss listener
        // below restores alpha 1 and clears the flag.
        val lp = requireActivity().window.attributes
        lp.alpha = 0.4f
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        requireActivity().window.attributes = lp
        @SuppressLint("InflateParams") val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_window_discount_card, null)
        val mRecyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view_card)
        val mCancelBtn = contentView.findViewById<TextView>(R.id.cancel_btn)
        val mSelectBtn = contentView.findViewById<Button>(R.id.select_btn)
        selectPrivate = contentView.findViewById<TextView>(R.id.select_private)
        privateDoctor = contentView.findViewById<ConstraintLayout>(R.id.privateDoctor)
        emptyCl = contentView.findViewById<ConstraintLayout>(R.id.emptyCl)
        showCoupon = contentView.findViewById<ConstraintLayout>(R.id.show_coupon)
        val mInquiryVideo = contentView.findViewById<TextView>(R.id.inquiry_video)
        val mFreeCount = contentView.findViewById<TextView>(R.id.free_count)
        val mDoctorSelect = contentView.findViewById<TextView>(R.id.doctor_private_select)

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.addItemDecoration(
            RecycleViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL,
                R.color.C_ffffff
            )
        )
        mRecyclerView.adapter = adapterCard

        popupWindow = PopupWindow(contentView)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // E.g. a 1920-pixel display height gives a 1440-pixel popup; the multiply happens before
        // the integer divide.
        popupWindow.height = ScreenUtil.getDisplayHeight() * 3 / 4

        popupWindow.contentView = contentView
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.isTouchable = true

        try {
            popupWindow.showAtLocation(popupParentView, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {

        }

        // The private row appears only when loadData kept quota entries.
        if (privateList.isEmpty()) {
            UiUtils.hide(privateDoctor)
        } else {
            val privateBean = privateList[0]
            UiUtils.show(privateDoctor)
            mDoctorSelect.text = "指定${privateBean.component3()}医生可用"
            if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC) {
                mInquiryVideo.text = "图文问诊"
                mFreeCount.text = "还剩${privateBean.component11()}次"
            } else {
                mInquiryVideo.text = "视频问诊"
                mFreeCount.text = "还剩${privateBean.component12()}次"
            }
            // Reflects the pending state prepared by the delegate click: checked when privateCard
            // is false.
            selectPrivate.isSelected = !privateCard
        }

        // Toggles the pending private choice and clears every coupon row's flag, so choosing the
        // quota deselects all coupons. price becomes 0 when the quota is picked and -1 when it is
        // unpicked.
        privateDoctor.setOnClickListener {
            if (privateCard) {
                selectPrivate.isSelected = true
                price = 0
                privateCard = false
            } else {
                selectPrivate.isSelected = false
                privateCard =  true
                price = -1
            }
            for (i in 0 until discountlist.size) {
                discountlist[i].select = false
                adapterCard.notifyDataSetChanged()
            }

        }
        mCancelBtn.setOnClickListener {
            popupWindow.dismiss()
        }
        // The empty view depends on discountlist (all coupons), while the ticket counts use
        // discountlist1. A list holding only unusable coupons still shows the coupon list.
        if (discountlist.isEmpty() && privateList.isEmpty()) {
            UiUtils.show(emptyCl)
            UiUtils.hide(showCoupon)
        } else {
            UiUtils.show(showCoupon)
            UiUtils.hide(emptyCl)
        }
        mSelectBtn.setOnClickListener {
            // Commit order: the private quota first, then none when price is -1, otherwise the
            // pending coupon's texts.
            if (!privateCard) { //选择的是私人优惠券
                requireView().findViewById<TextView>(R.id.mTicketTv).text = "使用私人医生次数"
                position_select = -1
                requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "0.00元"
            } else {
                if (price == -1) { //没有选择优惠券
                    if (discountlist1.isEmpty() && privateList.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text = "无可用优惠券"
                    } else {
                        // The count adds usable coupons and private entries, e.g. 2 usable coupons
                        // and 1 private entry show 3.
                        if (privateList.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.mTicketTv).text =
                                (discountlist1.size).toString() + "张可用"
                        } else {
                            if (discountlist1.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.mTicketTv).text =
                                    (privateList.size).toString() + "张可用"
                            } else {
                                requireView().findViewById<TextView>(R.id.mTicketTv).text =
                                    (discountlist1.size + privateList.size).toString() + "张可用"
                            }
                        }
                    }
                    popupWindow.dismiss()
                    // couponId is left unchanged, but with -2 the submit handler does not send it.
                    position_select = -2
                    requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                        MoneyFormat.fenToYuan(priceDisplay).toString() + "元"
                } else {
                    // The texts use the pending price and type, with the same whole-yuan trimming
                    // and type 1 or type 2 pricing as selectCoupon.
                    val moneyUn = MoneyFormat.fenToYuan(price).toString()
                    val moneyUnit = if (price % 100 == 0) {
                        moneyUn.substring(0, moneyUn.length - 3)
                    } else {
                        FormatUtils.getMoneyFormatTwoSymbol(price)
                    }

                    if (type == 1) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text = "只需付 $moneyUnit 元"
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text = "$moneyUn 元"
                    } else if (type == 2) {
                        requireView().findViewById<TextView>(R.id.mTicketTv).text =
                            "-${MoneyFormat.fenToYuan(price).toString()} 元"
                        val finalPrice = if (priceDisplay > price) {
                            priceDisplay - price
                        } else {
                            0
                        }
                        requireView().findViewById<TextView>(R.id.mFinalPriceTv).text =
                            "${MoneyFormat.fenToYuan(finalPrice).toString()}元"
                    }
                    // Only a row tapped during this opening commits. Otherwise position_select and
                    // couponId stay: e.g. reopening with coupon 0 committed and pressing select
                    // just redraws coupon 0.
                    if (positionId >= 0) {
                        position_select = positionId
                        couponId = coupon_select
                    }
                }
            }
            popupWindow.dismiss()
        }

        // Undoes the dimming applied when the popup opened; it runs for cancel, select and any
        // other dismissal.
        popupWindow.setOnDismissListener {
            val lp = requireActivity().window.attributes
            lp.alpha = 1f
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            requireActivity().window.attributes = lp
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_inquiry_confirm
    }
}
