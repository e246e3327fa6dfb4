/*
 * Shows the detail screen for one product, received as JSON in the "PLUS_DETAIL" extra, and sends
 * the user into collection, record, update, parameter-restore and monitor-upload flows. build
 * parses the product and wires the buttons once. onResume calls initData, which hides the optional
 * sections and then issues server queries whose callbacks show sections again. checkUpdate's
 * callback fills mIPGUpdateBean and teleResult, which the update and restore buttons later read,
 * so those actions only carry data once that response has arrived. Restoring runs from the mReset
 * confirm dialog through getParamRecovery to resetParam, which opens a popup that blocks the back
 * key while it shows.
 */
package com.torvitor.gardaza.component.remoteDataECG

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.CollectionRecordActivity
import com.torvitor.gardaza.component.g106RS.EegCheckActivity
import com.torvitor.gardaza.component.g106RS.MonitorDataReadCheckActivity
import com.torvitor.gardaza.component.g106RS.business.EegTypeData
import com.torvitor.gardaza.component.home.business.IPGEntrySettingBean
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateDetectionActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeCheckActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeLogPopWindow
import com.torvitor.gardaza.component.remoteChargeLog.ChargePrepare1Activity
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData
import com.torvitor.gardaza.component.remoteUpdate.ItemInsBody
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.ResetParamPopupWindow
import com.torvitor.utils.JsonTools

class PlusDetailActivity : BaseActivity() {
    /**
     * Parsed from the intent in build. It stays null if parsing throws, and then initData fills
     * nothing and toIpgUpdateActivity sends null serial and type extras.
     */
    var myProductBean: ProductDetailBean? = null
    /**
     * Set only by a successful checkUpdate. It is serialized into the update screen's intent and
     * handed to the restore popup, and is null before that response.
     */
    var mIPGUpdateBean: IPGUpdateBean? = null
    /**
     * Separately inflated copy of the layout, used only as the anchor view when showPop shows its
     * window.
     */
    var mContentView: View? = null
    /**
     * Kept so onBackPressed can tell whether the restore popup is on screen.
     */
    var paramPopupWindow: ResetParamPopupWindow? = null
    /**
     * Assigned only when checkUpdate reports is_restore. The reset button checks isInitialized
     * before use, and a value stays set across later resumes.
     */
    lateinit var teleResult: String

    override fun build() {
        hideToolbar()
        mContentView = LayoutInflater.from(context)
            .inflate(R.layout.activity_controller_detail, null)

        // A missing extra becomes an empty string, and any exception from fromJson is swallowed.
        val detailStr = intent?.getStringExtra("PLUS_DETAIL")?: ""
        try {
            myProductBean = JsonTools.fromJson(detailStr, ProductDetailBean::class.java)
        } catch (e: Exception) {
        }
        StatusBarUtil.setTransparentForImageView(context as Activity, null)
        findViewById<ImageView>(R.id.finishImg).setOnClickListener { finish() }
        // After the permission check passes, opens the explanation popup for type 1.
        findViewById<Button>(R.id.mStartBt).setOnClickListener {
            PermissionUtils().apply {
                setListener {
                    if (it) {
                        showPop(1)
                    }
                }
                checkPermission(this@PlusDetailActivity, LOCATION_STORAGE)
            }
        }
        findViewById<Button>(R.id.mRecordBt).setOnClickListener {
            ComponentUtils.openActivity(this, CollectionRecordActivity::class.java)
        }
        findViewById<Button>(R.id.mStartBt_check_record).setOnClickListener {
            // Passes the product number, which is null when the product failed to parse.
            RemoteModuleUtils.toRemoteSelfDiagnosisRecord(context,myProductBean?.num)
        }
        // This button and mStartBt_update_life_clock show the same warning dialog. They differ
        // only in the UPDATE_TYPE string passed on confirm.
        findViewById<Button>(R.id.mStartBt_update).setOnClickListener {
            val dialog = AlertDialog.showDialog(
                this,
                "脉冲发生器软件更新操作存在一定风险，请务必在康远工作人员的指导下进行！",
                {
                    toIpgUpdateActivity("ipgUpdateVersion")
                    true
                },
                true
            )
            dialog.setTitle("安全提示")
            dialog.setOkLabel("我知道了")
            dialog.setCancelBtnLabel("取消")
        }
        findViewById<Button>(R.id.mStartBt_update_life_clock).setOnClickListener {
            val dialog = AlertDialog.showDialog(
                this,
                "脉冲发生器软件更新操作存在一定风险，请务必在康远工作人员的指导下进行！",
                {
                    toIpgUpdateActivity("ipgUpdateLifeClock")
                    true
                },
                true
            )
            dialog.setTitle("安全提示")
            dialog.setOkLabel("我知道了")
            dialog.setCancelBtnLabel("取消")
        }
        findViewById<Button>(R.id.mReset).setOnClickListener {
            // teleResult exists only after checkUpdate saw is_restore, so without it there is
            // nothing to send to the server.
            if (!::teleResult.isInitialized) { // 如果teleResult为空
                showToast("暂无可恢复的参数")
                return@setOnClickListener
            }
            // Starts the command service before the confirm dialog appears. resetParam checks the
            // service again and starts it if needed.
            ComponentUtils.startService(
                context,
                CommandService::class.java
            )
            AlertDialog.showDialog(context, "确认恢复参数吗？", {
                // A restore needs a bound controller. Without a stored MAC, the user only gets a
                // toast.
                if (BluetoothUtils.getControllerMac() != null) {
                    getParamRecovery(teleResult)
                } else {
                    toast(this, "请先去绑定体外设备")
                }
                true
            }, true)
        }
        findViewById<Button>(R.id.mUploadIpgMonitor).setOnClickListener {
            // Ignores rapid repeat taps so the monitor screen opens once.
            if (UiUtils.isFastClick()) {
                return@setOnClickListener
            }
            PermissionUtils().apply {
                setListener {
                    if (it) {
                        startActivity(Intent(context, MonitorDataReadCheckActivity::class.java))
                    }
                }
                checkPermission(this@PlusDetailActivity, LOCATION_STORAGE)
            }
        }
        leftBtn.setOnClickListener { onBackPressed() }
    }

    /**
     * The argument becomes UPDATE_TYPE, for example "ipgUpdateLifeClock" from the life-clock
     * button. The update bean is sent as JSON and is null if checkUpdate has not yet succeeded.
     */
    private fun toIpgUpdateActivity(ipgUpdateVersion: String) {
        val intent = Intent(this, IPGUpdateDetectionActivity::class.java)
        intent.putExtra("serial_id", myProductBean?.num)
        intent.putExtra("DEVICE_MODE", myProductBean?.type)
        intent.putExtra("UPDATE_TYPE", ipgUpdateVersion)
        intent.putExtra("IPG_UPDATE_DATA", JsonTools.toString(mIPGUpdateBean))
        startActivity(intent)
    }

    /**
     * Sends the stored restore data to the server and opens the restore popup only when the reply
     * holds a non-empty instruction list.
     */
    private fun getParamRecovery(teleResult: String) {
        val paramMap = ParamMap()
            .addParam("ArgsString", teleResult)
            .addParam("ExtendArgs", "")
            .addParam("ProtocolType", 2)
        // The production environment uses ParamRecovery, and every other environment uses
        // ParamRecoveryTest with the same parameters.
        val observable =
            if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) apiService.ParamRecovery(
                paramMap
            ) else apiService.ParamRecoveryTest(paramMap)
        postLog("请求ParamRecovery获取恢复参赛指令入参：${paramMap}")
        // Only onSuccess is overridden, so failures get whatever default handling Callback gives.
        Ant.flyForWholeResponse(observable, object : Callback<ParamRecoverData>() {
            override fun onSuccess(data: ParamRecoverData?) {
                postLog("请求ParamRecovery获取恢复参赛指令回参：${data}")
                val instruction_body = data?.instruction_body
                // First check: a null or empty raw instruction string stops here with a toast and
                // a log entry.
                if (instruction_body == null || instruction_body.isEmpty()) {
                    showToast("恢复参数指令为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")
                    return
                }
                // The string is parsed as a JSON list of ItemInsBody only to check that it is
                // non-empty. resetParam receives the whole response, not this list.
                val instruction_body_list =
                    JsonTools.fromJson(
                        data?.instruction_body,
                        object : TypeToken<List<ItemInsBody?>?>() {}
                    )
                if (instruction_body_list?.isEmpty()!!) { // 恢复参数指令列表为空
                    showToast("恢复参数指令列表为空")
                    postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令列表为空")
                    return
                }
                resetParam(data)
            }
        })
    }

    private fun resetParam(data: ParamRecoverData?) {
        //开启服务
        if (CommandService.instance == null || CommandService.instance.bluetoothService == null) {
            ComponentUtils.startService(
                context,
                CommandService::class.java
            )
        }
        // Pauses the calling thread for 200 ms after the possible service start, before the popup
        // is built.
        SystemClock.sleep(200)
        // A fresh local layout that shadows the field. It serves only as the anchor for the
        // restore popup.
        val mContentView =
            LayoutInflater.from(this).inflate(
                R.layout.activity_restore_parameters_select,
                null
            )
        // data is non-null on the path from getParamRecovery, so the popup is created. userId
        // comes from the base activity.
        paramPopupWindow = data?.let {
            ResetParamPopupWindow(
                context,
                it, userId, mIPGUpdateBean
            )
        }
        paramPopupWindow?.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
    }

    /**
     * Routes log text through ResetParamPopupWindow's shared logger, so request and response logs
     * for a restore go to one place.
     */
    fun postLog(message: String) {
        ResetParamPopupWindow.postLog(message)
    }

    /**
     * type selects the flow: 1 and 2 are collection flows, and 3 is the monitor-data upload. Type
     * 3 gets the short upload text, and every other type gets the collection text with its battery
     * warning.
     */
    fun showPop(type: Int) {
        val s: String
        //3为远程上传监测数据情形
        if (type == 3) {
            s = "监测数据上传前，请仔细查看准备事项。"
        } else {
            s =
                "脑电采集会增加额外的电量消耗，请在医生的指导下进行必要的脑电采集，并在进行脑电采集前确保起搏器电池电量充足。\n" +
                        "数据采集前，请仔细查看准备事项"
        }
        val logPopWindow =
            ChargeLogPopWindow(context, "说明", s)
        logPopWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0)
        // Confirm writes all three flags so that exactly one is true for types 1–3, then opens
        // ChargePrepare1Activity. For example, type 2 stores EEG=true, ECG=false and
        // MONITOR=false. Any other type does nothing.
        logPopWindow.confirmListener = {
            if (type == 1) {
                SpTools.saveProp("KEY_IS_ECG_LOG", true)
                SpTools.saveProp("KEY_IS_EEG_DATA", false)
                SpTools.saveProp("KEY_IS_MONITOR_DATA", false)
                startActivity(Intent(context, ChargePrepare1Activity::class.java))
            } else if (type == 2) {
                SpTools.saveProp("KEY_IS_EEG_DATA", true)
                SpTools.saveProp("KEY_IS_ECG_LOG", false)
                SpTools.saveProp("KEY_IS_MONITOR_DATA", false)
                startActivity(Intent(context, ChargePrepare1Activity::class.java))
            } else if (type == 3) {
                SpTools.saveProp("KEY_IS_EEG_DATA", false)
                SpTools.saveProp("KEY_IS_ECG_LOG", false)
                SpTools.saveProp("KEY_IS_MONITOR_DATA", true)
                startActivity(Intent(context, ChargePrepare1Activity::class.java))
            }
        }
        // Cancel skips preparation and goes straight to a check screen. Types 1 and 2 set only the
        // ECG and EEG flags. Every other type opens the monitor read screen without writing flags.
        logPopWindow.canCelListener = {
            if (type == 1) {
                SpTools.saveProp("KEY_IS_ECG_LOG", true)
                SpTools.saveProp("KEY_IS_EEG_DATA", false)
                startActivity(Intent(context, ChargeCheckActivity::class.java))
            } else if (type == 2) {
                SpTools.saveProp("KEY_IS_EEG_DATA", true)
                SpTools.saveProp("KEY_IS_ECG_LOG", false)
                startActivity(Intent(context, EegCheckActivity::class.java))
            } else {
                startActivity(Intent(context, MonitorDataReadCheckActivity::class.java))
            }
        }
    }

    /**
     * Runs initData on every resume, so section visibility is rebuilt after returning from any
     * sub-screen.
     */
    override fun onResume() {
        initData()
        super.onResume()
    }

    fun initData() {
        myProductBean?.let { product ->
            ImageUtils.display(
                findViewById<ShapeableImageView>(R.id.mProductImg),
                product.imgUrl
            )
            findViewById<TextView>(R.id.mTypeTv).text = product.type
            findViewById<TextView>(R.id.mNameTv).text = product.name
            findViewById<TextView>(R.id.mNumTv).text = "产品编号：" + product.num
            // Hides the optional sections first, so only the type checks and server callbacks
            // below can make them visible.
            resetView()
            // Only product type "G114R" shows mDataCl.
            if (product.type == "G114R") {
                UiUtils.show(findViewById<ConstraintLayout>(R.id.mDataCl))
            } else {
                UiUtils.hide(findViewById<ConstraintLayout>(R.id.mDataCl))
            }
            // Only "G106RS" asks the server about EEG collection. Every other type keeps
            // mEegDataCl hidden.
            if (product.type == "G106RS") {
                checkEegCollect()
            } else {
                UiUtils.hide(findViewById<ConstraintLayout>(R.id.mEegDataCl))
            }
            // Both queries run for every product type. Their callbacks can arrive in any order
            // because each touches different sections.
            checkUpdate()
            checkIpgLogEntrySettings()
        }
    }

    /**
     * Shows mEegDataCl only when the patient has at least one EEG type. The start-button listener
     * is attached inside the callback, and each resume replaces it.
     */
    private fun checkEegCollect() {
        Ant.fly(
            context,
            pinsDevApiService.getEegTypeList(
                mapOf("patient_id" to userId)
            ),
            object : Callback<List<EegTypeData>>() {
                override fun onSuccess(data: List<EegTypeData>?) {
                    if (data == null || data.isEmpty()) {
                        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mEegDataCl))
                    } else {
                        UiUtils.show(findViewById<ConstraintLayout>(R.id.mEegDataCl))
                        findViewById<Button>(R.id.mEegStartBt).setOnClickListener {
                            PermissionUtils().apply {
                                setListener {
                                    if (it) {
                                        showPop(2)
                                    }
                                }
                                checkPermission(this@PlusDetailActivity, LOCATION_STORAGE)
                            }
                        }
                    }
                }
            }
        )
    }

    private fun checkUpdate() {
        val params = newParam()
        // The upgrade query is keyed by product number and type, either of which may be null.
        params.addParam("serial", myProductBean?.num)
        params.addParam("device_model", myProductBean?.type)
        Ant.fly(context, pinsDevApiService.getUpgradeInfo(params), object : Callback<IPGUpdateBean>(
        ) {
            override fun onSuccess(data: IPGUpdateBean?) {
                data?.let {
                    mIPGUpdateBean = data
                    // Only enable == 1 shows the version-update section. Any other value hides it.
                    if (data.enable == 1) {
                        //起搏器最新版本更新
                        UiUtils.show(findViewById<ConstraintLayout>(R.id.mUpdateCl))
                    } else {
                        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mUpdateCl))
                    }
                    // A restore is offered only when is_restore is set. The response's
                    // telepro_data becomes the payload the reset button sends.
                    if (data.is_restore) {
                        teleResult = data.telepro_data
                        UiUtils.show(findViewById<ConstraintLayout>(R.id.mResetCl))
                    } else {
                        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mResetCl))
                    }
                    // The life-clock section shows when either the need flag or the force flag
                    // equals 1.
                    if (data.need_longevity_update == 1 || data.force_longevity_update == 1) {
                        //起搏器寿命更新
                        UiUtils.show(findViewById<ConstraintLayout>(R.id.mUpdateLifeClockCl))
                    } else {
                        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mUpdateLifeClockCl))
                    }
                }
            }

            // Returns true on an application-level error, leaving the three sections hidden as
            // resetView left them.
            override fun onAppError(response: HttpResponse<IPGUpdateBean>?): Boolean {
                return true
            }
        })
    }


    /**
     * Shows mMonitorCl only if some entry has type 1 and status 101. For example,
     * [{1,100},{1,101}] shows it and [{2,101}] hides it. resetView does not touch this section, so
     * it keeps its earlier state until the reply.
     */
    private fun checkIpgLogEntrySettings() {
        val params = newParam()
        params.addParam("product_sn", myProductBean?.num)
        Ant.fly(
            context,
            pinsDevApiService.getIpgLogEntrySetting(params),
            object : Callback<List<IPGEntrySettingBean>>() {
                override fun onSuccess(data: List<IPGEntrySettingBean>?) {
                    if (data == null || data.isEmpty()) {
                        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mMonitorCl))
                    } else {
                        val itemList = data
                            .filter { item -> item.type == 1 && item.status == 101 }
                        if (itemList.firstOrNull() == null) {
                            UiUtils.hide(findViewById<ConstraintLayout>(R.id.mMonitorCl))
                        } else {
                            UiUtils.show(findViewById<ConstraintLayout>(R.id.mMonitorCl))
                        }
                    }
                }

                // Returns true on error and changes nothing, so mMonitorCl keeps whatever state it
                // had.
                override fun onAppError(response: HttpResponse<List<IPGEntrySettingBean>>?): Boolean {
                    return true
                }
            }
        )
    }

    /**
     * The history section always shows. The others start hidden and rely on product type or server
     * replies.
     */
    private fun resetView() {
        UiUtils.show(findViewById<ConstraintLayout>(R.id.mCheckHistoryCl))
        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mUpdateCl))
        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mDataCl))
        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mEegDataCl))
        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mResetCl))
        UiUtils.hide(findViewById<ConstraintLayout>(R.id.mUpdateLifeClockCl))
    }

    /**
     * Stores the new intent so later intent reads see it. myProductBean is parsed only in build.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun getLayoutId() = R.layout.activity_controller_detail

    /**
     * While the restore popup is showing, back presses are ignored. Otherwise the screen finishes.
     */
    override fun onBackPressed() {
        //如果恢复参数弹窗显示中，则禁用返回按钮
        if (paramPopupWindow != null && paramPopupWindow!!.isShowing) {
            return
        }
        finish()
    }
}
