/*
 * Runs a medicine search screen: submitting text in the search bar stores the query and asks
 * MedicineViewModel for matches for the current user ID, and the results fill a list shown through
 * MedicineSearchAdapter. Pull-to-refresh reruns the last stored query. Tapping a row hides the
 * keyboard and navigates to a detail screen, passing that row's goods_id. An empty query or an
 * empty result installs a text empty view in the adapter. Adapter setup must run before binding,
 * because the listeners and the RecyclerView read the lateinit mAdapter.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.mvvm.BaseDataBindingFragment
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.ui.adapter.MedicineSearchAdapter
import com.torvitor.gardaza.component.buymedicine.vm.MedicineViewModel
import com.torvitor.gardaza.databinding.FragmentMedicineListSearchBinding
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.actionNav
import com.torvitor.gardaza.utils.findNavController
import com.torvitor.gardaza.utils.hideSoftKeyboard
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_medicine_list_search.*

class MedicineListSearchFragment  : BaseDataBindingFragment<FragmentMedicineListSearchBinding>() {

    // viewModels returns a Lazy, so the view model is only created on the first .value access,
    // which happens in getViewModel and getMedicineList.
    private val mViewModel = viewModels<MedicineViewModel>()
    // Item clicks look up goods_id by position in this list, so it has to hold the same rows the
    // adapter is showing.
    private val mMedicineList = arrayListOf<MedicineBean>()
    private lateinit var mAdapter : MedicineSearchAdapter
    // Holds the last submitted query. A refresh before any submission sends an empty string, which
    // takes the no-request path in getMedicineList.
    private var mSearchString = ""
    override fun getViewModel(): BaseViewModel {
        return mViewModel.value
    }

    override fun initView() {
        // Must run before initBinding, which reads mAdapter.
        initAdapter()
        initBinding()
        initToolbar()
        searchBar.setSearchEtFocusable(true)
        searchBar.showInputMethod(true)
    }

    private fun initToolbar() {
        mBinding.toolbar.run {
            leftBtn.setOnClickListener {
                mActivity.onBackPressed()
                searchBar.showInputMethod(false)
            }
            titleView.text = "搜索"
        }

    }

    private fun initAdapter() {
        mAdapter = MedicineSearchAdapter()
        mAdapter.setOnItemClickListener { _, _, position ->
            hideSoftKeyboard(mActivity)
            // The position indexes mMedicineList. For example, tapping the third row sends
            // mMedicineList[2].goods_id under the key "goodsId".
            findNavController().actionNav(R.id.action_medicineListSearchFragment_to_medicineDetailFragment,
                bundleOf("goodsId" to mMedicineList[position].goods_id))
            searchBar.showInputMethod(false)
        }
    }

    private fun initBinding() {
        mBinding.run {
            searchBar.run {
                setHint("输入药品名称")
                setEditorListener{
                    mSearchString = it
                    getMedicineList(mSearchString)
                }

                // Clears the list without making a request. mSearchString keeps its old value, so
                // a later pull-to-refresh repeats the previous query.
                setClearTextListener {
                    mMedicineList.clear()
                    mAdapter.notifyDataSetChanged()
                }

                setCancelListener {
                    findNavController().navigateUp()
                }
                searchEt.isFocusable = true
                searchEt.isFocusableInTouchMode = true
                searchEt.requestFocus()
            }

            recyclerView.adapter = mAdapter
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(mActivity)
                    .margin(UiUtils.dip2px(mActivity, 15f))
                    .color(Color.parseColor("#E8E8E8"))
                    .build())
            refreshLayout.setOnRefreshListener {
                getMedicineList(mSearchString)
            }
        }
    }


    override fun initData() {
        super.initData()
        //打开软键盘
        val imm =
            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks the input method to open the keyboard for the search field, which initBinding has
        // already focused.
        imm.showSoftInput(mBinding.searchBar.searchEt, 0)
    }

    private fun getMedicineList(goodsName: String) {
        // With a blank query, the code shows the empty view, clears the list and stops the refresh
        // spinner so it does not keep spinning.
        if (goodsName.isEmpty()) {
            addEmptyView()
            mMedicineList.clear()
            mAdapter.notifyDataSetChanged()
            mBinding.refreshLayout.finishRefresh()
            return
        }
        val userId = UserUtils.getUserId()
        // The callback replaces the list contents with the result and then ends any active
        // refresh. An empty result also adds the empty view.
        mViewModel.value.getMedicineList(userId, goodsName).observe(this) {
            if (it.isEmpty()) {
                addEmptyView()
            }
            mMedicineList.clear()
            mMedicineList.addAll(it)
            mAdapter.setDiffNewData(mMedicineList)
            mAdapter.notifyDataSetChanged()
            mBinding.refreshLayout.finishRefresh()
        }
    }


    private fun addEmptyView() {
        // The guard makes the empty view get built only once. Later empty searches reuse the view
        // already set on the adapter.
        if (!mAdapter.hasEmptyView()) {
            val emptyView = TextView(context).apply {
                text = "没有搜到该药品"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                setTextColor(Color.parseColor("#B1BFCA"))
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                gravity = Gravity.CENTER
            }
            mAdapter.setEmptyView(emptyView)
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_medicine_list_search
    }

}
