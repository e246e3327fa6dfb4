/*
 * Shows one medicine's details, fetched by the "goodsId" argument. It lets the user add the
 * medicine to the cart, change how many are in the cart, or ask for an arrival notice when stock
 * is zero. initView binds the fetched bean to the layout and sets up the stock label, the add
 * button and the plus/minus counter. The screen-scoped MedicineViewModel makes the server calls,
 * while the activity-scoped ShoppingCartViewModel holds cart state that other screens in the same
 * activity also read. onHiddenChanged calls initView again whenever the fragment becomes visible,
 * which refetches the bean and rebinds everything.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.view.KeyEvent
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseDataBindingFragment
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.databinding.FragmentMedicineDetailBinding
import com.torvitor.gardaza.utils.actionNav
import com.torvitor.gardaza.utils.findNavController
import com.torvitor.gardaza.utils.toast
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class MedicineDetailFragment : BaseDataBindingFragment<FragmentMedicineDetailBinding>() {

    /**
     * Scoped to this fragment and used for the detail, cart-update and subscribe requests.
     */
    private val mViewModel by viewModels<MedicineViewModel>()

    /**
     * Obtained with activityViewModels, so it is the same instance that other fragments in this
     * activity get.
     */
    private val mSharedViewModel by activityViewModels<ShoppingCartViewModel>()

    override fun getViewModel(): BaseViewModel = mViewModel

    /**
     * When true, both the back key and the toolbar's left button finish the whole activity instead
     * of going back one step. It defaults to false when the argument is absent.
     */
    var isFinish = false

    override fun initView() {
        isFinish = arguments?.getBoolean("isFinish") ?: false
        backPress()
        mBinding.sharedViewModel = mSharedViewModel
        // Nothing is loaded when there are no arguments. If arguments exist but lack "goodsId",
        // Bundle.getInt returns 0 and that id is requested.
        arguments?.getInt("goodsId")?.let { goodsId ->
            mViewModel.getMedicineDetail(goodsId).observe(
                this
            ) { bean ->
                mBinding.item = bean
                mBinding.priceTv.text = MoneyFormat.fenToYuan(bean.price) + " 元"
                // The prescription and description labels appear only when rx is nonzero.
                mBinding.prescriptionTv.isVisible = bean.rx != 0
                mBinding.descriptionTv.isVisible = bean.rx != 0
                mBinding.instructionLl.setOnClickListener {
                    WebActivity.start(mActivity, bean.instruction_url, "说明书")
                }

                // Stock picks one of three states. At 0 the button text becomes the arrival-notice
                // label. From 1 to 5 the label shows the remaining count, so 3 with unit 盒 gives
                // "仅剩3盒". Above 5 the label is hidden but still takes up its space.
                if (bean.positiveStock == 0) {
                    mBinding.stockTv.isVisible = true
                    mBinding.stockTv.text = "药店暂无货"
                    mBinding.addCartImg.text = "预约到货通知"
                } else if (bean.positiveStock <= 5) {
                    mBinding.stockTv.isVisible = true
                    mBinding.stockTv.text = "仅剩${bean.positiveStock}${bean.package_unit}"
                } else {
                    mBinding.stockTv.isInvisible = true
                }

                // This must run after the stock block. At zero stock the button text is left
                // alone, so the arrival-notice label set above stays.
                if (bean.amount_in_cart == 0) {
                    mBinding.plusMinusView.isInvisible = true
                    mBinding.addCartImg.isVisible = true
                    if (bean.positiveStock != 0)
                        mBinding.addCartImg.text = "加入购物车"
                } else {
                    mBinding.addCartImg.isInvisible = true
                    mBinding.plusMinusView.isVisible = true
                    // Each step updates the server cart and, once the server has taken it, the
                    // activity-wide cart count and the bean itself, so a later rebind of this bean
                    // shows the new amount.
                    mBinding.plusMinusView.setCountChangeListener { number, isPlus ->
                        mViewModel.updateShoppingCart(bean.cart_id, number)
                            .observe(this, Observer {
                                // This runs only when the update LiveData emits. The shared cart
                                // count and the bean then move by exactly one, whatever number is.
                                if (isPlus) {
                                    mSharedViewModel.addMedicineById(bean.goods_id)
                                    bean.amount_in_cart += 1
                                } else {
                                    mSharedViewModel.reduceMedicineById(bean.goods_id)
                                    bean.amount_in_cart -= 1
                                }
                            })
                        // The switch back to the add button happens at once, without waiting for
                        // the server reply.
                        if (number == 0) {
                            mBinding.plusMinusView.isInvisible = true
                            mBinding.addCartImg.isVisible = true
                            if (bean.positiveStock == 0) {
                                mBinding.addCartImg.text = "预约到货通知"
                            } else
                                mBinding.addCartImg.text = "加入购物车"
                        }
                    }
                    // Fired when the user presses plus at the maximum, which is the current stock.
                    mBinding.plusMinusView.setMaxClickListener {
                        toast("已是全部库存量")
                    }
                    mBinding.plusMinusView.setMaximum(bean.positiveStock)
                    mBinding.plusMinusView.count = bean.amount_in_cart
                }

                mBinding.addCartImg.setOnClickListener {
                    // With zero stock a tap subscribes by base_goods_id and shows the success
                    // dialog once the request emits. Otherwise it opens the add-to-cart screen
                    // with the bean under "MedicineBean".
                    if (bean.positiveStock == 0) {
                        mViewModel.subscribeMedicine(bean.base_goods_id)
                            .observe(this) {
                                AlertDialog.showDialog(
                                    activity,
                                    "药品到货会第一时间短信通知您"
                                )
                                    .setTitle("预约成功")
                            }

                    } else
                        actionNav(
                            findNavController(this),
                            R.id.action_medicineDetailFragment_to_addToShoppingCartFragment,
                            bundleOf("MedicineBean" to bean)
                        )
                }
                // Opens the cart from the bottom bar.
                mBinding.bottomRl.setOnClickListener {
                    actionNav(
                        findNavController(this),
                        R.id.action_medicineDetailFragment_to_shoppingCartFragment
                    )
                }
            }
        }

        initToolbar()
    }


    private fun backPress() {
        // Does nothing if the view does not exist yet. Focus is requested so that this view
        // receives key events.
        view?.apply {
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (isFinish) {
                        mActivity.finish()
                    } else {
                        mActivity.onBackPressed()
                    }

                }
                // Only back presses are consumed; other keys pass through.
                // Back acts once, on ACTION_DOWN.
                i == KeyEvent.KEYCODE_BACK
            }
        }
    }

    /**
     * 观察加购的药品数据列表，当为空时，显示无商品添加
     */
    override fun initData() {
        super.initData()
        mSharedViewModel.cartMedicineList.observe(this) {
            // 判断list是否为空，为空则显示提示文案
            if (it.isEmpty()) {
                mBinding.addedMedicineRl.isInvisible = true
                mBinding.emptyTv.isVisible = true
            } else {
                mBinding.emptyTv.isInvisible = true
                mBinding.addedMedicineRl.isVisible = true
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Every showing registers fresh observers and listeners on a newly fetched bean, so an
        // amount changed elsewhere is picked up.
        if (!hidden) {
            initView()
        }
    }

    private fun initToolbar() {
        with(mBinding.toolbar) {
            // Acts like the back key, then reports the click to Sensors analytics.
            leftBtn.setOnClickListener {
                if (isFinish) {
                    mActivity.finish()
                } else {
                    mActivity.onBackPressed()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            titleView.text = "药品详情"
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_medicine_detail
    }
}
