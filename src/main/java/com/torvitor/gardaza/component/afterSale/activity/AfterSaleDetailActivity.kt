/*
 * Hosts the after-sale flow in one fragment container, showing either a new-application form or a
 * detail screen chosen from the server's record. build reads the id extra: zero swaps in the
 * user-info form, and any other value fetches the record through getData, which also reruns
 * whenever an AfterSaleEvent is posted on the default EventBus. getData picks a fragment from
 * first_state, state, order_type and maintenance_price. It hands that fragment the parcelled
 * record and swaps it in through replaceContainer, which keeps only the latest fragment attached.
 * Child fragments can reach the shared step view through getStepView, and activity results are
 * forwarded to the held fragments.
 */
package com.torvitor.gardaza.component.afterSale.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.afterSale.fragment.AfterSaleDefaultFragment
import com.torvitor.gardaza.component.afterSale.fragment.AfterSaleLogisticsFragment
import com.torvitor.gardaza.component.afterSale.fragment.AfterSalePayFragment
import com.torvitor.gardaza.component.afterSale.fragment.AfterSaleUserInfoFragment
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail
import com.torvitor.gardaza.component.afterSale.model.AfterSaleEvent
import com.torvitor.gardaza.component.afterSale.model.AfterSaleTypeCode
import com.torvitor.gardaza.component.afterSale.model.FirstStatusCode
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.AfterSaleStepView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AfterSaleDetailActivity : BaseActivity() {
    /**
     * Record id from the AFTERSALE_ID extra; 0 means a new application, and it is also the id sent
     * with every detail request.
     */
    var id = 0
    /**
     * The fragment now in the container; the next replaceContainer call removes it, so only one
     * fragment is attached at a time.
     */
    private var lastFragment: BaseFragment? = null
    /**
     * True while the new-application form is showing; each detail fetch resets it to false.
     */
    private var isApply: Boolean = false
    var pinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
    private var afterSaleUserInfoFragment: AfterSaleUserInfoFragment? = null
    private var afterSalePayFragment: AfterSalePayFragment? = null
    /**
     * Rebuilt on every successful fetch from the record's state and order_type; getStepView falls
     * back to a default one while it is still null.
     */
    private var afterSaleStepView: AfterSaleStepView? = null

    override fun build() {
        title = "体外售后"
        setTitleBack(View.OnClickListener { onBackPressed() })
        setTitleRight("客服")
        setTitleRight(View.OnClickListener { call() })
        // A missing extra yields 0, which takes the new-application path below.
        id = intent.getIntExtra("AFTERSALE_ID", 0)

        if(id == 0) applyNewAfterSale()

        // Registration happens on both paths, so an AfterSaleEvent posted after the form was shown
        // for id 0 still triggers getData with the current id.
        EventBus.getDefault().register(this)
        if (id != 0) {
            getData()
        }
    }

    @Subscribe
    fun event(afterSale: AfterSaleEvent){
        getData()
    }

    fun getData() {
        isApply = false
        val map = ParamMap().addParam("id", id)
        // Only a non-null success result changes the screen; a null body leaves the current
        // fragment in place.
        ant.run(super.pinsDevApiService.afterSaleDetail(map), object : Callback<AfterSaleDetail?>() {
            override fun onSuccess(data: AfterSaleDetail?) {
                if (data != null) {
                    afterSaleStepView = AfterSaleStepView(this@AfterSaleDetailActivity, data!!.state, data!!.order_type)
                    var fragment : BaseFragment?
                    //已终止的售后单
                    if (data.first_state == FirstStatusCode.HAVE_STOP) {
                        fragment = AfterSaleDefaultFragment()
                    } else {
                        // States are matched by literal code. For example, state 106 with
                        // order_type BUY_PART and a null maintenance_price gets the default
                        // fragment, while 106 with any other order type gets the pay fragment.
                        when(data.state){
                            101,102,104,109,113,114 -> fragment = AfterSaleDefaultFragment()
                            103,106->{
                                when(data.order_type){
                                    //没有维修价格时不需要支付
                                    AfterSaleTypeCode.BUY_PART -> fragment = if(data.maintenance_price == null) AfterSaleDefaultFragment() else AfterSalePayFragment()
                                    else -> fragment = AfterSalePayFragment()
                                }
                            }
                            //物流填单
                            105,107,110,112 -> fragment = AfterSaleLogisticsFragment()
                            //有维修价格才需要支付维修费用
                            108 -> fragment = if(data.maintenance_price == null) AfterSaleDefaultFragment() else AfterSalePayFragment()
                            // State 111 shows the pay fragment unless order_type is BACKUP0_MONEY0
                            // or BUY_PART.
                            111 -> fragment = if(data.order_type == AfterSaleTypeCode.BACKUP0_MONEY0 || data.order_type == AfterSaleTypeCode.BUY_PART) AfterSaleDefaultFragment() else AfterSalePayFragment()
                            //先显示支付界面
                            else -> fragment = AfterSalePayFragment()
                        }
                    }
                    val bundle = Bundle()
                    // Every branch stores the whole record under the same key, so each fragment
                    // type receives identical arguments.
                    bundle.putParcelable("AfterSaleDetail", data)
                    fragment!!.arguments = bundle
                    replaceContainer(fragment)
                }
            }
        })
    }

    /**
     * Before any record has loaded, for example while the new-application form is up, this creates
     * a step view with 101 as both state and order type. After a fetch it returns the view built
     * from the record.
     */
    fun getStepView(): AfterSaleStepView {
        if(afterSaleStepView == null) afterSaleStepView = AfterSaleStepView(this, 101, 101)
        return afterSaleStepView!!
    }

    //id = 0 时新建售后单
    private fun applyNewAfterSale() {
        // Holding the form in afterSaleUserInfoFragment lets onActivityResult forward results to
        // it.
        isApply = true
        afterSaleUserInfoFragment = AfterSaleUserInfoFragment()
        replaceContainer(afterSaleUserInfoFragment!!);
    }

    private fun replaceContainer(fragment: BaseFragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // On the first call lastFragment is null, so the transaction only adds; later calls remove
        // the previous fragment in the same transaction, so the container never holds two.
        if (lastFragment != null) {
            transaction.remove(lastFragment!!)
        }
        transaction.add(R.id.fragment_container, fragment)
        // commit schedules the transaction rather than running it at once, while lastFragment is
        // updated immediately.
        transaction.commit()
        lastFragment = fragment
    }

    /**
     * Asks for confirmation before opening the dialer with the support number.
     */
    private fun call() {
        com.torvitor.common.view.AlertDialog.showDialog(this, "确定要拨打客服电话\n555-010-0199吗？", {
            val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:555-010-0199")
            )
            // A dial failure, such as no app handling ACTION_DIAL, is caught and shown as a toast
            // instead of ending the activity.
            try {
                context?.startActivity(intent)
            } catch (e: Exception) {
                UiUtils.showToast(context, "无法拨打电话")
            }
            true
        },true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The ?. calls skip any fragment that was never created, so results reach only the held
        // instances.
        afterSaleUserInfoFragment?.onActivityResult(requestCode, resultCode, data)
        afterSalePayFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int = R.layout.activity_after_sale_apply
}
