/*
 * Shows a refreshable medicine list with entry points for the cart, restock alerts, unused
 * prescriptions and a doctor chat, and navigates to the search, detail, add-to-cart and cart
 * screens. initView wires views and listeners once, then initData loads the list, the
 * unused-prescription count, the menu flags and the server-side cart. The server cart seeds an
 * activity-scoped ShoppingCartViewModel, and its cart list drives the bottom bar here while
 * staying shared with the other fragments of the same activity. mMedicineList is the adapter's own
 * backing list, so every load refills it in place and click handlers index it by adapter position.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseDataBindingFragment
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.ui.adapter.MedicineAdapter
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.component.prescription.PrescriptionRecordActivity
import com.torvitor.gardaza.databinding.FragmentMedicineListBinding
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.actionNav
import com.torvitor.gardaza.utils.findNavController
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class MedicineListFragment : BaseDataBindingFragment<FragmentMedicineListBinding>() {

    val mViewModel by viewModels<MedicineViewModel>()
    val mSharedViewModel by activityViewModels<ShoppingCartViewModel>()
    /**
     * The same instance is handed to MedicineAdapter, so it must be changed in place and never
     * reassigned, and its order must match the rows the adapter shows, because click handlers read
     * it by position.
     */
    private val mMedicineList: MutableList<MedicineBean> = mutableListOf()
    private lateinit var mAdapter: MedicineAdapter
    /**
     * When true, both the back key and the toolbar back button finish the host activity instead of
     * calling onBackPressed; it comes from the "isFinish" argument and is false when that argument
     * is absent.
     */
    var isFinish: Boolean = false


    override fun getViewModel(): BaseViewModel = mViewModel


    override fun initView() {
        isFinish = arguments?.getBoolean("isFinish") ?: false
        // initAdapter must run before initBinding, because initBinding attaches the lateinit
        // mAdapter to the RecyclerView and would throw if it were not yet set.
        backPress()
        initAdapter()
        initBinding()
        initToolbar()

        initTip()

    }


    private fun initTip() {
        // A tip whose on flag is 0 hides the explanation text, and any other value shows it with
        // the tip's text; a null result leaves the current visibility unchanged.
        mViewModel.getTip(3).observe(this) {
            if (it != null) {
                if (it.on == 0) {
                    requireView().findViewById<TextView>(R.id.explain_tv).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.explain_tv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.explain_tv).text = it.text
                }
            }
        }
    }

    private fun backPress() {
        // The key listener only receives key events while the root view holds focus, so the view
        // is made focusable and focused before the listener is set.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (isFinish) {
                    mActivity.finish()
                } else {
                    mActivity.onBackPressed()
                }
            }
            // Only back key events are consumed; every other key is passed on to the other
            // handlers.
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private fun initAdapter() {
        mAdapter = MedicineAdapter(this, mMedicineList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            actionNav(
                findNavController(),
                R.id.action_medicineListFragment_to_medicineDetailFragment,
                bundleOf("goodsId" to mMedicineList[position].goods_id)
            )
        }
        // Registering addCartImg is what lets the child-click listener below receive taps on that
        // icon.
        mAdapter.addChildClickViewIds(R.id.addCartImg)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.addCartImg) {
                val bean = mMedicineList[position]
                // Zero positive stock turns the cart icon into a restock subscription, and any
                // other value, negative included, opens the add-to-cart screen with the whole bean
                // in the bundle.
                if (bean.positiveStock == 0) {
                    subscribeMedicine(bean.base_goods_id)
                } else {
                    actionNav(
                        findNavController(),
                        R.id.action_medicineListFragment_to_addToShoppingCartFragment,
                        bundleOf("MedicineBean" to bean)
                    )
                }
            }
        }
    }


    private fun initBinding() {
        mBinding.sharedViewModel = mSharedViewModel
        // The search field is made non-focusable, so tapping it opens the search screen instead of
        // the keyboard, and the relabelled cancel button leads to the same screen.
        mBinding.searchBar.apply {
            setCancleText("搜索")
            setSearchEtClickListener {
                actionNav(
                    findNavController(),
                    R.id.action_medicineListFragment_to_medicineListSearchFragment
                )
            }
            setCancelListener {
                actionNav(
                    findNavController(),
                    R.id.action_medicineListFragment_to_medicineListSearchFragment
                )
            }
            setHint("输入药品名称")
            setSearchEtFocusable(false)
        }
        mBinding.recyclerView.apply {
            adapter = mAdapter
        }
        mBinding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mBinding.recyclerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .margin(UiUtils.dip2px(mActivity, 15f))
                .color(Color.parseColor("#E8EAED"))
                .build()
        )

        // Pull-to-refresh reloads the list, and the refresh indicator is only stopped inside
        // getMedicineList's observer once data arrives.
        mBinding.refreshLayout.setOnRefreshListener {
            getMedicineList()
        }

        mBinding.bottomRl.setOnClickListener {
            actionNav(
                findNavController(),
                R.id.action_medicineListFragment_to_shoppingCartFragment
            )
        }
    }

    private fun initToolbar() {
        mBinding.toolbar.apply {
            leftBtn.setOnClickListener {
                if (isFinish) {
                    mActivity.finish()
                } else {
                    mActivity.onBackPressed()
                }
            }

            titleView.text = "药品列表"

            // The right icon is looked up through the fragment's root view rather than the toolbar
            // binding, then resized to 24 by 25 dp, converted to pixels for the current density.
            requireView().findViewById<ImageView>(R.id.icon_right)
                .setImageResource(R.mipmap.ic_chat_doctor)
            titleRight2.text = "咨询医生"

            var imageView: ImageView = requireView().findViewById<ImageView>(
                R.id.icon_right
            )
            val layoutParams = imageView.layoutParams
            layoutParams.height = UiUtils.dip2px(requireActivity(), 25f)
            layoutParams.width = UiUtils.dip2px(requireActivity(), 24f)
            imageView.layoutParams = layoutParams

        }
    }

    override fun initData() {
        getMedicineList()
        getUnusedPrescription()

        mViewModel.getCarList().observe(this) {
            // The emitted cart is copied into a new ArrayList, so the shared view model does not
            // hold the instance the LiveData emitted.
            mSharedViewModel.initCartMedicineList(ArrayList(it))

        }

        mSharedViewModel.cartMedicineList.observe(this) {
            if (it.isEmpty()) {
                // INVISIBLE rather than GONE keeps each view's space in the bottom bar, so the
                // layout does not shift when the cart empties or fills.
                mBinding.addedMedicineRl.visibility = View.INVISIBLE
                mBinding.emptyTv.visibility = View.VISIBLE
            } else {
                mBinding.emptyTv.visibility = View.INVISIBLE
                mBinding.addedMedicineRl.visibility = View.VISIBLE
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The list is reloaded each time the fragment is shown again after being hidden, while
        // focus and the back-key listener are restored on both hide and show.
        if (!hidden) {
            getMedicineList()
        }

        backPress()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_medicine_list
    }


    private fun getMenuState() {
        mViewModel.getMenuState().observe(this@MedicineListFragment) {
            // The flags are stored under keys suffixed with the current user id, so each user's
            // menu state is kept apart.
            SpTools.saveProp("bought_medicine${UserUtils.getUserId()}", it.bought_medicine)
            SpTools.saveProp("consulting${UserUtils.getUserId()}", it.consulting)
            // The chat entry, both icon and label, is hidden only when both flags are false; if
            // either is true, both are shown and each opens the doctor chat.
            if (!it.bought_medicine && !it.consulting) {
                UiUtils.hide(requireView().findViewById<ImageView>(R.id.icon_right))
                UiUtils.hide(requireView().findViewById<TextView>(R.id.title_right2))

            } else {
                UiUtils.show(requireView().findViewById<ImageView>(R.id.icon_right))
                UiUtils.show(requireView().findViewById<TextView>(R.id.title_right2))

                requireView().findViewById<TextView>(R.id.title_right2).setOnClickListener {
                    chatWithDoctor()
                }

                requireView().findViewById<ImageView>(R.id.icon_right).setOnClickListener {
                    chatWithDoctor()
                }
            }
        }


    }

    private fun chatWithDoctor() {
        // The chat opens with the doctor id taken from remote settings.
        InquiryMessageActivity.start(
            context,
            RemoteSettingUtils.getMedicineDoctorID(),
        )
    }


    private fun subscribeMedicine(base_goods_id: Int) {
        mViewModel.subscribeMedicine(base_goods_id)
            .observe(this@MedicineListFragment) {
                // The confirmation dialog is shown on each value the subscription LiveData emits.
                AlertDialog.showDialog(requireActivity(), "药品到货会第一时间短信通知您")
                    .setTitle("预约成功")
            }
    }

    private fun getUnusedPrescription() {
        // Menu state is requested here, so the chat entry's visibility is loaded together with the
        // prescription count during initData.
        getMenuState()

        mViewModel.getUnusedPrescription().observe(this@MedicineListFragment) {
            // A count of 0 or less hides the banner; a count of 2, for example, shows the banner
            // with 2 in its text, and tapping it opens PrescriptionRecordActivity.
            if (it.prescription_count > 0) {
                requireView().findViewById<TextView>(R.id.tv_prescription).text =
                    "您有${it.prescription_count}个未使用的处方"
                requireView().findViewById<ConstraintLayout>(R.id.cl_csUnusedDes).visibility =
                    View.VISIBLE

                requireView().findViewById<ConstraintLayout>(R.id.cl_csUnusedDes)
                    .setOnClickListener {
                        startActivity(
                            Intent(
                                requireActivity(),
                                PrescriptionRecordActivity::class.java
                            )
                        )
                    }


            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_csUnusedDes).visibility =
                    View.GONE
            }
        }


    }


    private fun getMedicineList() {
        val userId = UserUtils.getUserId()
        // Each call passes the current user id with an empty second argument and observes the
        // LiveData returned for that request.
        mViewModel.getMedicineList(userId, "")
            .observe(this@MedicineListFragment) {
                // Clearing and refilling keeps the adapter's list reference valid, and
                // notifyDataSetChanged redraws every row because no per-item diff is computed.
                mMedicineList.clear()
                mMedicineList.addAll(it)
                mAdapter.notifyDataSetChanged()
                mBinding.refreshLayout.finishRefresh()
            }
    }


}
