/*
 * Lists the current user's after-sale records and opens AfterSaleDetailActivity either for a
 * chosen record or, through tv_active, for a new application with id 0. The list is fetched in
 * onResume, so coming back from the detail screen reloads it. Results toggle between the
 * RecyclerView and ll_empty: an empty list, a transport error and an app error all show the empty
 * view. The title-bar action confirms first and then opens the dialer through doCall.
 */
package com.torvitor.gardaza.component.afterSale.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleList
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UiUtils
import kotlinx.android.synthetic.main.activity_after_sale_main.*

class AfterSaleRecordListActivity : BaseActivity() {
    // Created in build; initList refills it on every resume.
    lateinit var mRecordAdapter: RecordListAdapter
    var pinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
    override fun build() {
        title = "体外售后"
        setTitleRight("客服")
        setTitleRight(View.OnClickListener { v: View? ->
            com.torvitor.common.view.AlertDialog.showDialog(this, "确定要拨打客服电话\n555-010-0199吗？", {
                doCall()
                true
            }, true)
        })
        // Passing 0 as AFTERSALE_ID makes the detail screen show the new-application form.
        tv_active.setOnClickListener {
            ComponentUtils.openActivity(
                this, AfterSaleDetailActivity::class.java, "AFTERSALE_ID", 0
            )
        }
        mRecordRv.layoutManager = LinearLayoutManager(context)
        mRecordAdapter = RecordListAdapter()
        mRecordRv.adapter = mRecordAdapter
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in build reloads the list each time the screen returns to the
        // foreground, for example after a new application was submitted.
        initList()
    }

    private fun initList() {
        // Records are filtered by patient_id, set to the userId inherited from BaseActivity.
        val map = ParamMap().addParam("patient_id", this.userId)
        ant.run(
            super.pinsDevApiService.afterSaleList(map),
            object : Callback<List<AfterSaleList>?>() {
                override fun onSuccess(data: List<AfterSaleList>?) {
                    // A null success body changes neither view, so whatever was shown before stays
                    // visible.
                    if (data != null) {
                        if (data.isEmpty()) {
                            UiUtils.hide(mRecordRv)
                            UiUtils.show(ll_empty)
                        } else {
                            UiUtils.show(mRecordRv)
                            UiUtils.hide(ll_empty)
                            mRecordAdapter!!.setList(data)
                            // The listener is reset on every load and captures this load's data,
                            // so a position indexes the list just shown; tapping row 2 opens
                            // data[2].id.
                            mRecordAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                                ComponentUtils.openActivity(
                                    this@AfterSaleRecordListActivity,
                                    AfterSaleDetailActivity::class.java, "AFTERSALE_ID",
                                    data[position]!!.id
                                )
                            }
                        }
                    }
                }

                // Both failure hooks show the empty view, the same as an empty list.
                override fun onError(throwable: Throwable?): Boolean {
                    UiUtils.hide(mRecordRv)
                    UiUtils.show(ll_empty)
                    return true
                }

                override fun onAppError(response: HttpResponse<List<AfterSaleList>?>?): Boolean {
                    UiUtils.hide(mRecordRv)
                    UiUtils.show(ll_empty)
                    return true
                }
            })
    }

    // Builds a dial intent for the support number; a launch failure is reported with a toast
    // instead of propagating.
    private fun doCall() {
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:555-010-0199")
        )
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            UiUtils.showToast(context, "无法拨打电话")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_after_sale_main
}
