/*
 * Shows the user's earlier parameter records, lets one be picked, and after confirmation asks the
 * server for a recovery instruction built from that record before handing the result to a
 * ResetParamPopupWindow. Control runs from build into initData, which loads the list; the item
 * click handler then fills teleResult and teleResultTime; the active button confirms and calls
 * getParamRecovery, whose success path reaches resetParam. resetParam waits for the CommandService
 * started in build before opening the popup. paramPopupWindow is shared with setBack, which
 * ignores back presses while that popup reports isGoingON.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData
import com.torvitor.gardaza.component.remoteProgram.business.TeleproListBean
import com.torvitor.gardaza.component.remoteUpdate.ItemInsBody
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.ResetParamPopupWindow
import com.torvitor.utils.JsonTools

class RestoreOldParametersSelectActivity : BaseActivity() {
    /**
     * tele_result of the selected record, sent as ArgsString; it is null before any pick and empty
     * after a deselect, and either state makes the active button stop with a toast.
     */
    var teleResult: String? = null
    var teleResultTime: String? = null //处方时间
    var mRecordId: Int = 0

    override fun build() {
        title = "恢复参数"
        // initData only starts an asynchronous request, so the list appears later, when its
        // callback runs.
        initData()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        leftBtn.setOnClickListener {
            setBack()
        }
        // No request is sent unless a record is selected and the confirmation dialog's OK handler
        // runs; cancelling leaves everything unchanged.
        findViewById<TextView>(R.id.active).setOnClickListener { v: View? ->

            if (teleResult.isNullOrEmpty()) {
             toast(this,"请选中需要恢复的参数")
                return@setOnClickListener
            }

            postLog("选择的脉冲发生器信息："+teleResult)

            val dialog = AlertDialog.showDialog(this, "确认恢复到" + teleResultTime + "的参数吗", {

                getParamRecovery()
                true

            }, true)
            dialog.setOkLabel("确认")
            dialog.setCancelBtnLabel("取消")
        }

        // Starting CommandService here gives it time to come up before resetParam, which still
        // polls until the instance and its bluetoothService exist.
        ComponentUtils.startService(context, CommandService::class.java)

    }

    /**
     * Both the title-bar back button and system back come here; while a popup exists and isGoingON
     * is true the press is dropped, otherwise the activity finishes.
     */
    fun setBack() {
        if (paramPopupWindow != null && paramPopupWindow!!.isGoingON) {

        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        setBack()
    }

    fun postLog(string: String) {
        ResetParamPopupWindow.postLog(string)
    }


    /**
     * Sends the selected teleResult with empty ExtendArgs and ProtocolType 2, using the production
     * or test endpoint according to RemoteSettingUtils' environment.
     */
    private fun getParamRecovery() {
        val map = ParamMap()
                .addParam("ArgsString", teleResult)
                .addParam("ExtendArgs", "")
                .addParam("ProtocolType", 2)
        //恢复
        val api = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
            apiService.ParamRecovery(map)
        } else {
            apiService.ParamRecoveryTest(map)
        }
        postLog("请求ParamRecovery获取恢复参赛指令入参："+map)
        Ant.flyForWholeResponse(api, object : Callback<ParamRecoverData>() {
            override fun onSuccess(data: ParamRecoverData?) {
                postLog("请求ParamRecovery获取恢复参赛指令回参："+data)
                // Two checks guard the popup: a null or empty instruction_body string, then an
                // empty parsed list; either one shows a toast and logs, and only data passing both
                // reaches resetParam.
                if (data?.instruction_body.isNullOrEmpty()) {
                    showToast("恢复参数指令为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参："+"恢复参数指令为空")
                    return
                } else {
                    // The parsed ItemInsBody list is used only to test for emptiness; resetParam
                    // receives the whole ParamRecoverData.
                    if (JsonTools.fromJson(data?.instruction_body, object : TypeToken<List<ItemInsBody>>() {})?.isEmpty()!!) {
                        showToast("恢复参数指令列表为空")
                        postLog("请求ParamRecovery获取恢复参赛指令回参："+"恢复参数指令列表为空")
                    } else {
                        resetParam(data)
                    }
                }
            }

        })
    }

    /**
     * Checks again every 200 ms, without blocking the calling thread, until CommandService and
     * its bluetoothService both exist. There is no upper bound on how long it waits.
     */
    private fun resetParam(data: ParamRecoverData?) {
        // 等待指令服务及其蓝牙服务就绪
        if ( CommandService.instance == null || CommandService.instance.bluetoothService==null){
            // The retry is posted on the UI thread's view queue and captures the same data, so it
            // runs again unchanged.
            window.decorView.postDelayed({ resetParam(data) }, 200)
            return
        }
        val inflator = LayoutInflater.from(this)
        // A fresh, unattached inflate of the activity layout supplies the view handed to
        // showAtLocation.
        val view = inflator.inflate(R.layout.activity_restore_parameters_select, null)
        // The popup is stored in the field setBack reads; with null data no popup is created and
        // setBack allows leaving.
        paramPopupWindow = data?.let {  ResetParamPopupWindow(context, it, userId) }
        paramPopupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * true shows the list and description and hides the empty view; false does the reverse.
     */
    private fun showList(isShow: Boolean) {
        UiUtils.show(findViewById<LinearLayout>(R.id.ll_content), isShow)
        UiUtils.show( findViewById<TextView>(R.id.ll_des), isShow)
        UiUtils.show(findViewById<LinearLayout>(R.id.ll_empty), !isShow)
        UiUtils.show(findViewById<TextView>(R.id.ll_des), isShow)
    }

    /**
     * Loads records for the current user's user_real_id; an empty list, an app error and a network
     * error all switch to the empty view, and the error paths still return the superclass result.
     */
    private fun initData() {
        val map = ParamMap()
        map.addParam("user_real_id", UserUtils.getUserDetail().user_real_id)
        ant.run(apiService.getTeleproList(map), object : Callback<MutableList<TeleproListBean>>() {
            override fun onSuccess(data: MutableList<TeleproListBean>) {
                if (data.isNotEmpty()) {
                    showList(true)
                    val scheduleAdapter = ScheduleAdapter()
                    findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
                    findViewById<RecyclerView>(R.id.rv_list).adapter = scheduleAdapter
                    scheduleAdapter.setList(data)
                    scheduleAdapter.addChildClickViewIds(R.id.cl_item)
                    // Single-choice toggle: with A, B, C and A selected, tapping C clears A,
                    // selects C and sets teleResult to C's tele_result; tapping C again leaves
                    // nothing selected and teleResult empty.
                    scheduleAdapter.setOnItemChildClickListener { adapter, view, position ->
                        for (i in adapter.data.indices) {
                            val doctorBean = adapter.data[i] as TeleproListBean
                            if (i != position) {
                                doctorBean.select = false
                            } else {
                                if (doctorBean.select) {
                                    doctorBean.select = false
                                    teleResult = ""
                                } else {
                                    doctorBean.select = true
                                    teleResult = doctorBean.tele_result
                                    teleResultTime = DateFormatUtils.STANDED_DF.format(doctorBean.createdate)
                                }
                            }
                            scheduleAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    showList(false)
                }
            }

            override fun onAppError(response: HttpResponse<MutableList<TeleproListBean>>?): Boolean {
                showList(false)
                return super.onAppError(response)
            }

            override fun onError(throwable: Throwable?): Boolean {
                showList(false)
                return super.onError(throwable)
            }
        })
    }

    /**
     * Selection lives in each bean's select flag, so the row icon only changes after the click
     * handler notifies the adapter.
     */
    class ScheduleAdapter : BaseQuickAdapter<TeleproListBean, BaseViewHolder>(R.layout.item_restore_parameters) {
        override fun convert(holder: BaseViewHolder, item: TeleproListBean) {
            val adapterPosition = holder.adapterPosition

            holder.getView<TextView>(R.id.tv_model_2).text = item.product_type
            holder.getView<TextView>(R.id.tv_serial_2).text = item.pp_sn
            holder.getView<TextView>(R.id.tv_time_2).text = DateFormatUtils.STANDED_DF.format(item.createdate)

            val iv = holder.getView<ImageView>(R.id.iv_select_item)
            if(item.select){
                iv.setImageResource(R.mipmap.ic_parameters_select)
            }else{
                iv.setImageResource(R.mipmap.ic_parameters_unselect)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_restore_parameters_select;
    }

    /**
     * Set by resetParam and read by setBack.
     */
    var paramPopupWindow: ResetParamPopupWindow? = null
}
