/*
 * Drives the order-confirmation screen for a prescription: initData requests an order preview for
 * presId and the chosen address, initView renders patient, address, drugs and amounts from it, and
 * useCuopon then loads the coupon list and preselects the first usable coupon. Coupon choice has
 * two tiers of shared state: taps in the popup set pending values (positionId, coupon_select_id,
 * Coupon_goods_id), the popup's OK button copies them into confirmed values (position_select_id,
 * couponId, available_goods_id), and the dismiss listener puts price, type and Coupon_goods_id
 * back to the confirmed choice. The confirmOrderModel from initData has to be present before
 * coupons are priced, because the goods list and both totals come from it. Any address change,
 * through onActivityResult or onNewIntent, reruns initData, which redraws the views and reloads
 * the coupons. Submitting first asks checkStatus whether any goods are off the shelf and only then
 * calls createMedicineOrder.
 */
package com.torvitor.gardaza.component.medicine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.buymedicine.data.model.GoodsListBean
import com.torvitor.gardaza.component.inquiry.model.DiscountCardBean
import com.torvitor.gardaza.component.medicine.business.ConfirmOrderModel
import com.torvitor.gardaza.component.medicine.business.TipModel
import com.torvitor.gardaza.component.person.address.AddressDetailActivity
import com.torvitor.gardaza.component.person.address.AddressListActivity
import com.torvitor.gardaza.component.person.business.AddressBean
import com.torvitor.gardaza.component.person.order.business.MedicineModel
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder

/**
 * Implements View.OnClickListener so that commit_order_tv and cancel_bt, wired in initListener,
 * share the onClick dispatcher below.
 */
class MedicineOrderConfirmActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read in build from the "com.gardaza.presId" extra, defaulting to 0, and sent as pres_id by
     * both initData and commitOrder.
     */
    var presId: Long = 0
    var confirmOrderModel: ConfirmOrderModel? = null
    var medicineList = ArrayList<MedicineModel>()
    /**
     * Starts as the patient's post_address_id. initData leaves address_id out only when this is
     * exactly 0; a null value is still added.
     */
    var addressId: Long? = null
    var addressBean: AddressBean? = null
    lateinit var patientDetail: PatientDetail
    /**
     * These four hold the parts of whichever address setAddressView or refreshAddressView last
     * rendered.
     */
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var address: String? = null
    /**
     * Starts as an empty placeholder and is replaced by a new PopupWindow each time
     * showPopupWindow runs.
     */
    var popupWindow : PopupWindow = PopupWindow()
    /**
     * Coupon amount in fen for the current choice, or -1 for no coupon. The popup's OK button
     * checks for -1 to tell "nothing chosen" from a real selection.
     */
    var price : Int = -1
    /**
     * Index tapped in the current popup session. The userCard click resets it to -2, so OK commits
     * a new choice only after a tap in that session sets it to 0 or more.
     */
    var positionId = -2
    /**
     * Index in discountlist of the confirmed coupon, or -2 for none. commitOrder sends coupon
     * fields only when it is 0 or more, and discountlist.getOrNull(-2) yields null in the dismiss
     * listener.
     */
    private var position_select_id = -2
    /**
     * Id of the confirmed coupon, sent as patient_coupon_id. It is set by selectCoupon or copied
     * from coupon_select_id when OK confirms a tap.
     */
    var couponId = -2
        /**
         * Id of the coupon tapped in the popup. It is -2 after a deselect, and it becomes couponId
         * only when OK runs with positionId set.
         */
        var coupon_select_id = -2
        /**
         * Confirmed goods ids a cond_module 6 coupon is limited to. When empty, getCouponPrice and
         * getTotalPrice treat the coupon as applying to the whole order.
         */
        var available_goods_id = mutableListOf<Int>()
    /**
     * Pending goods ids from the last tap. OK copies them into available_goods_id, and dismiss
     * overwrites them back from available_goods_id.
     */
    var Coupon_goods_id = mutableListOf<Int>()
    /**
     * Every coupon returned by getCouponList, in response order. It backs adapterCard, and
     * position indices refer to it.
     */
    var discountlist = arrayListOf<DiscountCardBean>()
    /**
     * Only the isAvailable coupons from discountlist. Used for the "N张可用" (N usable) count and to
     * pick the first coupon to preselect.
     */
    var discountlist1 = arrayListOf<DiscountCardBean>()
    /**
     * Coupon kind of the current choice: 1 shows "只需付" (pay only), 2 shows "减"/"- " (amount off).
     * Both pricing methods branch on 2.
     */
    var type = 0
    private lateinit var showText : TextView
    private lateinit var showCoupon: ConstraintLayout
    /**
     * Rebuilt on each useCuopon call from the order's medicines. It is sent as goods_list and
     * summed per eligible goods in getCouponPrice.
     */
    val baseGoods = mutableListOf<GoodsListBean>()
    val couponGoodsList = mutableListOf<GoodsListBean>()
    /**
     * Adapter for the coupon cards in the popup, bound to discountlist. A tap mutates the pending
     * selection fields and redraws every card.
     */
    var adapterCard = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_discount_card, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return discountlist.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val discountCardBean = discountlist[position]

            val selectCard = holder.get(R.id.select_card) as TextView
            val number = holder.get(R.id.number) as TextView
            val textView = holder.get(R.id.text_view) as TextView
            val priceUnit = holder.get(R.id.price_unit) as TextView
            val doctorSelect = holder.get(R.id.doctor_select) as TextView
            val price = holder.get(R.id.price) as TextView
            val couponNoUse = holder.get(R.id.coupon_no_use) as ImageView
            val time = holder.get(R.id.time) as TextView
            val inquiry = holder.get(R.id.inquiry) as TextView
            val mDetailRv = holder.get(R.id.mDetailRv) as RelativeLayout
            val content = holder.get(R.id.mContentTv) as TextView
            val arrow = holder.get(R.id.arrow) as ImageView

            doctorSelect.text = discountCardBean.subtitle
            inquiry.text = discountCardBean.name
            content.text = discountCardBean.description

            // For whole-yuan amounts (special_price a multiple of 100, e.g. 500) the last three
            // characters of the yuan text are cut off. Other amounts go through FormatUtils.
            val discountPrice = MoneyFormat.fenToYuan(discountCardBean.special_price).toString()
            if (discountCardBean.special_price % 100 == 0) {
                val trimmedDiscountPrice = discountPrice.substring(0, discountPrice.length - 3)
                number.text = trimmedDiscountPrice
            } else {
                number.text = FormatUtils.getMoneyFormatTwoSymbol(discountCardBean.special_price)
            }

            // Type 1 reads "只需付" with "X元内可用" (usable within X yuan). Type 2 reads "减" with
            // "满X元可用" (usable from X yuan). A cond_limit_price of 0 shows "无门槛使用" (no threshold).
            // Other types keep whatever text the recycled view held.
            if (discountCardBean.type == 1) {
                val priceLimit = MoneyFormat.fenToYuan(discountCardBean.cond_limit_price)
                textView.text = "只需付"
                if (discountCardBean.cond_limit_price == 0) {
                    price.text = "无门槛使用"

                } else {
                    price.text = FormatUtils.getMoneyFormatTwoSymbol(discountCardBean.cond_limit_price) + "元内可用"
                }
            }else {
                if (discountCardBean.type == 2) {
                    textView.text = "减"
                    if (discountCardBean.cond_limit_price == 0) {
                        price.text = "无门槛使用"
                    } else {
                        val priceLimit = MoneyFormat.fenToYuan(discountCardBean.cond_limit_price)
                        price.text = "满" +FormatUtils.getMoneyFormatTwoSymbol(discountCardBean.cond_limit_price)  +"元可用"
                    }
                }
            }
            // Compares the dot-formatted dates, so a start and end on the same formatted day show
            // "当天有效" (valid that day) instead of a range.
            if (DateFormatUtils.formatDateDot(discountCardBean.cond_start_date) == DateFormatUtils.formatDateDot(discountCardBean.cond_end_date)){
                time.text = "${DateFormatUtils.formatDateDot(discountCardBean.cond_start_date)} 当天有效"
            }else{
                time.text = "${DateFormatUtils.formatDateDot(discountCardBean.cond_start_date)}~${DateFormatUtils.formatDateDot(
                    discountCardBean.cond_end_date
                )}"
            }
            // Toggles the description row and flips the arrow icon. The state lives only in the
            // view, so a recycled holder keeps whatever visibility it last had.
            mDetailRv.setOnClickListener {
                if (content.visibility == View.VISIBLE) {
                    content.visibility = View.GONE
                    arrow.setImageResource(R.mipmap.icon_arrow_down2)
                } else {
                    content.visibility = View.VISIBLE
                    arrow.setImageResource(R.mipmap.icon_arrow_up2)
                }
            }
            // Available cards get the orange price colours and the select marker. Unavailable ones
            // are greyed and show the not-usable icon.
            if (discountCardBean.isAvailable){
                UiUtils.show(selectCard)
                UiUtils.hide(couponNoUse)

                textView.setTextColor(resources.getColor(R.color.C_FF8201))
                number.setTextColor(resources.getColor(R.color.C_FF8201))
                priceUnit.setTextColor(resources.getColor(R.color.C_FF8201))
                price.setTextColor(resources.getColor(R.color.C_FF8201))
                inquiry.setTextColor(resources.getColor(R.color.black_292f38))
                doctorSelect.setTextColor(Color.parseColor("#626366"))
            }else{
                textView.setTextColor(resources.getColor(R.color.gray_919499))
                number.setTextColor(resources.getColor(R.color.gray_919499))
                priceUnit.setTextColor(resources.getColor(R.color.gray_919499))
                inquiry.setTextColor(resources.getColor(R.color.gray_919499))
                price.setTextColor(resources.getColor(R.color.gray_919499))
                UiUtils.hide(selectCard)
                UiUtils.show(couponNoUse)
                doctorSelect.setTextColor(Color.parseColor("#939599"))
            }
            val card: TextView = holder.get(R.id.select_card) as TextView
            card.isSelected = discountCardBean.select
            // The listener is cleared first because holders are reused; without this, an
            // unavailable card could keep the tap handler of an available card bound earlier.
            holder.itemView.setOnClickListener(null)
            if (discountCardBean.isAvailable){
            holder.itemView.setOnClickListener {

                // Enforces single selection by clearing every other card's flag before toggling
                // this one.
                for (index in 0 until discountlist.size) {
                    if (index != position)
                        discountlist[index].select = false
                }
                // Deselecting sets price to -1, so OK takes the "no coupon" branch. positionId is
                // left as it was.
                if (discountCardBean.select) {    //已选就取消
                    discountCardBean.select = false
                    this@MedicineOrderConfirmActivity.price = -1
                    coupon_select_id = -2
                    Coupon_goods_id.clear()
                }else {
                    // Selecting records the tapped coupon's price, id, index and type as the
                    // pending choice. Goods limits are copied only for cond_module 6 coupons.
                    discountCardBean.select = true
                    this@MedicineOrderConfirmActivity.price = discountCardBean.special_price
                    coupon_select_id = discountCardBean.id
                    positionId = position
                    type = discountCardBean.type
                    Coupon_goods_id.clear()

                    if (discountCardBean.cond_module == 6){

                        Coupon_goods_id.addAll(discountCardBean.available_goods_id)
                    }
                }
                // A full refresh is needed because other rows' select flags changed in the loop
                // above, not only this row.
                notifyDataSetChanged()
            }
            }
        }
    }
    /**
     * Adapter for the ordered drugs, bound to medicineList, which initData fills after the order
     * preview loads.
     */
    val adapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_order_medicine, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return medicineList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val medicine = medicineList[position]
            // Shows only the first image URL. With a null or empty list, ImageUtils gets null and
            // the default drug drawable is passed as the placeholder.
            val imgUrl = if (!medicine.img_url.isNullOrEmpty()) medicine.img_url!![0] else null
            ImageUtils.displayRound(
                holder.get(R.id.img) as ImageView, imgUrl,
                R.drawable.img_medicine_default
            )
            (holder.get(R.id.prescriptionTv) as TextView).visibility =
                if (medicine.rx == 0) View.GONE else View.VISIBLE
            // Builds the title as the bracketed brand name followed by the generic name, e.g.
            // "[A]B".
            holder.setText(
                R.id.name_tv,
                "[${medicine.name}]" + medicine.generic_name
            )
            holder.setText(R.id.specification_tv, medicine.drug_specification)
            holder.setText(R.id.factory, medicine.manufacturer)

            val priceTv = holder.get(R.id.price) as TextView
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            val countTv = holder.get(R.id.count_tv) as TextView
            // Shows the unit price converted from fen. The quantity is shown separately as "xN".
            priceTv.setText(MoneyFormat.fenToYuan(medicine.price).toString() + " 元")

            countTv.text = "x${medicine.count}"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    /**
     * Screen entry point. patientDetail must be set here before initData, because setAddressView
     * reads it on first render.
     */
    override fun build() {
        setTitle("订单确认")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        presId = intent.getLongExtra("com.gardaza.presId", 0)
        patientDetail = UserUtils.getUserDetail()
        addressId = patientDetail.post_address_id
        initData()
    }
    /**
     * Reloads the coupon list for the current order. It depends on confirmOrderModel, so initData
     * calls it only from its success callback.
     */
    private fun useCuopon(){
        baseGoods.clear()
        // One GoodsListBean per medicine, built from base_goods_id, count and price, which
        // getCouponPrice later matches against coupon goods ids.
        confirmOrderModel?.medicines?.map { GoodsListBean(it.base_goods_id ,it.count, it.price) }
            ?.let { baseGoods.addAll(it) }

        val param = ParamMap()
        param.addParam("patient_id", userId)
        param.addParam("status", 0)
        param.addParam("price",confirmOrderModel?.goods_amount)
        param.addParam("goods_list",baseGoods)
        param.addParam("module",5)
        param.addParam("target_id",0)
        // The request is for patient coupons with status 0 and module 5, priced against
        // goods_amount and the goods list.
        ant.run(
            apiService.getCouponList(param),
            object : Callback<List<DiscountCardBean>>() {
                override fun onSuccess(discountCardBeans: List<DiscountCardBean>) {
                    discountlist.clear()
                    discountlist1.clear()
                    discountlist.addAll(discountCardBeans)
                    adapterCard.notifyDataSetChanged()
                    // Collects the usable subset after the adapter refresh. selectCoupon reads it
                    // from onComplete.
                    for (bean in discountCardBeans) {
                        if (bean.isAvailable) {
                            discountlist1.add(bean)
                        }
                    }
                }

                // selectCoupon runs from onComplete, so every reload preselects the first usable
                // coupon again.
                override fun onComplete() {
                    selectCoupon()
                }
            })
        // Opening the popup clears the pending index and re-marks only the confirmed card, so it
        // opens showing the confirmed choice and its price. Leftover taps from an earlier
        // dismissed session are dropped.
        findViewById<RelativeLayout>(R.id.userCard).setOnClickListener {
            positionId = -2
            for (index in 0 until discountlist.size) {
                val bean = discountlist[index]
                // With position_select_id at -2 no index matches, so every card opens unselected
                // and price keeps its current value.
                if (index == position_select_id ){
                    bean.select = true
                    price = bean.special_price
                }  else {
                    bean.select = false
                }
            }
            showPopupWindow()
        }
    }
    /**
     * With any available card, the first available card is preselected, its price applied and
     * shown as the popup's OK shows a choice.
     * With none, the label says no coupon is available.
     */
    private fun selectCoupon(){
        if (discountlist1.isEmpty()) {
            findViewById<TextView>(R.id.textWord).text = "无可用优惠券"
            findViewById<TextView>(R.id.textWord).setTextColor(resources.getColor(R.color.C_BABABD))
        }else{
            val selectedBean = discountlist1[0]
            position_select_id = discountlist.indexOf(selectedBean)
            selectedBean.select = true
            price = selectedBean.special_price
            couponId = selectedBean.id
            type = selectedBean.type
            available_goods_id.clear()
            Coupon_goods_id.clear()
            if (selectedBean.cond_module == 6) {
                available_goods_id.addAll(selectedBean.available_goods_id)
                Coupon_goods_id.addAll(selectedBean.available_goods_id)
            }
            findViewById<TextView>(R.id.textWord).text = (if (type == 2) "- " else "只需付") + MoneyFormat.fenToYuan(getCouponPrice()) + " 元"
            findViewById<TextView>(R.id.total_price_tv).text = MoneyFormat.fenToYuan(getTotalPrice()).toString()
            findViewById<TextView>(R.id.textWord).setTextColor(
                resources.getColor(R.color.C_FF8201)
            )
        }
    }
    /**
     * Dims the status bar and toolbar, then shows the coupon list full-screen. OK confirms the
     * pending choice and updates the price labels, while cancel just closes; both end in the
     * dismiss listener, which restores the colours.
     */
    @SuppressLint("MissingInflatedId")
    private fun showPopupWindow() {

        // Freshly inflated copy of the screen layout, used only as the parent argument of
        // showAtLocation.
        val vm = LayoutInflater.from(context).inflate(R.layout.activity_confirm_order, null)

            // Darkens the bars to match the popup's overlay. The dismiss listener sets them back
            // to transparent and white.
            setStatusBarBgColor(R.color.C_40000000)
            setToolbarBackground(R.color.C_40000000)
            setTitleLeftBackground(R.color.C_transparent, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 设置状态栏背景色
                context?.window?.let {
                    it.statusBarColor = ContextCompat.getColor(context, R.color.C_C1C1C1)
                }
            }
            findViewById<ImageView>(R.id.left_btn).setBackgroundColor(resources.getColor(R.color.C_C1C1C1))


        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_medicine, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_view_card)
        val button = popupView.findViewById<TextView>(R.id.cancel_btn)
        val button2= popupView.findViewById<Button>(R.id.button)
        showText = popupView.findViewById<TextView>(R.id.showText)
        showCoupon = popupView.findViewById<ConstraintLayout>(R.id.show_coupon)
        val inquiryText = popupView.findViewById<TextView>(R.id.inquiry_video)
        val inquirytextTime = popupView.findViewById<TextView>(R.id.free_count)
        val doctorText = popupView.findViewById<TextView>(R.id.doctor_private_select)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            RecycleViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL,
                R.color.C_ffffff
            )
        )
        recyclerView.adapter =adapterCard

        // Fills the screen and is focusable. With outside touches off, only the popup's buttons
        // close it.
        popupWindow = PopupWindow(popupView).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            contentView = popupView
            isFocusable = true
            isOutsideTouchable = false
            isTouchable = true
        }

        popupWindow.showAtLocation(
            vm,
            Gravity.BOTTOM, //显示位置
            0, //X方向的偏移
            0
        )

        button.setOnClickListener {
            popupWindow.dismiss()
        }
        // With no coupons at all, the placeholder text replaces the list.
        if (discountlist.isEmpty()){
            UiUtils.show(showText)
            UiUtils.hide(recyclerView)

        }else{
            UiUtils.show(recyclerView)
            UiUtils.hide(showText)

        }
        // Confirms the popup state and updates the main screen's coupon label and total.
        button2.setOnClickListener {

            // No coupon is chosen here. The label shows either "无可用优惠券" (none usable) or the
            // usable count, e.g. "2张可用", and the total goes back to the undiscounted order_amount.
            if (price == -1){
                if (discountlist1.isNullOrEmpty()){
                    findViewById<TextView>(R.id.textWord).text = "无可用优惠券"
                    findViewById<TextView>(R.id.textWord).setTextColor(resources.getColor(R.color.C_BABABD))
                }else {
                    findViewById<TextView>(R.id.textWord).text = discountlist1.size.toString() + "张可用"
                    findViewById<TextView>(R.id.textWord).setTextColor(resources.getColor(R.color.C_FF8201))
                }
                position_select_id = -2
                popupWindow.dismiss()
                findViewById<TextView>(R.id.total_price_tv).text =MoneyFormat.fenToYuan(confirmOrderModel!!.order_amount).toString()

            } else {
                // A coupon is chosen here. Its goods limits become confirmed first, because
                // getCouponPrice and getTotalPrice read available_goods_id.
                available_goods_id.clear()
                if (Coupon_goods_id.isNotEmpty()){
                    available_goods_id.addAll(Coupon_goods_id)
                }
                if (type == 2){
                    findViewById<TextView>(R.id.textWord).text = "- "  + MoneyFormat.fenToYuan(getCouponPrice()) + " 元"
                }else{
                    findViewById<TextView>(R.id.textWord).text = "只需付" + MoneyFormat.fenToYuan(getCouponPrice()) + " 元"
                }
                findViewById<TextView>(R.id.total_price_tv).text = MoneyFormat.fenToYuan(getTotalPrice()).toString()
                findViewById<TextView>(R.id.textWord).setTextColor(resources.getColor(R.color.C_FF8201))
                // Index and id are committed only when a card was tapped in this session. Pressing
                // OK without tapping keeps the existing confirmed choice.
                if (positionId >= 0){
                    position_select_id = positionId
                    couponId = coupon_select_id
                }
            }
            // Dismissing triggers the dismiss listener, which reapplies the confirmed state.
            popupWindow.dismiss()

        }

        // The cancel button reaches this path too, so a tapped but unconfirmed coupon is dropped.
        // For example, with confirmed index 0 at 500 fen and a tap on index 1 at 800 fen,
        // cancelling sets price back to 500.
        popupWindow.setOnDismissListener {
            // The confirmed choice's price, type and goods ids apply again after the popup closes.
            val confirmed = discountlist.getOrNull(position_select_id)
            price = confirmed?.special_price ?: -1
            if (confirmed != null) type = confirmed.type
            Coupon_goods_id.clear()
            Coupon_goods_id.addAll(available_goods_id)
            //在dismiss中恢复透明度
            setStatusBarBgColor(R.color.C_transparent)
            setToolbarBackground(R.color.C_transparent)
            setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray)
            findViewById<ImageView>(R.id.left_btn).background = ContextCompat.getDrawable(context, R.drawable.selector_click_white_lightgray)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 设置状态栏背景色
                context?.window?.let {
                    it.statusBarColor = ContextCompat.getColor(context, R.color.C_ffffff)
                }
            }
        }
    }
    /**
     * For a type 2 coupon limited to goods, the discount is capped at what the eligible goods
     * cost. For example, price 1000 and eligible goods 2 × 300 = 600 give 600. Other cases return
     * price unchanged, including -1 when nothing is selected.
     */
    fun getCouponPrice(): Int {
        return if (available_goods_id.isEmpty()){
            price
        }else{
            if (type == 2){
                var  couponPrice = 0
                    baseGoods.forEach { good ->
                        available_goods_id.forEach {
                            if (good.goods_id == it) {
                                couponPrice += (good.goods_price ?: 0) * (good.count ?: 0)
                            }
                        }
                    }
                // Takes the smaller of the eligible goods total and the coupon amount.
                if (couponPrice < price){//满减价
                    return couponPrice
                }
                return price
            }else{
                return price
            }
        }
    }
    /**
     * An address passed back through a new intent replaces the current one. If the extra is
     * missing, addressId becomes null and initData still sends address_id.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        addressBean = intent?.getSerializableExtra("com.gardaza.addressBean") as AddressBean?
        addressId = addressBean?.id
        initData()
    }

    /**
     * Requests the order preview. On success it re-renders the whole screen, reloads coupons and
     * refills the drug list, in that order.
     */
    private fun initData() {
        val paramMap = ParamMap()
        paramMap.addParam("pres_id", presId)
        // Only 0 is treated as "no address": addressId 0 omits the field, while null or a real id
        // like 42 is added.
        if (addressId == null || addressId != 0L) {
            paramMap.addParam("address_id", addressId)
        }
        paramMap.addParam("patient_id", userId)

        val call = apiService.initOrder(paramMap)
        ant.run(call, object : Callback<ConfirmOrderModel>() {
            // The model is stored before initView and useCuopon run, because both read
            // confirmOrderModel.
            override fun onSuccess(data: ConfirmOrderModel?) {
                confirmOrderModel = data
                initView()
                useCuopon()
                confirmOrderModel?.medicines?.let {
                    medicineList.clear()
                    medicineList.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Populates the static parts of the screen from confirmOrderModel. It runs again after every
     * successful initData.
     */
    private fun initView() {
        initTipView()
        setAddressView()
        initListener()
        initMedicineList()
        confirmOrderModel?.let {
            // The store name comes from the first medicine, so this expects the preview to hold at
            // least one.
            findViewById<TextView>(R.id.textView10).text = it.medicines!![0].store_name
            findViewById<TextView>(R.id.medicine_price_tv).text =MoneyFormat.fenToYuan(it.goods_amount) + " 元"
            findViewById<TextView>(R.id.transport_price_tv).text =MoneyFormat.fenToYuan(it.express_fee) + " 元"
            findViewById<TextView>(R.id.total_price_tv).text =MoneyFormat.fenToYuan(it.order_amount).toString()
            if (it.express_fee == 0) {
                findViewById<TextView>(R.id.include_transport_tv).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.include_transport_tv).visibility = View.VISIBLE
            }
            // Names of 6 or more characters are cut to 6 and get "..." appended. The model's field
            // is overwritten, so a 6-character name also gains "...".
            if (it.patient_name.length >= 6){
                it.patient_name = it.patient_name.substring(0,6) + "..."
            }
            findViewById<TextView>(R.id.patient_info_detail).text =
               it.patient_name + " " + it.sex + " " + it.age + "岁"
            if (it.diseases_name.isBlank()){
                UiUtils.hide(findViewById<TextView>(R.id.patient_diseases_name))
            }else{
                UiUtils.show(findViewById<TextView>(R.id.patient_diseases_name))
                findViewById<TextView>(R.id.patient_diseases_name).text =it.diseases_name
            }

            // Strips the first and last characters, removes quotes and turns commas into "、", so
            // ["a","b"] becomes a、b after the "过敏药物：" (allergy drugs) prefix.
            val allergy = it.allergy
            if (allergy == null) {
                UiUtils.hide(findViewById<TextView>(R.id.patient_info_allergy))
            } else if (allergy.isBlank()) {
                UiUtils.hide(findViewById<TextView>(R.id.patient_info_allergy))
            }  else {
                UiUtils.show(findViewById<TextView>(R.id.patient_info_allergy))
                // 去掉首尾括号和引号，逗号换成顿号
                var allergy_str = allergy.substring(1, allergy.length - 1)
                allergy_str = allergy_str.replace("\"", "")
                allergy_str = allergy_str.replace(",", "、")
                findViewById<TextView>(R.id.patient_info_allergy).text = "过敏药物：" + allergy_str
            }
        }
    }

    /**
     * Loads tip 1. on == 0 hides the banner; otherwise it shows the tip text with its close
     * button.
     */
    private fun initTipView() {
        val call = apiService.getTip(ParamMap().addParam("id", 1))
        Ant.fly(context, call, object : Callback<TipModel>() {
            override fun onSuccess(data: TipModel?) {
                if (data !=null){
                    if (data.on == 0) {
                        findViewById<TextView>(R.id.explain_tv).visibility = View.GONE
                        findViewById<ImageView>(R.id.cancel_bt).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.explain_tv).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.cancel_bt).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.explain_tv).text = data.text
                    }
                }
            }

            // Both failure callbacks hide the banner and return true.
            override fun onAppError(response: HttpResponse<TipModel>?): Boolean {

                findViewById<TextView>(R.id.explain_tv).visibility = View.GONE
                findViewById<ImageView>(R.id.cancel_bt).visibility = View.GONE
                return true
            }

            override fun onError(throwable: Throwable?): Boolean {

                findViewById<TextView>(R.id.explain_tv).visibility = View.GONE
                findViewById<ImageView>(R.id.cancel_bt).visibility = View.GONE
                return true
            }
        })
    }

    /**
     * Prefers an address picked in another screen (addressBean with an area). Next comes the
     * patient's saved post address. With neither, it shows the add-address row.
     */
    private fun setAddressView() {
        if (addressBean != null && addressBean!!.area != null) {
            refreshAddressView()
            return
        }
        if (patientDetail.post_address != null && patientDetail.post_area != null) {
            findViewById<TextView>(R.id.patient_name_tv).text = patientDetail.post_name
            findViewById<TextView>(R.id.patient_tel_tv).text = patientDetail.post_telephone
            findViewById<TextView>(R.id.patient_detail_address_tv).text =
                (patientDetail.post_province
                        + patientDetail.post_city
                        + patientDetail.post_area
                        + patientDetail.post_address)
            province = patientDetail.post_province
            city = patientDetail.post_city
            area = patientDetail.post_area
            address = patientDetail.post_address
            findViewById<RelativeLayout>(R.id.no_patient_transport_ll).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.patient_transport_ll).visibility = View.VISIBLE
        } else {
            // Clearing this text is what makes onClick refuse submission, since that check only
            // looks at whether the text is empty.
            findViewById<TextView>(R.id.patient_detail_address_tv).text = ""
            findViewById<RelativeLayout>(R.id.patient_transport_ll).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.no_patient_transport_ll).visibility =
                View.VISIBLE
        }

        // Both rows use request code 1, which onActivityResult handles.
        findViewById<RelativeLayout>(R.id.patient_transport_ll).setOnClickListener {
            val intent = Intent(context, AddressListActivity::class.java)
            intent.putExtra("com.gardaza.addressId", addressId)
            intent.putExtra("com.gardaza.isFromOrder",true)
            startActivityForResult(intent, 1)
        }

        findViewById<RelativeLayout>(R.id.no_patient_transport_ll).setOnClickListener {
            val intent = Intent(context, AddressDetailActivity::class.java)
            intent.putExtra("com.gardaza.addAddress", true)
            intent.putExtra("com.gardaza.isFromOrder",true)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Renders addressBean and makes its id the address that initData and commitOrder send.
     */
    private fun refreshAddressView() {
        if (addressBean==null){
            return
        }
        findViewById<TextView>(R.id.patient_name_tv).text = addressBean!!.name
        findViewById<TextView>(R.id.patient_tel_tv).text = addressBean!!.telephone
        findViewById<TextView>(R.id.patient_detail_address_tv).text = (addressBean!!.province
                + addressBean!!.city
                + addressBean!!.area
                + addressBean!!.address)
        province = addressBean!!.province
        city = addressBean!!.city
        area = addressBean!!.area
        address = addressBean!!.address
        findViewById<RelativeLayout>(R.id.no_patient_transport_ll).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.patient_transport_ll).visibility = View.VISIBLE
        addressId = addressBean!!.id
    }

    private fun initMedicineList() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initListener() {
        findViewById<TextView>(R.id.commit_order_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_bt).setOnClickListener(this)
    }

    /**
     * Submitting requires non-empty address text, then a goods status check, then commitOrder.
     * cancel_bt only hides the tip banner.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.commit_order_tv -> {
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.patient_detail_address_tv).text)) {
                    UiUtils.showToast(
                        context,
                        "请先填写收货地址"
                    )
                    return
                }
                // Collects goods_id from every medicine in the preview for the availability check.
                val goodsIds: MutableList<Long?> = ArrayList()
                confirmOrderModel?.let {
                    for (medicine in it.medicines) {
                        goodsIds.add(medicine.goods_id)
                    }
                }
                ant.run(
                    apiService.checkStatus(ParamMap().addParam("goods_ids", goodsIds)),
                    object : Callback<String>() {
                        override fun onSuccess(data: String?) {
                            // An empty reply means nothing is off the shelf. Otherwise the reply
                            // text, naming the drugs, goes before the "已下架" (taken off shelves)
                            // message and no order is created.
                            if (TextUtils.isEmpty(data)) {
                                //提交订单
                                commitOrder()
                            } else {
                                val alertDialog = AlertDialog.showDialog(
                                    this@MedicineOrderConfirmActivity,
                                    "$data" + "已下架，无法提交订单，请医生重新为您开具处方。如果您急需用药，建议您线下就医购买该药品。",
                                    {
                                        true
                                    },
                                    false
                                )
                                alertDialog.setOkLabel("知道了")
                            }
                        }
                    })
            }

            R.id.cancel_bt -> {
                findViewById<TextView>(R.id.explain_tv).visibility = View.GONE
                findViewById<ImageView>(R.id.cancel_bt).visibility = View.GONE
            }
        }
    }

    /**
     * Creates the order with the confirmed coupon, if any. On success it opens the order detail
     * using the returned order number and closes this screen.
     */
    private fun commitOrder() {
        val params = ParamMap()
        params.addParam("pres_id", presId)
        params.addParam("patient_id", userId)
        params.addParam("address_id", addressId)
        // Coupon fields are sent only for a confirmed index, so a tapped but unconfirmed card
        // never reaches the order.
        if (position_select_id>=0){
            params.addParam("patient_coupon_id", couponId) //设置优惠券的id
            params.addParam("available_goods_id", available_goods_id)
        }
        if (confirmOrderModel != null) {
            params.addParam("goods_amount", confirmOrderModel!!.goods_amount)
             val orderAmount = confirmOrderModel!!.order_amount
            // With a coupon, order_amount is recomputed by getTotalPrice; without one, the
            // preview's order_amount is sent as is.
            if (position_select_id >= 0){
                params.addParam("order_amount", getTotalPrice())//添加优惠券后的总价
            }else{
                params.addParam("order_amount", orderAmount)
            }
            params.addParam("express_fee", confirmOrderModel!!.express_fee)
        }
        ant.run(apiService.createMedicineOrder(params), object : Callback<String>() {
            override fun onSuccess(data: String) {
                val intent = Intent(context, MedicineOrderDetailActivity::class.java)
                intent.putExtra("com.gardaza.orderSn", data)
                startActivity(intent)
                finish()
            }

            // Level-2 errors are handled here and return true. Codes 179 and 108 reset the coupon
            // and reload it; other codes show the message in a single-button dialog. Any other
            // level returns false.
            override fun onAppError(response: HttpResponse<String>): Boolean {
                if (response.error_level == 2) {
                    if (response.error_code == 179 || response.error_code == 108) {
                        refresh(response)
                    } else {
                        val alertDialog =
                            AlertDialog.showDialog(context, response.message)
                        alertDialog.showCancelButton(false)
                        alertDialog.setOkLabel("知道了")
                    }
                    return true
                }
                return false
            }
        })
    }
    /**
     * Discounted total in fen. For example, an order of 5000 with fee 800 and price 4500 gives
     * 500, which is raised to 800. With a type 2 goods limit, getCouponPrice replaces price.
     */
    private fun getTotalPrice():Int{
        return  if (available_goods_id.isEmpty()){
            confirmOrderModel?.let {
                //优惠后的总价不低于运费
                if (it.order_amount - price <= it.express_fee) {
                    return it.express_fee
                }else {
                    it.order_amount - price
                }
            }?: 0
        }else{
            if (type == 2){
                confirmOrderModel?.let {
                    //优惠后的总价不低于运费
                    if (it.order_amount - getCouponPrice() <= it.express_fee) {
                        return it.express_fee
                    }else{
                        it.order_amount - getCouponPrice()
                    }
                } ?: 0
            }else {
                //按第一个可用商品计算优惠
                confirmOrderModel?.let { model ->
                    var contain = false
                    var total = 0
                    // The type 1 goods-limited case swaps the first eligible drug's unit price for
                    // the coupon price. For example, order 5000, drug price 3000 and coupon 1000
                    // give 3000. If several drugs match, the last one wins.
                    medicineList.forEach {
                        if (it.base_goods_id == available_goods_id[0]) {
                            total = model.order_amount + price - it.price
                            contain = true
                        }
                    }
                    // If no ordered drug matches, this pricing call also changes the coupon label
                    // back to the usable count and shows a toast, then returns the full
                    // order_amount.
                    if (!contain){
                        findViewById<TextView>(R.id.textWord).text = discountlist1.size.toString() + "张可用"
                        toast(this ,"该优惠券不可用")
                        return model.order_amount
                    }else{
                        total
                    }
                } ?: 0
            }
        }
    }
    /**
     * After the user accepts the dialog, all coupon selection state is cleared and coupons reload,
     * so selectCoupon preselects the first usable coupon again.
     */
    private fun refresh(response1: HttpResponse<String>){
        AlertDialog.showDialog(context, response1.message, {
            position_select_id = -2
            couponId = -2
            price = -1
            coupon_select_id = -2
            useCuopon()
            findViewById<TextView>(R.id.total_price_tv).text = confirmOrderModel?.order_amount?.let { MoneyFormat.fenToYuan(it) }.toString()
            true
        }, false)
    }

    /**
     * Only OK results with request code 1 are handled. A returned address becomes current, while a
     * deleted one falls back to the patient's saved default; either way initData runs again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        if (requestCode == 1) {
            addressBean = data?.getSerializableExtra("com.gardaza.addressBean") as AddressBean?
            val hasDeleted = data?.getBooleanExtra("com.gardaza.hasDeleted", false)
            // When no address comes back and nothing was deleted, the screen is left as it was.
            if (addressBean != null) {
                addressId = addressBean!!.id
                initData()
            } else if (hasDeleted == true) {
                patientDetail = UserUtils.getUserDetail()
               addressId = patientDetail.post_address_id
                initData()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
