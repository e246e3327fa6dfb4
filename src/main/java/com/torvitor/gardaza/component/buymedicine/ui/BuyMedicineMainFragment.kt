/*
 * Runs a screen where the user picks either a doctor inquiry or a medicine purchase, then confirms
 * the choice. initView first reads the coupon flag and the medicine id, then wires the two option
 * buttons and the confirm button. The options share the three-state field buyMedicine: null means
 * nothing is picked, true means buy medicine and false means inquiry. initData observes the cart
 * list from the fragment-scoped MedicineViewModel. It copies each result into the activity-scoped
 * ShoppingCartViewModel, so other screens in the same activity can read it.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseEmptyFragment
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import com.torvitor.gardaza.utils.toast

class BuyMedicineMainFragment : BaseEmptyFragment() {

    val mViewModel: MedicineViewModel by viewModels()
    val mSharedViewModel: ShoppingCartViewModel by activityViewModels()

    // 这是是否从卡券进入界面的标识
    var coupon: Boolean = false

    /**
     * Starts as null, so the confirm button can tell that nothing has been picked yet.
     */
    var buyMedicine: Boolean? = null

    var medicineId : Int = 0

    override fun getLayoutRes(): Int {
        return R.layout.fragment_buy_medicine_main
    }

    override fun initView() {
        // The intent is only read when the fragment has no arguments bundle. If a bundle exists
        // but lacks the key, getBoolean returns false, so the intent value is ignored.
        coupon = arguments?.getBoolean("com.gardaza.coupon") ?:this.mActivity.intent.getBooleanExtra(
            "com.gardaza.coupon", false)
        // Same rule as the coupon flag: with a bundle present and no key, the id becomes 0.
        medicineId = arguments?.getInt("medicine_id") ?:this.mActivity.intent.getIntExtra("medicine_id",0)
        // 从卡券进入，或传入了药品ID，才加载数据
        if (coupon ) {
            initData()
        } else {
            // An id of 0 or below skips loading, so the cart stays unset unless the screen was
            // opened from a coupon.
            if (medicineId>0)
                initData()
        }
        requireView().findViewById<ImageView>(R.id.left_btn).setOnClickListener {
            mActivity.onBackPressed()
        }
        requireView().findViewById<LinearLayout>(R.id.inquiry_et).setOnClickListener {
            // On the first pick only the inquiry button is styled. The buy button was never
            // highlighted, so it needs no reset. A tap when inquiry is already picked changes
            // nothing.
            if (buyMedicine == null) {
                buyMedicine = false
                requireView().findViewById<ImageView>(R.id.inquiryImg).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.inquiryDoctor)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
                requireView().findViewById<LinearLayout>(R.id.inquiry_et)
                    .setBackgroundResource(R.drawable.corner_27_3072f6)
            } else if (buyMedicine != null && buyMedicine == true) {
                buyMedicine = false
                requireView().findViewById<ImageView>(R.id.inquiryImg).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.buyMedicineImg).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.inquiryDoctor)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
                requireView().findViewById<LinearLayout>(R.id.inquiry_et)
                    .setBackgroundResource(R.drawable.corner_27_3072f6)
                requireView().findViewById<LinearLayout>(R.id.buyMedicine_et)
                    .setBackgroundResource(R.drawable.corner_27_e2ecfe)
                requireView().findViewById<TextView>(R.id.buyMedicine_text)
                    .setTextColor(resources.getColor(R.color.C_3072F6))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.buyMedicine_et).setOnClickListener {
            // Mirrors the inquiry handler: the first pick styles only this button, and a repeat
            // tap does nothing.
            if (buyMedicine == null) {
                buyMedicine = true
                requireView().findViewById<ImageView>(R.id.buyMedicineImg).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.buyMedicine_text)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
                requireView().findViewById<LinearLayout>(R.id.buyMedicine_et)
                    .setBackgroundResource(R.drawable.corner_27_3072f6)
            } else if (buyMedicine != null && buyMedicine == false) {
                buyMedicine = true
                requireView().findViewById<ImageView>(R.id.buyMedicineImg).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.inquiryImg).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.buyMedicine_text)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
                requireView().findViewById<LinearLayout>(R.id.buyMedicine_et)
                    .setBackgroundResource(R.drawable.corner_27_3072f6)
                requireView().findViewById<TextView>(R.id.inquiryDoctor)
                    .setTextColor(resources.getColor(R.color.C_3072F6))
                requireView().findViewById<LinearLayout>(R.id.inquiry_et)
                    .setBackgroundResource(R.drawable.corner_27_e2ecfe)
            }
        }
        requireView().findViewById<TextView>(R.id.title_view).text = "购药"
        requireView().findViewById<Button>(R.id.finishBt).setOnClickListener {
            // Only the inquiry choice opens another screen; with buy medicine picked, the tap has
            // no effect.
            if (buyMedicine == null) {
                toast(this,"请先选择")
            } else if (buyMedicine != null && buyMedicine == false) {
                startActivity(Intent(mActivity,InquiryMainActivity::class.java))
            }
        }
    }

    override fun initData() {
        super.initData()
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. Each emission
        // replaces the shared cart with a new ArrayList copy of the list.
        mViewModel.getCarList().observe(this) {
            mSharedViewModel.initCartMedicineList(ArrayList(it))
        }
    }
}
