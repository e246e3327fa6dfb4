/*
 * Shows the current user's saved parameter records, lets the user select at most one, and restores
 * it after confirmation. initData loads the list and wires row taps that set teleResult and
 * teleResultTime. The confirm button reads teleResult, and getParamRecovery sends it to the
 * server. The reply's instruction_body must parse to a non-empty ItemInsBody list before
 * resetParam opens a ResetParamPopupWindow. resetParam waits for CommandService to be ready, and
 * back navigation is blocked while the popup reports work in progress.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.text.TextUtils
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
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_common.utils.DateFormatUtils.STANDED_DF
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
import com.torvitor.gardaza.support.http.remoteSetting.Environment
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.ResetParamPopupWindow
import com.torvitor.utils.JsonTools

class RestoreParametersSelectActivity : BaseActivity() {
    var mRecordId = 0
    /**
     * The tele_result of the selected row. It is null before any tap and "" after the selected row
     * is tapped again; the confirm button treats both as no selection.
     */
    var teleResult: String? = null
    /**
     * The formatted createdate of the selected row, used only in the confirm dialog text. A
     * deselect leaves it unchanged, but the confirm path is then stopped by the empty teleResult.
     */
    var teleResultTime: String? = null
    /**
     * Assigned by resetParam and read by setBack to decide whether leaving is allowed.
     */
    var paramPopupWindow: ResetParamPopupWindow? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_restore_parameters_select
    }

    /**
     * Starts the list request, keeps the screen on and hooks the back and confirm buttons. It also
     * starts CommandService, whose instance and bluetoothService resetParam later waits for.
     */
    override fun build() {
        setTitle("恢复参数")
        //获取数据
        initData()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        leftBtn.setOnClickListener { v: View? -> setBack() }

        findViewById<TextView>(R.id.active).setOnClickListener { v: View? ->
            if (TextUtils.isEmpty(teleResult)) {
                toast(this, "请选中需要恢复的参数")
                return@setOnClickListener
            }
            postLog("选择的脉冲发生器信息：$teleResult")
            // getParamRecovery runs only from the dialog's OK action, so cancelling sends nothing.
            val pushDialog = AlertDialog.showDialog(
                this,
                "确认恢复到${teleResultTime}的参数吗",
                {
                    getParamRecovery()
                    true
                },
                true
            )
            pushDialog.setOkLabel("确认")
            pushDialog.setCancelBtnLabel("取消")
        }
        ComponentUtils.startService(context, CommandService::class.java)
    }

    fun setBack() {
        // When the popup exists and isGoingON is true, both the toolbar back button and the system
        // back key do nothing. Otherwise the activity finishes.
        if (paramPopupWindow != null && paramPopupWindow!!.isGoingON!!) {
            return
        }
        finish()

    }

    /**
     * Sends the system back key through setBack, so the popup-in-progress guard also applies here.
     */
    override fun onBackPressed() {
        setBack()
    }

    /**
     * Forwards to ResetParamPopupWindow's static logger, so events from this screen go to the same
     * log as the popup's.
     */
    fun postLog(string: String) {
        ResetParamPopupWindow.postLog(string)
    }

    /**
     * 获取恢复参数指令
     */
    private fun getParamRecovery() {
        // ArgsString carries the selected record's tele_result, ExtendArgs is sent empty and
        // ProtocolType is fixed at 2.
        val paramMap = ParamMap()
        paramMap.addParam("ArgsString", teleResult)
            .addParam("ExtendArgs", "")
            .addParam("ProtocolType", 2)
        // The same request goes to the production endpoint or the test endpoint, depending on the
        // configured environment.
        val single =
            if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                apiService.ParamRecovery(paramMap)
            } else {
                apiService.ParamRecoveryTest(paramMap)
            }
        postLog("请求ParamRecovery获取恢复参赛指令入参：$paramMap")
        Ant.flyForWholeResponse(single, object : Callback<ParamRecoverData>() {
            override fun onSuccess(data: ParamRecoverData?) {
                postLog("请求ParamRecovery获取恢复参赛指令回参：$data")
                // The safe call catches both a null reply and a null or empty instruction_body, so
                // data!! below cannot fail on null.
                if (data?.instruction_body.isNullOrEmpty()) {
                    showToast("恢复参数指令为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")
                    return
                }
                // The parsed list is only a check here; resetParam receives the whole data object,
                // not this list.
                var itemInsBodies =
                    JsonTools.fromJson(data!!.instruction_body, object :
                        TypeToken<List<ItemInsBody>>() {
                    })
                if (itemInsBodies == null || itemInsBodies.isEmpty()) {
                    showToast("恢复参数指令列表为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令列表为空")
                    return
                }
                //弹出恢复参数窗口
                resetParam(data)
            }
        })
    }

    private fun resetParam(data: ParamRecoverData?) {
        // Retries every 200 ms, with no upper limit, until CommandService has an instance and a
        // bluetoothService. The retry is posted, so the calling thread is not held meanwhile.
        if (CommandService.instance == null || CommandService.instance.bluetoothService == null) {
            window.decorView.postDelayed({ resetParam(data) }, 200)
            return
        }
        // A fresh inflation of this activity's layout serves as the view passed to showAtLocation.
        // With Gravity.CENTER and zero offsets, the popup is centred.
        val param = LayoutInflater.from(this)
            .inflate(R.layout.activity_restore_parameters_select, null)
        // Null data shows no popup and sets the field to null, which lets setBack finish the
        // activity again.
        paramPopupWindow = if (data == null) null else
            ResetParamPopupWindow(context, data, userId)
        if (paramPopupWindow != null) {
            paramPopupWindow!!.showAtLocation(param, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Shows either the list with its description (true) or the empty-state view (false), never
     * both.
     */
    private fun showList(isShow: Boolean) {
        UiUtils.show(findViewById<LinearLayout>(R.id.ll_content), isShow)
        UiUtils.show(findViewById<TextView>(R.id.ll_des), isShow)
        UiUtils.show(findViewById<LinearLayout>(R.id.ll_empty), !isShow)
        UiUtils.show(findViewById<TextView>(R.id.ll_des), isShow)
    }

    /**
     * Requests the records for the logged-in user's user_real_id. An empty list, an app error and
     * a transport error all lead to the empty state.
     */
    private fun initData() {
        val data = ParamMap()
        data.addParam("user_real_id", UserUtils.getUserDetail().user_real_id)
        ant.run(apiService.getTeleproList(data), object : Callback<List<TeleproListBean>>() {
            override fun onSuccess(data: List<TeleproListBean>) {
                if (data.isEmpty()) {
                    showList(false)
                } else {
                    showList(true)
                    val scheduleAdapter = ScheduleAdapter()
                    findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(
                        LinearLayoutManager(
                            context
                        )
                    )
                    findViewById<RecyclerView>(R.id.rv_list).setAdapter(scheduleAdapter)
                    scheduleAdapter.setList(data)
                    scheduleAdapter.addChildClickViewIds(R.id.cl_item)
                    // Keeps at most one row selected. Example with rows 0–2 and row 0 selected:
                    // tapping row 2 clears row 0, selects row 2 and sets teleResult to row 2's
                    // tele_result. Tapping row 2 again clears it and sets teleResult to "". Other
                    // rows are always cleared.
                    scheduleAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
                        for (i in adapter.data.indices) {
                            val teleproListBean: TeleproListBean =
                                adapter.data[i] as TeleproListBean
                            if (i != position) {
                                teleproListBean.select = false
                            } else {
                                if (teleproListBean.select) {
                                    teleproListBean.select = false
                                    teleResult = ""
                                } else {
                                    teleproListBean.select = true
                                    teleResult = teleproListBean.tele_result
                                    teleResultTime =
                                        STANDED_DF.format(teleproListBean.createdate)
                                }
                            }
                            scheduleAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }

            // Shows the empty state first, then returns whatever the base handler returns.
            override fun onAppError(response: HttpResponse<List<TeleproListBean>>?): Boolean {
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
     * Binds product type, serial number, formatted time and the select icon for each row.
     * Selection lives in the bean's select flag, so a data-set refresh redraws every icon from the
     * current flags.
     */
    class ScheduleAdapter :
        BaseQuickAdapter<TeleproListBean, BaseViewHolder>(R.layout.item_restore_parameters) {
        protected override fun convert(holder: BaseViewHolder, item: TeleproListBean) {
            val adapterPosition = holder.adapterPosition
            holder.getView<TextView>(R.id.tv_model_2).text = item.product_type
            holder.getView<TextView>(R.id.tv_serial_2).text = item.pp_sn
            holder.getView<TextView>(R.id.tv_time_2).text = STANDED_DF.format(item.createdate)
            val ivSelect: ImageView = holder.getView(R.id.iv_select_item)
            // The icon must be set in both branches because recycled views keep the image from
            // their previous row.
            if (item.select) {
                ivSelect.setImageResource(R.mipmap.ic_parameters_select)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_parameters_unselect)
            }
        }
    }
}
