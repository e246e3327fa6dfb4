/*
 * Runs the payment and shipping step of an after-sale order. build() reads an AfterSaleDetail from
 * the arguments and fills the product card. Its state and order_type then decide which price rows,
 * address cards and pickup-time card appear, and which of the two bottom bars is shown: mButtonCl
 * for a plain submit, or mBottomCl with the amount and mToPay. User choices live in fields. The
 * picked address comes back through onActivityResult and is copied by refreshAddressView. The
 * pickup day and hour come from TimeSelectPopupWindow. getCompany stores the company contact and
 * the server time. The buttons lead to submitAddress, weiXinPay or deductibleSubmit, which post
 * parcel requests with the company as sender or receiver. Each path ends either in refreshOrder,
 * which posts an AfterSaleEvent, or in PayInfoActivity, whose return runs checkPay(true).
 */
package com.torvitor.gardaza.component.afterSale.fragment

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.afterSale.TimeSelectPopupWindow
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleDetailActivity
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleRecordActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail
import com.torvitor.gardaza.component.afterSale.model.AfterSaleEvent
import com.torvitor.gardaza.component.afterSale.model.AfterSaleTypeCode
import com.torvitor.gardaza.component.afterSale.model.ExpressAddress
import com.torvitor.gardaza.component.afterSale.model.TimeDefault
import com.torvitor.gardaza.component.person.address.AddressListActivity
import com.torvitor.gardaza.component.person.business.AddressBean
import com.torvitor.gardaza.component.pay.PayInfoActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.DownloadUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import java.io.Serializable
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

class AfterSalePayFragment : BaseFragment() {
    /**
     * A second inflation of the layout that is never attached to the screen; in this class it is
     * only used as the parent passed to showAtLocation for the time popup.
     */
    lateinit var mContentView: View
    var pay_orderId: Int = 0
    /**
     * Read from the arguments in build; while it is null, checkPay and weiXinPay do nothing and
     * the other requests send null ids.
     */
    var mAfterSaleDetail: AfterSaleDetail? = null
    override fun getLayoutId() = R.layout.fragment_after_sale_pay

    /**
     * Created anew on every tap of the time card, so it must not be read before the first tap.
     */
    lateinit var mTimeSelectPopupWindow: TimeSelectPopupWindow
    /**
     * Filled by getCompany when its request succeeds. Its name, telephone and address are the
     * sender in deductibleSubmit and weiXinPay and the receiver in submitOrder; until the request
     * returns, those parameters are sent as null.
     */
    var companyExpress: ExpressAddress? = null
    /**
     * Milliseconds taken from the getCompany response; it is the base for the pickup time in
     * submitAddress and is handed to the popup. It stays 0 until getCompany succeeds.
     */
    var serverTime: Long = 0
    var pinsDevApiService: PinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
    /**
     * Day and hour labels picked in the popup; both stay empty until the first pick and are
     * compared against literal labels in submitAddress.
     */
    var mDayContentTv: String = ""
    var mHourContent: String = ""
    /**
     * 0 marks that no address has been picked; deductibleSubmit, weiXinPay and submitAddress
     * refuse to continue while it equals 0L. It is nullable because it is copied from
     * AddressBean.id.
     */
    var addressId: Long? = 0
    /**
     * Records which card the address picker fills: 1 means mAddressCollect and 2 means
     * mAddressSend. It is set in build and read back in onActivityResult; setAddressView treats
     * any value other than 1 as the send card.
     */
    var mAddressViewId = 0
    var addressBean: AddressBean? = null
    /**
     * Copied from the picked AddressBean by refreshAddressView; these fields are concatenated into
     * the receive or sender address and sent as the contact name and phone.
     */
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var address: String? = null
    var patientName: String? = null
    var patientPhone: String? = null
    /**
     * Read once, when the fragment is constructed.
     */
    var patientDetail: PatientDetail? = UserUtils.getUserDetail()

    /**
     * Requires that the fragment's view already exists, since every lookup goes through
     * requireView(), which throws otherwise.
     */
    override fun build() {
        mContentView = LayoutInflater.from(context).inflate(R.layout.fragment_after_sale_pay, null)
        // The step view is supplied by the host, so the host must be an AfterSaleDetailActivity or
        // the cast throws; clearing the frame first keeps a single copy if build runs again.
        requireView().findViewById<FrameLayout>(R.id.mStepView).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.mStepView).addView((activity as AfterSaleDetailActivity).getStepView())
        // If the "AfterSaleDetail" argument is missing, the run block below is skipped and only
        // the getCompany call has run, with null id and state.
        mAfterSaleDetail = arguments?.getParcelable("AfterSaleDetail")
        // Called without a card, so it only loads companyExpress and serverTime; the branches
        // below call it again with the card to fill.
        getCompany(null)
        LogUtils.log("发票图片地址详情 $mAfterSaleDetail")
        mAfterSaleDetail?.run {
            val mProduct = requireView().findViewById<View>(R.id.mProduct)
            ImageUtils.displayRound15(
                mProduct.findViewById(R.id.iv_icon),
                icon_url,
                R.drawable.ic_controller_default
            )
            mProduct.findViewById<TextView>(R.id.tv_type).text = "产品类型：${product_name}"
            mProduct.findViewById<TextView>(R.id.tv_model).text = "产品型号：${model}"
            mProduct.findViewById<TextView>(R.id.tv_num).text = "产品编号：${serial}"
            val invoiceImageList = oa_invoice_url_list
            // The download row is shown only for a non-empty invoice list; a null list and an
            // empty list both hide it.
            if (invoiceImageList != null) {
                if (invoiceImageList.size > 0) {
                    mProduct.findViewById<ConstraintLayout>(R.id.mDownImage).visibility =
                        View.VISIBLE
                    mProduct.findViewById<ConstraintLayout>(R.id.mDownImage)
                        .setOnClickListener {
                            val permissionUtils = PermissionUtils()
                            // The listener runs after the storage permission check. On a grant, it
                            // calls DownloadUtils.save for every invoice URL and then shows one
                            // toast; a denial does nothing.
                            permissionUtils.setListener {
                                if (it) {
                                    for (url in oa_invoice_url_list!!) {
                                        DownloadUtils.save(mProduct.context, url)
                                    }
                                    UiUtils.showToast(mProduct.context, "已保存到相册")
                                }
                            }
                            permissionUtils.checkPermission(
                                mProduct.context as FragmentActivity,
                                permissionUtils.STORAGE
                            )
                        }
                } else {
                    mProduct.findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.GONE
                }
            } else {
                mProduct.findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.GONE
            }

            // Opens the record screen for this after-sale id; the inner let re-reads the field at
            // click time.
            mProduct.findViewById<RelativeLayout>(R.id.mRecordRl).setOnClickListener {
                mAfterSaleDetail?.let {
                    AfterSaleRecordActivity.start(mProduct.context, it.id)
                }
            }
            // The layout is chosen per state, and any state other than 103, 106, 108 and 111 keeps
            // the layout's defaults. In each branch, mButtonCl and mBottomCl are set to opposite
            // visibilities.
            when (state) {
                103 -> {
                    // In this sub-case the user ships the item out. The send card gets the address
                    // picker (index 2), the collect card shows the company contact, the time card
                    // is shown, and mButtonCl is shown; a tap on mButtonTv then calls
                    // submitAddress(102).
                    if (order_type == AfterSaleTypeCode.BACKUP0_MONEY0) {
                        mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                        if (maintenance_price == null) {
                            mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                                View.GONE
                        } else {
                            mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                                View.VISIBLE
                            mProduct.findViewById<TextView>(R.id.mFixPriceTv).text =
                                MoneyFormat.fenToYuan(maintenance_price!!) + " 元"
                        }
                        requireView().findViewById<View>(R.id.mAddressSend).visibility =
                            View.VISIBLE
                        requireView().findViewById<View>(R.id.mView).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.mAddressCollect).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                            View.GONE
                        val addSend = requireView().findViewById<View>(R.id.mAddressSend)
                        addSend.findViewById<TextView>(R.id.mSelectAddress).text = "请选择寄货地址"
                        addSend.findViewById<ImageView>(R.id.mAddressLift)
                            .setImageResource(R.drawable.icon_address_left_send)
                        addSend.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility =
                            View.VISIBLE
                        // setAddressView and mAddressViewId must name the same card, so the
                        // address returned in onActivityResult redraws the card that opened the
                        // picker.
                        setAddressView(2)
                        mAddressViewId = 2
                        val addressCollect = requireView().findViewById<View>(R.id.mAddressCollect)
                        addressCollect.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility =
                            View.GONE
                        addressCollect.findViewById<ImageView>(R.id.mAddressLift)
                            .setImageResource(R.drawable.icon_address_left)
                        // The company is the receiver here, so its contact is written into the
                        // collect card and that card's right-hand picker is hidden.
                        getCompany(addressCollect)
                    } else if (order_type == AfterSaleTypeCode.BUY_PART) {
                        requireView().findViewById<ConstraintLayout>(R.id.mPriceTextRl).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.mAddressSend).visibility = View.GONE
                        checkPay(false)
                        requireView().findViewById<TextView>(R.id.mPriceTitle).text = "维修费："
                        mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                            View.GONE
                        if (order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                            if (deposit_price == null) {
                                mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                    View.GONE
                            } else {
                                mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                    View.VISIBLE
                                mProduct.findViewById<TextView>(R.id.mPriceTv).text = MoneyFormat.fenToYuan(deposit_price!!) + " 元"
                            }
                        } else {
                            mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                        }
                        // The bar depends on the repair fee. A null fee or a fee of 0 or less
                        // shows mButtonCl with nothing to pay. A positive fee shows mBottomCl with
                        // the amount; for example, maintenance_price 1500 goes to mBottomCl, with
                        // fenToYuan(1500) plus " 元" in mAllPriceTv.
                        if (maintenance_price == null) {
                            requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                View.GONE
                        } else {
                            if (maintenance_price!! > 0) {
                                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                    View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                    View.GONE
                            }
                        }
                        maintenance_price?.let {
                            requireView().findViewById<TextView>(R.id.mAllPriceTv).text =
                                (MoneyFormat.fenToYuan(it) + " 元")
                        }
                        requireView().findViewById<View>(R.id.mView).visibility = View.GONE
                        requireView().findViewById<View>(R.id.mAddressCollect).visibility = View.VISIBLE
                        val addressCollect = requireView().findViewById<View>(R.id.mAddressCollect)
                        setAddressView(1)
                        mAddressViewId = 1
                        addressCollect.findViewById<TextView>(R.id.mSelectAddress).text = "请选择收货地址"
                        addressCollect.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility = View.VISIBLE
                        addressCollect.findViewById<ImageView>(R.id.mAddressLift)
                            .setImageResource(R.drawable.icon_address_left)
                        // Paying first calls weiXinPay(true), which checks that an address was
                        // picked, sends parcelReceive and then opens PayInfoActivity.
                        requireView().findViewById<TextView>(R.id.mToPay).setOnClickListener {
                            weiXinPay(true)
                        }
                    } else {

                        // The remaining order types at state 103 follow the deposit path. A
                        // positive deposit_price shows mBottomCl with the amount under the deposit
                        // title. A null or 0 deposit shows mButtonCl, and a tap there calls
                        // submitAddress(101) and then weiXinPay(false).
                        requireView().findViewById<ConstraintLayout>(R.id.mPriceTextRl).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.mAddressSend).visibility = View.GONE
                        requireView().findViewById<View>(R.id.mView).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.mAddressCollect).visibility =
                            View.VISIBLE
                        checkPay(false)
                        mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                        mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                            View.GONE
                        if (deposit_price == null) {
                            requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                View.GONE
                        } else {
                            // A deposit of 0 counts as nothing to pay, so it takes the same path
                            // as null.
                            if (deposit_price!! > 0) {
                                requireView().findViewById<TextView>(R.id.mPriceTitle).text =
                                    "备品押金："
                                requireView().findViewById<TextView>(R.id.mAllPriceTv).text =
                                    (MoneyFormat.fenToYuan(deposit_price!!) + " 元")
                                requireView().findViewById<TextView>(R.id.mAllPriceTv).text =
                                    (MoneyFormat.fenToYuan(deposit_price!!) + " 元")
                                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                    View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                    View.GONE
                            }
                        }
                        // The user's own address goes into the collect card (index 1), because the
                        // company is the sender in the request that weiXinPay sends.
                        val addressCollect = requireView().findViewById<View>(R.id.mAddressCollect)
                        setAddressView(1)
                        mAddressViewId = 1
                        addressCollect.findViewById<TextView>(R.id.mSelectAddress).text = "请选择收货地址"
                        addressCollect.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility = View.VISIBLE
                        addressCollect.findViewById<ImageView>(R.id.mAddressLift)
                            .setImageResource(R.drawable.icon_address_left)
                        requireView().findViewById<TextView>(R.id.mToPay).setOnClickListener {
                            weiXinPay(true)
                        }

                    }
                }
                // The two states share their layout and differ only in the button: 106 submits
                // type 102, while 111 submits 104 after a confirmation dialog in submitAddress.
                106,
                111 -> {
                    // The deposit row appears only for BACKUP1_MONEY1 with a non-null deposit;
                    // every other case hides it.
                    if (order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                        if (deposit_price != null) {
                            mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                View.VISIBLE
                            mProduct.findViewById<TextView>(R.id.mPriceTv).text =
                                MoneyFormat.fenToYuan(deposit_price!!) + " 元"
                        } else {
                            mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                View.GONE
                        }
                    } else {
                        mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                            View.GONE
                    }
                    // This local copy shadows the property, so the null check smart-casts it and
                    // the formatting below needs no !!.
                    val maintenance_price = maintenance_price
                    if (maintenance_price == null) {
                        mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                            View.GONE
                    } else {
                        mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                            View.VISIBLE
                        mProduct.findViewById<TextView>(R.id.mFixPriceTv).text =
                            MoneyFormat.fenToYuan(maintenance_price) + " 元"
                        // A deductible_deposit of 1 changes only the label of the fee row; the
                        // amount shown stays maintenance_price.
                        if (deductible_deposit == 1) {
                            mProduct.findViewById<TextView>(R.id.mFixPriceText).text = "维修费（押金抵扣）"
                        } else {
                            mProduct.findViewById<TextView>(R.id.mFixPriceText).text = "维修费"

                        }
                    }
                    requireView().findViewById<View>(R.id.mAddressSend).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.mView).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.mAddressCollect).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                        View.GONE
                    // As in the first 103 sub-case, the user picks the sending address in the send
                    // card and the collect card shows the company contact loaded by getCompany.
                    val addSend = requireView().findViewById<View>(R.id.mAddressSend)
                    addSend.findViewById<TextView>(R.id.mSelectAddress).text = "请选择寄货地址"
                    addSend.findViewById<ImageView>(R.id.mAddressLift)
                        .setImageResource(R.drawable.icon_address_left_send)
                    addSend.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility =
                        View.VISIBLE
                    setAddressView(2)
                    mAddressViewId = 2
                    val addressCollect = requireView().findViewById<View>(R.id.mAddressCollect)
                    addressCollect.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility =
                        View.GONE
                    addressCollect.findViewById<ImageView>(R.id.mAddressLift)
                        .setImageResource(R.drawable.icon_address_left)
                    getCompany(addressCollect)
                }
                // Set up like the BUY_PART sub-case: the user receives, checkPay(false) checks for
                // payment with order_type 102, and a positive maintenance_price shows mBottomCl.
                108 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.mPriceTextRl).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.mAddressSend).visibility = View.GONE
                    checkPay(false)
                    requireView().findViewById<TextView>(R.id.mPriceTitle).text = "维修费："
                    mProduct.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                        View.GONE
                    if (order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                        if (deposit_price == null) {
                            mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                View.GONE
                        } else {
                            mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                                View.VISIBLE
                            mProduct.findViewById<TextView>(R.id.mPriceTv).text = MoneyFormat.fenToYuan(deposit_price!!) + " 元"
                        }
                    } else {
                        mProduct.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                    }
                    if (maintenance_price == null) {
                        requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                            View.GONE
                    } else {
                        if (maintenance_price!! > 0) {
                            requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility =
                                View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.mBottomCl).visibility =
                                View.GONE
                        }
                    }
                    maintenance_price?.let {
                        requireView().findViewById<TextView>(R.id.mAllPriceTv).text =
                            (MoneyFormat.fenToYuan(it) + " 元")
                    }
                    requireView().findViewById<View>(R.id.mView).visibility = View.GONE
                    requireView().findViewById<View>(R.id.mAddressCollect).visibility = View.VISIBLE
                    // A deductible_deposit of 1 shows the tip row and relabels mToPay, and the
                    // click handler below then calls deductibleSubmit(103) instead of opening
                    // payment.
                    if (deductible_deposit == 1) {
                        requireView().findViewById<RelativeLayout>(R.id.mTipRl).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.mToPay).text = "提交"
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.mTipRl).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.mToPay).text = "去支付"
                    }
                    val addressCollect = requireView().findViewById<View>(R.id.mAddressCollect)
                    setAddressView(1)
                    mAddressViewId = 1
                    addressCollect.findViewById<TextView>(R.id.mSelectAddress).text = "请选择收货地址"
                    addressCollect.findViewById<ConstraintLayout>(R.id.mAddressRightRl).visibility = View.VISIBLE
                    addressCollect.findViewById<ImageView>(R.id.mAddressLift)
                        .setImageResource(R.drawable.icon_address_left)
                    // The flag is read again on each click, so the path always matches the label
                    // chosen above.
                    requireView().findViewById<TextView>(R.id.mToPay).setOnClickListener {
                        if (deductible_deposit == 1) {
                            deductibleSubmit(103)
                        } else {
                            weiXinPay(true)
                        }
                    }
                }
            }
            // The popup reopens on the last pick, or on the "今天"/"一小时内" defaults when either label
            // is still empty. A null argument in the callback keeps the previous value for that
            // part. mChooseTv is updated only once both parts are non-empty.
            requireView().findViewById<ConstraintLayout>(R.id.mTimeCard).setOnClickListener {
                mTimeSelectPopupWindow = if (mDayContentTv.isNotEmpty() && mHourContent.isNotEmpty()) {
                    TimeSelectPopupWindow(
                        context,
                        mDayContentTv, mHourContent, serverTime
                    )
                } else {
                    TimeSelectPopupWindow(
                        context,
                        "今天", "一小时内", serverTime
                    )
                }
                mTimeSelectPopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
                mTimeSelectPopupWindow.mTimeListener = { dayContent, hourContent ->
                    dayContent?.run {
                        mDayContentTv = this
                    }
                    hourContent?.run {
                        mHourContent = this
                    }
                    if (mDayContentTv.isNotEmpty() && mHourContent.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.mChooseTv).text =
                            "$mDayContentTv $mHourContent"
                    }
                }
            }
            // isFastClickLarge drops taps that come too quickly after the previous one.
            requireView().findViewById<TextView>(R.id.mButtonTv).setOnClickListener {
                if (UiUtils.isFastClickLarge()) {
                    return@setOnClickListener
                }
                // Routing by state: 103 with BACKUP0_MONEY0 goes to 102. 103 with a null or 0
                // deposit goes to 101. 106 goes to 102. 108 with a null or 0 fee goes to 103. 111
                // goes to 104. A positive amount makes the tap do nothing, since that case shows
                // mBottomCl instead of this button.
                when (state) {
                    103 -> {
                        if (order_type == AfterSaleTypeCode.BACKUP0_MONEY0) {
                            submitAddress(102)
                        } else if (deposit_price != null) {
                            if (deposit_price == 0) {
                                submitAddress(101)
                            }
                        } else {
                            submitAddress(101)
                        }
                    }
                    106 -> {
                        submitAddress(102)
                    }
                    108 -> {
                        if (maintenance_price != null) {
                            if (maintenance_price == 0) {
                                submitAddress(103)
                            }
                        } else {
                            submitAddress(103)
                        }
                    }
                    111 -> {
                        submitAddress(104)
                    }
                }
            }
        }
    }

    /**
     * Runs when the repair fee is covered by the deposit. It needs a picked address. It sends
     * parcelReceive with the company as sender and the user as receiver, and only after that
     * succeeds does it call deposit for the same after-sale id. refreshOrder follows whatever
     * Boolean deposit returns.
     */
    private fun deductibleSubmit(type: Int) {
        if (addressId == 0L) {
            UiUtils.showToast(context, "请先选择收货地址")
            return
        }
        val receiveAddress = province + city + area + address
        val map = ParamMap()
            .addParam("patient_id", userId)
            .addParam("after_sale_id", mAfterSaleDetail?.id)
            .addParam("order_type", type)
            .addParam("sender_contact", companyExpress?.name)
            .addParam("sender_tel", companyExpress?.telephone)
            .addParam("sender_address", companyExpress?.address)
            .addParam("receive_contact", patientName)
            .addParam("receive_tel", patientPhone)
            .addParam("receive_address", receiveAddress)
        ant.run(pinsDevApiService.parcelReceive(map), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                ant.run(pinsDevApiService.deposit(mapOf("after_sale_id" to mAfterSaleDetail?.id)), object : Callback<Boolean>() {
                    override fun onSuccess(data: Boolean?) {
                        refreshOrder()
                    }
                })
            }

            override fun onAppError(response: HttpResponse<Any>?): Boolean {
                // Error code 101 triggers a new getCompany(null), so the next attempt sends the
                // company contact returned by that request; the server message is shown for every
                // app error.
                val isSelected = response != null && response.error_code == 101
                if (isSelected) {
                    getCompany(null)
                }
                showToast(response?.message)
                return true
            }
        })
    }

    /**
     * Asks getPayState whether this after-sale order is paid. It sends order_type 101 when state
     * is 103 and order_type is not BUY_PART, and 102 otherwise. When the answer is true,
     * shouldShow picks between a success dialog that refreshes on confirm and an immediate
     * refresh; false does nothing.
     */
    private fun checkPay(shouldShow: Boolean) {
        mAfterSaleDetail?.run {
            var mContent = ""
            val addressListMap = ParamMap().addParam("after_sale_id", id)
            // The same condition in weiXinPay picks between deposit and repair fee, so the pay
            // state queried here matches the payment that was opened.
            if (state == 103 && order_type != AfterSaleTypeCode.BUY_PART) {
                addressListMap.addParam("order_type", 101)
                mContent = "押金支付成功！"
            } else {
                addressListMap.addParam("order_type", 102)
                mContent = "维修费支付成功！"
            }
            ant.run(pinsDevApiService.getPayState(addressListMap), object : Callback<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    if (data!!) {
                        if (shouldShow) {
                            AlertDialog.showDialog(
                                (context as Activity),
                                mContent,
                                {
                                    refreshOrder()
                                    return@showDialog true
                                },
                                false
                            )
                        } else {
                            refreshOrder()
                        }
                    }
                }
            })
        }
    }

    /**
     * Posts a new AfterSaleEvent on the default EventBus; this method does not redraw the fragment
     * itself.
     */
    fun refreshOrder() {
        EventBus.getDefault().post(AfterSaleEvent())
    }

    /**
     * Converts a time-slot label to an hour: the label's index in TimeDefault.mTimeList plus 8.
     * The last match wins, and a label not in the list gives 0; for example, the label at index 2
     * gives 10.
     */
    fun getHour(mHourContent: String): Int {
        var intHour = 0
        for (i in 0 until TimeDefault.mTimeList.size) {
            if (TimeDefault.mTimeList[i] == mHourContent) {
                intHour = i + 8
            }
        }
        return intHour
    }

    /**
     * Types 101 and 103 skip the time and sender checks and go to weiXinPay(false). Every other
     * type builds the pickup time from serverTime, checks the address and time, and then sends
     * submitOrder.
     */
    private fun submitAddress(type: Int) {
        if (type == 101 || type == 103) {
            weiXinPay(false)
        } else {
            mAfterSaleDetail?.run {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = serverTime
                var hour = 0
                // "一小时内" moves the time 10 minutes ahead and keeps its minutes; for example, 14:55
                // becomes 15:05 with hour 15, and 23:55 becomes 00:05 on the next date. Any other
                // label takes its hour from getHour with minutes and seconds set to 0, so
                // milliseconds are not cleared.
                if (mHourContent == "一小时内") {
                    calendar.add(Calendar.MINUTE, 10)
                    hour = calendar[Calendar.HOUR_OF_DAY]
                } else {
                    hour = getHour(mHourContent)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                }
                // "明天" adds one day and "后天" adds two; any other label, including an empty one,
                // keeps serverTime's date.
                when (mDayContentTv) {
                    "明天" -> {
                        calendar.add(Calendar.DATE, 1)
                    }
                    "后天" -> {
                        calendar.add(Calendar.DATE, 2)
                    }
                }
                // The hour is set after the day shift. For example, the label at index 2 with "明天"
                // gives 10:00:00 on the next day.
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                // The check runs after the calendar is built. It needs a picked address and
                // non-empty mChooseTv text, which the popup listener sets only after both the day
                // and the hour are chosen.
                if ((addressId == 0L || requireView().findViewById<TextView>(R.id.mChooseTv).text.toString().isEmpty())) {
                    UiUtils.showToast(context, "请选择寄件地址和期望上门时间")
                    return
                }
                // For state 111 the request is sent only after the user confirms the dialog; for
                // other states it is sent at once.
                if (state == 111) {
                    AlertDialog.showDialog(
                        (context as Activity),
                        "请确认维修产品使用情况，如使用无问题，再将备品寄回",
                        {
                            submitOrder(type, calendar)
                            return@showDialog true
                        },
                        false
                    )
                } else {
                    submitOrder(type, calendar)
                }
            }
        }
    }

    /**
     * Sends parcelPost with the user's picked address as sender, companyExpress as receiver and
     * the pickup time in milliseconds as send_start_time; a success refreshes the order.
     */
    private fun submitOrder(type: Int, calendar: Calendar) {
        val receiveAddress = province + city + area + address
        val map = ParamMap()
            .addParam("patient_id", userId)
            .addParam("after_sale_id", mAfterSaleDetail?.id)
            .addParam("order_type", type)
            .addParam("sender_contact", patientName)
            .addParam("sender_tel", patientPhone)
            .addParam("sender_address", receiveAddress)
            .addParam("receive_contact", companyExpress?.name)
            .addParam("receive_tel", companyExpress?.telephone)
            .addParam("receive_address", companyExpress?.address)
            .addParam("send_start_time", calendar.timeInMillis)
        ant.run(pinsDevApiService.parcelPost(map), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                refreshOrder()
            }

            override fun onAppError(response: HttpResponse<Any>?): Boolean {
                // A dialog with the server message is shown for every non-null error except code
                // 506; after that, the error is left to the base Callback.
                if (response != null && response.error_code != 506) {
                    showAler((context as Activity), response.message!!)
                }
                return super.onAppError(response)
            }
        })
    }

    /**
     * Opens payment for either the deposit or the repair fee. It needs a picked address, then
     * sends parcelReceive with the company as sender and the user as receiver; the payment screen
     * opens only after that request succeeds. For example, state 108 with maintenance_price 2000
     * gives "维修费", price 2000, orderType 103 and TYPE_MAINTENAMCE.
     */
    private fun weiXinPay(shouldShow: Boolean) {
        if (addressId == 0L) {
            UiUtils.showToast(context, "请先选择收货地址")
            return
        }
        mAfterSaleDetail?.run {
            var mContent = ""
            var price = 0
            var orderType = 101
            val payType: Int
            if (state == 103 && order_type != AfterSaleTypeCode.BUY_PART) {
                mContent = "设备押金"
                // A null amount is passed to the payment screen as 0.
                price = deposit_price ?: 0
                payType = PayInfoActivity.OrderType.TYPE_DEPOSIT
            } else {
                mContent = "维修费"
                price = maintenance_price ?: 0
                orderType = 103
                payType = PayInfoActivity.OrderType.TYPE_MAINTENAMCE
            }
            val receiveAddress = province + city + area + address
            val map = ParamMap()
                .addParam("patient_id", userId)
                .addParam("after_sale_id", id)
                .addParam("order_type", orderType)
                .addParam("sender_contact", companyExpress?.name)
                .addParam("sender_tel", companyExpress?.telephone)
                .addParam("sender_address", companyExpress?.address)
                .addParam("receive_contact", patientName)
                .addParam("receive_tel", patientPhone)
                .addParam("receive_address", receiveAddress)
            ant.run(pinsDevApiService.parcelReceive(map), object : Callback<Any>() {
                override fun onSuccess(data: Any?) {
                    // With shouldShow false, as when called from submitAddress for types 101 and
                    // 103, no payment screen opens and the order is only refreshed.
                    if (shouldShow) {
                        val intent = Intent(context, PayInfoActivity::class.java)
                        intent.putExtra("EXTRA_ORDER_ID", this@run.id)
                        intent.putExtra("EXTRA_ORDER_TYPE", payType)
                        intent.putExtra("EXTRA_MONEY", price)
                        intent.putExtra("EXTER_DESCRIPTIOM0", mContent)
                        // The result comes back in onActivityResult under PAY_REQUEST, which runs
                        // checkPay(true) whatever the result code.
                        startActivityForResult(intent, PayInfoActivity.PAY_REQUEST)
                    } else {
                        refreshOrder()
                    }
                }

                override fun onAppError(response: HttpResponse<Any>?): Boolean {
                    // As in deductibleSubmit, error code 101 reloads the company contact before
                    // the message is shown.
                    val isSelected = response != null && response.error_code == 101
                    if (isSelected) {
                        getCompany(null)
                    }
                    showToast(response?.message)
                    return true
                }
            })
        }
    }

    //获取地址信息
    private fun getCompany(addressSend: View?) {
        // Sends the after-sale id and state; these are null when no AfterSaleDetail was passed.
        val map = ParamMap().addParam("id", mAfterSaleDetail?.id)
            .addParam("state", mAfterSaleDetail?.state)
        ant.runForWholeResponse(pinsDevApiService.getCompanyAddress(map), object : Callback<HttpResponse<ExpressAddress>>() {
            override fun onSuccess(data: HttpResponse<ExpressAddress>?) {
                // When success is false, companyExpress, serverTime and the card all keep their
                // previous values.
                if (data!!.success) {
                    companyExpress = data.data
                    addressSend?.run {
                        findViewById<TextView>(R.id.mPatientNameTv).text = data.data.name
                        findViewById<TextView>(R.id.mPatientTelTv).text = data.data.telephone
                        findViewById<TextView>(R.id.patient_detail_address_tv).text = data.data.address
                    }
                    // serverTime is refreshed on every successful call, so a later call moves the
                    // base used for the pickup time.
                    serverTime = data.server_time.time
                }
            }
        })
    }

    //设置地址信息视图
    private fun setAddressView(index: Int) {
        // Index 1 selects the collect card; any other value selects the send card.
        val view = if (index == 1) {
            requireView().findViewById<View>(R.id.mAddressCollect)
        } else {
            requireView().findViewById<View>(R.id.mAddressSend)
        }
        // Once an address is picked, the card is redrawn from addressBean. The click listener set
        // earlier on that card stays in place, so the picker can still be reopened.
        if (addressBean != null) {
            refreshAddressView(index)
        } else {
            view.findViewById<TextView>(R.id.mSelectAddress).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.mAddressInfo).visibility = View.GONE
            // Request code 1 is matched in onActivityResult. The current addressId is passed
            // along, and the picker is told that the call comes from the after-sale flow.
            view.setOnClickListener {
                startActivityForResult(
                    Intent(
                        view.context,
                        AddressListActivity::class.java
                    ).apply {
                        putExtra("com.gardaza.addressId", addressId as Serializable?)
                        putExtra("com.gardaza.isFromAfterSale", true)
                    }, 1
                )
            }
        }
    }

    /**
     * Checks payment after PayInfoActivity returns for any result code. Address results are
     * handled only with RESULT_OK and request code 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PayInfoActivity.PAY_REQUEST) {
            checkPay(true)
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    addressBean = data?.getSerializableExtra("com.gardaza.addressBean") as AddressBean?
                    val isDeleted = data?.getBooleanExtra("com.gardaza.hasDeleted", false)
                    // A returned bean becomes the selection. With no bean but the deleted flag
                    // set, the selection is cleared so the card shows the prompt again; with
                    // neither, nothing changes.
                    if (addressBean != null) {
                        addressId = addressBean?.id
                        setAddressView(mAddressViewId)
                    } else {
                        if (isDeleted == true) {
                            addressId = 0
                            addressBean = null
                            setAddressView(mAddressViewId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the bean into the fields that the request builders read and writes the same values
     * into the chosen card, hiding the prompt. Nothing happens when addressBean is null.
     */
    private fun refreshAddressView(index: Int) {
        val view = if (index == 1) {
            requireView().findViewById<View>(R.id.mAddressCollect)
        } else {
            requireView().findViewById<View>(R.id.mAddressSend)
        }
        addressBean?.let { bean ->
            province = bean.province
            city = bean.city
            area = bean.area
            address = bean.address
            patientName = bean.name
            patientPhone = bean.telephone
            addressId = bean.id
            view.findViewById<TextView>(R.id.mPatientNameTv).text = bean.name
            view.findViewById<TextView>(R.id.mPatientTelTv).text = bean.telephone
            view.findViewById<TextView>(R.id.patient_detail_address_tv).text =
                (bean.province + bean.city + bean.area + bean.address)
            view.findViewById<TextView>(R.id.mSelectAddress).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mAddressInfo).visibility = View.VISIBLE
        }
    }

    /**
     * Shows msg in the common AlertDialog over the given activity.
     */
    private fun showAler(context: Activity, msg: String) {
        AlertDialog.showDialog(context, msg)
    }


}
