/*
 * Shows a medicine's detail so the user can add it to the shopping cart after picking a quantity,
 * a single dose and a dosing frequency. initView reads the MedicineBean argument, fetches fresh
 * detail through the fragment-scoped view model and binds it. The add button checks the cart,
 * records the item in the activity-shared cart view model, saves it through addShoppingCartGoods,
 * then navigates back. Dose and frequency are picked in list dialogs and read back from the text
 * views' contents.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseDataBindingFragment
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.base.mvvm.RequestState
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.CheckCartBean
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.constant.MedicineUtils
import com.torvitor.gardaza.databinding.FragmentAddToShoppingCartBinding
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.findNavController
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.ListWithTitleDialog

class AddToShoppingCartFragment : BaseDataBindingFragment<FragmentAddToShoppingCartBinding>() {
    override fun getViewModel(): BaseViewModel {
        return mViewModel
    }

    /**
     * mViewModel supplies the requests and the request state, while mSharedViewModel is scoped to
     * the activity, so the added item is seen by other fragments of the same activity.
     */
    private val mViewModel by viewModels<MedicineViewModel>()
    private val mSharedViewModel by activityViewModels<ShoppingCartViewModel>()
    /**
     * The chosen dose string is sent unchanged to both checkShoppingCart and addShoppingCartGoods.
     */
    private val onceDostList = listOf("2", "1.5", "1.25", "1", "1/2", "1/4", "1/8")
    /**
     * Each entry pairs a displayName shown in the dialog with a code sent in the cart check, and
     * the add button maps the displayed text back to its code.
     */
    private val frequencyList = MedicineUtils.getDrugFrequency()

    override fun initView() {
        // Without the argument nothing is fetched or bound and the layout keeps its defaults, but
        // the toolbar is still set up.
        val medicineBean = arguments?.getParcelable<MedicineBean>("MedicineBean")
        medicineBean?.let {
            mViewModel.getMedicineDetail(it.goods_id).observe(this) { medicine ->
                initBinding(medicine, true)
            }
        }
        initToolbar()
    }

    /**
     * isInit decides whether the counter is reset to 1, so a rebind after tapping add passes false
     * and keeps the chosen count. Each call also sets all the click listeners again.
     */
    private fun initBinding(medicineBean: MedicineBean?, isInit: Boolean) {
        mBinding.apply {
            item = medicineBean
            medicineBean?.apply {
                medicineCl.apply {
                    //是否是处方药
                    if (rx == 0) {
                        UiUtils.hide(prescriptionTv)
                    } else {
                        UiUtils.show(prescriptionTv)
                        prescriptionTv.text = "处方药"
                    }
                    //隐藏添加购物车，显示加减控件
                    addCartImg.visibility = View.INVISIBLE
                    plusMinusView.apply {
                        visibility = View.VISIBLE
                        //最大可购买数量为本地库存
                        setMaximum(positiveStock)
                        //设置最小减1个
                        setMinimum(1)
                        if (isInit) {
                            //初始加1个
                            count = 1
                        }
                        setMaxClickListener {
                            toast("已是全部库存量")
                        }
                        setMinClickListener { toast("数量不能再减少了") }
                    }
                    priceTv.text = "${MoneyFormat.fenToYuan(price)} 元"
                    // 是否是处方药
                    if (rx == 0) {
                        UiUtils.hide(prescriptionTv)
                    } else {
                        UiUtils.show(prescriptionTv)
                        prescriptionTv.text = "处方药"
                    }
                    // The stock label shows an out-of-stock text at 0, shows the remaining count
                    // plus package_unit for 1 to 5 (e.g. 3 gives "仅剩3" followed by the unit), and
                    // above 5 is hidden while still taking up its space.
                    if (positiveStock == 0) {
                        stockTv.visibility = View.VISIBLE
                        stockTv.text = "药店暂无货"
                    } else if (positiveStock <= 5) {
                        stockTv.visibility = View.VISIBLE
                        stockTv.text = "仅剩${positiveStock}$package_unit"
                    } else {
                        stockTv.visibility = View.INVISIBLE
                    }
                }
                addBt.setOnClickListener {
                    val onceDose = onceDoseTv.text.toString()
                    val frequency = frequencyTv.text.toString()
                    // The placeholder texts mean nothing has been picked from a dialog yet, so
                    // both fields must be filled or a hint dialog is shown instead.
                    if (onceDose != "请选择单次药量" && frequency != "请选择用药频次") {
                        // Returns early while the view model's state equals RequestState, so a tap
                        // in that state does not start another add chain.
                        if (mViewModel.mStateLiveData.value == RequestState) {
                            return@setOnClickListener
                        }
                        // If no displayName matches the shown text, the code is null and the tap
                        // does nothing.
                        val frequencyCode = frequencyList.find { it.displayName == frequency }?.code
                        frequencyCode?.let { code ->
                            mViewModel.getMedicineDetail(medicineBean.goods_id).observe(this@AddToShoppingCartFragment) { medicine ->
                                initBinding(medicine, false)
                            }
                            // Cart check, shared-model update, server add and navigateUp run as a
                            // chain, each step starting when the previous LiveData emits; the
                            // detail re-fetch above is started separately and rebinds with isInit
                            // false.
                            mViewModel.checkShoppingCart(
                                listOf(
                                    CheckCartBean(
                                        code,
                                        onceDose,
                                        medicineBean.goods_id,
                                        medicineCl.plusMinusView.count
                                    )
                                )
                            ).observe(this@AddToShoppingCartFragment) {
                                val addMedicine = CartMedicineBean(
                                    goods_id = medicineBean.goods_id,
                                )
                                // The count is read from the counter when the check result
                                // arrives, not when the button was tapped.
                                addMedicine.goods_count = medicineCl.plusMinusView.count
                                mSharedViewModel.addCartMedicine(addMedicine)
                                mViewModel.addShoppingCartGoods(
                                    medicineBean.goods_id,
                                    medicineCl.plusMinusView.count,
                                    frequency,
                                    onceDose
                                ).observe(this@AddToShoppingCartFragment) {
                                    findNavController().navigateUp()
                                }
                            }
                        }
                    } else {
                        val hintDialog = AlertDialog.showDialog(mActivity, "请填写服药信息")
                        hintDialog.setOkLabel("好的")
                        hintDialog.show()
                    }
                }
            }
            onceDoseRl.setOnClickListener {
                ListWithTitleDialog(mActivity, "单次药量", onceDostList) { dose ->
                    onceDoseTv.text = dose
                    // The normal text colour marks the field as filled, but the add button checks
                    // only the text, not the colour.
                    onceDoseTv.setTextColor(activity?.resources?.getColor(R.color.C_313233)!!)
                }.show()
            }
            frequencyRl.setOnClickListener {
                ListWithTitleDialog(mActivity, "用药频次", frequencyList.map { it.displayName }) { frequency ->
                    frequencyTv.text = frequency
                    frequencyTv.setTextColor(activity?.resources?.getColor(R.color.C_313233)!!)
                }.show()
            }
        }
    }

    private fun initToolbar() {
        mBinding.toolbar.apply {
            // Back is handled by the activity's back handling rather than by the nav controller.
            leftBtn.setOnClickListener { mActivity.onBackPressed() }
            titleView.text = "加入购物车"
        }
    }

    override fun getLayoutRes() = R.layout.fragment_add_to_shopping_cart
}
