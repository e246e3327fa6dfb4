/*
 * Shows the shopping cart list and walks the user through the checks that must pass before
 * checkout. Selection, counts and the total price live in the activity-scoped
 * ShoppingCartViewModel. Server calls for loading, removing and checking the cart go through the
 * fragment's own MedicineViewModel. Checkout maps the selected items to CheckCartBean records,
 * sends them to the server, and on a reply opens PrescriptionInfoActivity with the selected cart
 * ids. Per-user flags kept in SpTools decide whether a timed notice dialog or a redirect to an
 * open consultation comes first.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseDataBindingFragment
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.CheckCartBean
import com.torvitor.gardaza.component.buymedicine.ui.adapter.CartMedicineAdapter
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.constant.MedicineUtils
import com.torvitor.gardaza.databinding.FragmentShoppingCartBinding
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class ShoppingCartFragment : BaseDataBindingFragment<FragmentShoppingCartBinding>() {

    override fun getLayoutRes() = R.layout.fragment_shopping_cart
    /**
     * Scoped to the host activity, so other screens in that activity see the same selection,
     * counts and total.
     */
    val mSharedViewModel by activityViewModels<ShoppingCartViewModel>()
    val mViewModel by viewModels<MedicineViewModel>()
    private lateinit var mAdapter: CartMedicineAdapter
    /**
     * Drives the countdown on the notice dialog; kept in a field so it can be cancelled on a
     * repeat tap or when the view is destroyed.
     */
    private var mCountDownTimer: CountDownTimer? = null

    override fun getViewModel(): BaseViewModel = mViewModel

    override fun onDestroyView() {
        // Stops further ticks from changing the dialog's label after the view is gone.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Each time the fragment is shown again, the previous selection is dropped and the
            // cart is reloaded from the server.
            mSharedViewModel.clearMedicineToBuyList()
            refreshList()
        }
    }

    override fun initView() {
        initToolbar()
        initAdapter()
        initBinding()
    }

    private fun initToolbar() {
        requireView().findViewById<TextView>(R.id.title_view).text = "购物车"
        requireView().findViewById<ImageView>(R.id.left_btn).setOnClickListener {
            mActivity.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.goShoppingCartTv).setOnClickListener {
            // Both flag keys end with the user id, so each user has separate flags on one device.
            val consulting = SpTools.getBoolean("consulting" + UserUtils.getUserId(), false)
            val boughtMedicine = SpTools.getBoolean("bought_medicine" + UserUtils.getUserId(), false)
            // The checks run in a fixed order: empty cart, nothing selected, more than five kinds,
            // no earlier purchase, open consultation. Only the first failing check shows its
            // dialog.
            if (mAdapter.data.isEmpty()) {
                AlertDialog.showDialog(mActivity, "购物车为空")
                return@setOnClickListener
            } else if (mSharedViewModel.medicineToBuyTotalNum.get() == 0) {
                AlertDialog.showDialog(mActivity, "您还没有选择要结算的药品")
                return@setOnClickListener
            } else if (mSharedViewModel.medicineToBuyTypeNum.get() > 5) {
                AlertDialog.showDialog(
                    mActivity,
                    "根据相关规定 , 购买的药品种类不能超过 5 种 , 为了您的用药安全 , 请您减少购买种类"
                ).setOkLabel("好的")
                return@setOnClickListener
            } else if (!boughtMedicine) {
                // Checkout from this dialog only goes ahead through its OK callback, which stays
                // disabled until the timer below finishes.
                val dialog = AlertDialog.showDialog(
                    activity,
                    "根据互联网诊疗管理办法，线上门诊只能做复诊。请上传处方（含电子处方）或病历资料等复诊凭证，并如实填写用药人相关信息，感谢您的配合。",
                    {
                        buyMedicine()
                        true
                    }, false
                )
                dialog.setTitle("提示")
                dialog.setOkLabelEnable(false)
                dialog.setOkLabel("5")
                mCountDownTimer?.cancel()
                // Runs for six seconds with one-second ticks. The label shows whole seconds left,
                // so at 4999 ms remaining it reads 4. onFinish turns the button back on.
                mCountDownTimer = object : CountDownTimer(6000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (millisUntilFinished == 0L) {
                            dialog.setOkLabelEnable(true)
                            dialog.setOkLabel("我已知晓")
                        } else {
                            dialog.setOkLabel("我已知晓（" + millisUntilFinished / 1000 + "）")
                        }
                    }

                    override fun onFinish() {
                        dialog.setOkLabelEnable(true)
                        dialog.setOkLabel("我已知晓")
                    }
                }.start()
            } else {
                if (consulting) {
                    val dialog = AlertDialog.showDialog(
                        activity,
                        "您有未结束的问诊，请直接进入问诊与医生沟通",
                        {
                            // Brings the existing BuyMedicineMainActivity to the front and clears
                            // the activities above it. It then opens the consultation chat with
                            // the doctor id from remote settings and finishes the current
                            // activity.
                            startActivity(
                                Intent(
                                    activity,
                                    BuyMedicineMainActivity::class.java
                                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                            InquiryMessageActivity.start(
                                context,
                                RemoteSettingUtils.getMedicineDoctorID()
                            )
                            activity?.finish()
                            true
                        }, false
                    )
                    dialog.setOkLabel("去沟通")
                    dialog.setTitle("提示")
                } else {
                    buyMedicine()
                }
            }
        }
    }

    private fun buyMedicine() {
        val goGoodsIds = mutableListOf<Int>()
        for (med: CartMedicineBean in mSharedViewModel.medicineToBuyList) {
            goGoodsIds.add(med.goods_id)
        }
        // Each item's frequency display name must match an entry in
        // MedicineUtils.getDrugFrequency(). If it does not, the !! throws, because the server
        // expects the frequency code rather than the display name.
        val checkLists =
            mSharedViewModel.medicineToBuyList.map {
                val bean = MedicineUtils.getDrugFrequency()
                    .firstOrNull { frequency ->
                        frequency.displayName == it.frequency
                    }!!
                CheckCartBean(
                    bean.code, it.dosage, it.goods_id, it.goods_count
                )
            }
        mViewModel.checkShoppingCart(checkLists)//直接结算
            .observe(
                this,
                Observer {
                    // Cart ids are sent as the list's toString form, for example "[12, 15]". The
                    // receiving screen has to parse that format.
                    val cartIdList = mSharedViewModel.medicineToBuyList.map { it.id }
                    ComponentUtils.openActivity(
                        context,
                        PrescriptionInfoActivity::class.java, "cartIdList", cartIdList.toString()
                    )
                })
    }

    private fun initAdapter() {
        mAdapter = CartMedicineAdapter(this)
        // A long press asks for confirmation, then sets the item's count to 0 on the server.
        // Returning true consumes the long press, so no normal click follows.
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            AlertDialog.showDialog(mActivity, "确定从购物车移除此药品吗？", {
                mViewModel.updateShoppingCart(mAdapter.getItem(position).id, 0)
                    .observe(this, Observer {
                        // The selection is keyed by cart id and the shared medicine record by
                        // goods_id, so both must be removed before the list is reloaded. The item
                        // is looked up by position when the server replies.
                        mSharedViewModel.removeCartMedicineToBuyById(mAdapter.getItem(position).id)
                        mSharedViewModel.deleteMedicineById(mAdapter.getItem(position).goods_id)
                        refreshList()
                    })
                true
            }, true)
            true
        }
    }

    private fun initBinding() {
        with(mBinding) {
            sharedViewModel = mSharedViewModel

            //清空数据
            mSharedViewModel.clearMedicineToBuyList()
            mSharedViewModel.totalPrice.value = 0

            recyclerView.adapter = mAdapter
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(mActivity)
                    .size(UiUtils.dip2px(mActivity, 15f)).color(Color.parseColor("#F7F7F7")).build()
            )
            mAdapter.setEmptyView(R.layout.view_empty_shopping_cart)
            refreshList()

            // The total is held in fen and shown in yuan. The extra label is hidden while no items
            // are selected.
            mSharedViewModel.totalPrice.observe(this@ShoppingCartFragment) {
                totalPriceTv.text =
                    MoneyFormat.fenToYuan(it).toString()

                if (mSharedViewModel.medicineToBuyTotalNum.get() == 0) {
                    mBinding.tv2.visibility = View.GONE
                } else {
                    mBinding.tv2.visibility = View.VISIBLE
                }
            }
        }
    }


    private fun refreshList() {
        // Replaces the adapter's whole list with each emission of the cart request. When the cart
        // is empty, the adapter shows the empty view.
        mViewModel.getCarList()
            .observe(this@ShoppingCartFragment, Observer { mAdapter.setList(it) })
    }
}
