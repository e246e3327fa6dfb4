/*
 * Lets the user pick one earlier telemetry record for the current patient and restore the device
 * parameters from it. build() loads the list with initData(), keyed by the user_real_id from
 * RemoteContext. The list click handler stores the chosen record in teleResult and teleResultTime.
 * The confirm button then calls getParamRecovery(), and a non-empty instruction from the server
 * opens RemoteGardaZaResetParamPopupWindow. Back navigation is ignored while that popup reports
 * isGoingON.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgRestoreParameters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.TeleproListBean
import com.torvitor.pinscomponentremoteprogram.utils.isTest

class RemoteGardaZaRestoreParametersSelectActivity : BaseNewActivity() {

    /**
     * Holds the tele_result of the selected row. It is null before any selection and an empty
     * string after deselecting, and the confirm button treats both as "nothing selected".
     */
    var teleResult: String? = null
    /**
     * Created only after the server returns a non-empty instruction list. Its isGoingON flag
     * decides whether back navigation may close the screen.
     */
    var paramPopupWindow: RemoteGardaZaResetParamPopupWindow? = null
    var mRecordId = 0
    /**
     * Read once when the activity is constructed. Its user_real_id is the only parameter of the
     * list request.
     */
    val patientDetail: RemotePatientDetail = RemoteContext.share.remotePatientDetail
    /**
     * Formatted creation date of the selected record, inserted into the confirmation dialog text.
     * An empty string is used when it is null.
     */
    var teleResultTime: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_restore_parameters_select
    }

    override fun build() {
        setTitleTv(getString(R.string.label_revert_parameters))
        initData()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitleBack {
            setBack()
        }
        // The confirm flow needs a selection first. It logs the chosen record, and only the
        // dialog's OK callback starts the recovery request.
        findViewById<TextView>(R.id.active).setOnClickListener {
            if (teleResult.isNullOrEmpty()) {
                showToast("请选中需要恢复的参数")
                return@setOnClickListener
            }
            postLog("选择的脉冲发生器信息：$teleResult")
            AlertDialog.showDialog(this, getString(
                R.string.confirm_reset_param,
                teleResultTime ?: ""
            ), {
                getParamRecovery()
                true
            }, true).apply {
                setOkLabel("确认")
                setCancelBtnLabel("取消")
            }

        }

    }

    /**
     * Both the title back arrow and the system back key route here, so both are blocked the same
     * way while the popup is working.
     */
    private fun setBack() {
        if (paramPopupWindow?.isGoingON == true) {
            return;
        }
        finish()
    }

    override fun onBackPressed() {
        setBack()
    }

    /**
     * Forwards to the popup's static postLog, so this screen and the popup log through the same
     * function.
     */
    fun postLog(string: String) {
        RemoteGardaZaResetParamPopupWindow.postLog(string)
    }


    /**
     * Sends the selected tele_result as ArgsString, an empty ExtendArgs and ProtocolType 2.
     * isTest() chooses between the test and normal endpoints. Only the success path is overridden
     * here, and a non-empty instruction_body hands the whole response to resetParam().
     */
    private fun getParamRecovery() {
        val map =
            ParamMap().addParam("ArgsString", teleResult).addParam("ExtendArgs", "")
                .addParam("ProtocolType", 2)
        val observable =
            if (!isTest()) pinsDevApiService.ParamRecovery(map) else pinsDevApiService.ParamRecoveryTest(
                map
            )
        postLog("请求ParamRecovery获取恢复参赛指令入参：$map")
        Ant.flyForWholeResponse(observable, object :
            Callback<ParamRecoverData>() {
            override fun onSuccess(data: ParamRecoverData?) {
                postLog("请求ParamRecovery获取恢复参赛指令回参：$data")
                val instruction = data?.instruction_body
                if (instruction.isNullOrEmpty()) {
                    showToast("恢复参数指令为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")

                    return
                }
                val arrayList = data?.instruction_body
                if (arrayList.isNullOrEmpty()) {
                    showToast("恢复参数指令列表为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令列表为空")

                    return
                }
                resetParam(data)
            }
        })
    }

    /**
     * The inflated layout serves only as the anchor for showAtLocation, which centres the popup
     * with zero offsets. If data is null, paramPopupWindow becomes null and nothing is shown.
     */
    private fun resetParam(data: ParamRecoverData?) {
        val constView: View =
            LayoutInflater.from(this).inflate(R.layout.activity_restore_parameters_select, null)
        paramPopupWindow = data?.let {
            RemoteGardaZaResetParamPopupWindow(context,
                it
            )
        }
        paramPopupWindow?.showAtLocation(constView, Gravity.CENTER, 0, 0)
    }



    /**
     * With true, the content and description sections are shown and the empty view is hidden. With
     * false, it is the reverse.
     */
    private fun showList(isShow: Boolean) {
        show(findViewById(R.id.ll_content), isShow)
        show(findViewById(R.id.ll_des), isShow)
        show(findViewById(R.id.ll_empty), !isShow)
        show(findViewById(R.id.ll_des), isShow)

    }


    fun show(view: View, show: Boolean) {
        if (show) {
            view.setVisibility(View.VISIBLE)
        } else {
            view.setVisibility(View.GONE)
        }
    }

    /**
     * An empty result, a network error and an app error all end in the empty state. The two error
     * callbacks still delegate to the base handler and return its result. Child clicks are
     * registered on cl_item, so the listener below fires for taps on that view.
     */
    private fun initData() {
        val map = ParamMap()
        map.addParam("user_real_id", patientDetail.user_real_id)
        Ant.fly(apiService.getTeleproList(map), object : Callback<List<TeleproListBean>>() {
            override fun onSuccess(data: List<TeleproListBean>) {
                if (!data.isEmpty()) {
                    showList(true)
                    val adapter = ScheduleAdapter()
                    findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
                    findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
                    adapter.setList(data)
                    adapter.addChildClickViewIds(R.id.cl_item)
                    // Single selection: tapping the selected item again clears the choice
                    adapter.setOnItemChildClickListener { adapter, view, position ->
                        for (index in 0 until adapter?.data?.size!!) {
                            // The loop walks every row. For example, with rows 0 to 2 and row 0
                            // selected, tapping row 2 clears row 0, selects row 2 and stores its
                            // tele_result and date. Tapping row 2 again clears it and sets
                            // teleResult to "", so confirm then shows the toast.
                            val bean = adapter.data[index] as TeleproListBean
                            if (index != position) {
                                bean.select = false
                            } else {
                                if (bean.select) {
                                    bean.select = false
                                    teleResult = ""

                                } else {
                                    bean.select = true
                                    teleResult = bean.tele_result
                                    teleResultTime = DateFormatUtils.STANDED_DF.format(bean.createdate)
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    showList(false)
                }
            }

            override fun onError(throwable: Throwable): Boolean {
                showList(false)
                return super.onError(throwable)
            }

            override fun onAppError(response: HttpResponse<List<TeleproListBean>>): Boolean {
                showList(false)
                return super.onAppError(response)
            }
        })
    }





    /**
     * Binds each record's product type, serial number, formatted creation date and selection icon.
     * Because the icon is drawn from item.select, the notifyDataSetChanged call in the click
     * handler redraws the checkmarks to match the state the loop just set.
     */
    class ScheduleAdapter :
        BaseQuickAdapter<TeleproListBean, BaseViewHolder>(R.layout.item_restore_parameters) {
        override fun convert(holder: BaseViewHolder, item: TeleproListBean) {
            val position = holder.adapterPosition

            holder.getView<TextView>(R.id.tv_model_2).text = item.product_type

            holder.getView<TextView>(R.id.tv_serial_2).text = item.pp_sn


            holder.getView<TextView>(R.id.tv_time_2).text =
                DateFormatUtils.STANDED_DF.format(item.createdate)

            val view = holder.getView<ImageView>(R.id.iv_select_item)
            if (item.select) {
                view.setImageResource(R.mipmap.ic_parameters_select)

            } else {
                view.setImageResource(R.mipmap.ic_parameters_unselect)

            }
        }
    }

}
