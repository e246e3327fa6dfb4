/*
 * Shows whether a patient controller is bound, opens the binding screen, and runs a device
 * diagnosis whose raw response is sent to a report parser. Each time the screen resumes, checkBind
 * reads the stored bound device and shows one of two panels. The start button uses those panels'
 * visibility, and the progress bar's, as its state. startCheck starts the diagnosis, and its
 * callback passes the response bytes to loadData. loadData sends them to the report service in a
 * background coroutine, and the callback then resets the controls on the main thread.
 */
package com.torvitor.compontent.telemetry

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.compontent.BindControllerFinalActivity
import com.torvitor.compontent.base.BasePinsBLEActivity
import com.torvitor.compontent.demo.TestActivity
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.R
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ipgDiagnosisStart
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PatientProgrammerService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLELogUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DetectionMainActivity : BasePinsBLEActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pins_blue_device_test
    }
    /**
     * Set by checkBind on every resume; null means no controller is bound.
     */
    var bindData: PinsBLEBindDevice? = null
    override fun build() {
        findViewById<Toolbar>(R.id.activity_base_toolbar).visibility = View.GONE

        // 绑定控制器
        this.findViewById<ConstraintLayout>(R.id.mNoBindCl).setOnClickListener {
            toBindView()
        }

        // 绑定控制器
        this.findViewById<ConstraintLayout>(R.id.mBindCl).setOnClickListener {
            toBindView()
        }

        // 点击开始检查按钮

        this.findViewById<TextView>(R.id.button_start).setOnClickListener {
            PinsLogger.logWarn("点击开始检查按钮")

            // mNoBindCl is visible only when checkBind found no bound device, so the check is
            // refused.
            if (this.findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility == View.VISIBLE) {
                Toast.makeText(context, "请选绑定患者控制器", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // A visible progress bar means a check is running, so a second tap offers to stop it
            // rather than start another.
            if (this.findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                val dialog = AlertDialog.showDialog(context, "正在检查，是否停止？")
                dialog.setOnOkListener {
                    stopDetection()
                    true
                }
                dialog.showCancelButton(true)
                return@setOnClickListener
            }

            // The bar is shown before startCheck runs, so a tap during the check reaches the stop
            // dialog above.
            this.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.button_start).text = "正在检查"
            startCheck()

        }

        this.findViewById<TextView>(R.id.toTest).setOnClickListener {
            startActivity(Intent(this, TestActivity::class.java))

        }

    }

    private fun startCheck(){
        // Logs the start under the ipg_check business type with an empty parameter map.
        PinsBLELogUtils.share.PinsBLELog("startCheck", "开始检查", LinkedHashMap<String, Any>() , AppBusinessType.ipg_check)
         PinsBLE.shared.ipgDiagnosisStart{
             // On failure, a present error is logged with the result info and error code.
             // Otherwise the network state is checked, and if it is connected the cause is logged
             // as unknown. These branches only log and do not stop the flow.
             if (!it.isSuccess){
                 if(it.error != null){
                     PinsLog.log("DiagnosisResult:" + JsonTools.toString(it.resultInfo) + "\n" + it.error?.errorCode)

                 } else if (!NetworkUtils.isNetworkConnected(context)){
                     PinsLog.log("网络未连接")
                 }else {

                    PinsLog.log("未知错误")
                 }
             }
            // The response goes on to loadData even after a failure; a missing result becomes one
            // empty array, arrayOf(ByteArray(0)).
            this.loadData(arrayOf(
                it.resultInfo?.response ?: ByteArray(0)
                )
            )
            // The check has ended: the screen is ready to start another one.
            runOnUiThread {
                this.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                this.findViewById<TextView>(R.id.button_start).text = "开始检测"
            }
        }
    }



    /**
     * Serializes the byte arrays to JSON and asks the parser service for a report in Chinese. Only
     * a failed result is logged, and exceptions are caught inside the coroutine.
     */
    private fun loadData(params: Array<ByteArray>){
        GlobalScope.launch{
            try {
                // Inside this initializer, params still refers to the byte-array argument; the new
                // map shadows it only after this declaration.
                val params: Map<String, String> = mapOf (
                    "rawdata" to JsonTools.toString(params),
                    "language" to "zh"
                )
                val teleResult = PinsBLE
                    .shared
                    .parserService
                    .parserServiceInsCenter
                    .getTeleReport(params)

                if (!teleResult.isSuccess) {
                    LogUtils.log("获取数据失败")
                }
            } catch (e: Exception) {

            }
        }

    }


    private fun stopDetection() {
        // Disconnect runs in a coroutine, so the bar below is hidden without waiting for it to
        // finish.
        GlobalScope.launch {
            PinsBLE.shared.disConnect()


        }
        this.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

    }

    /**
     * Rechecking on every resume refreshes the panels after returning from
     * BindControllerFinalActivity.
     */
    override fun onResume() {
        super.onResume()
        // 更新controllerView
        checkBind()
    }

    private fun toBindView () {
        startActivity(Intent(this, BindControllerFinalActivity::class.java))
    }

    /**
     * Makes exactly one of mBindCl and mNoBindCl visible, depending on whether a bound device is
     * stored.
     */
    private fun checkBind () {
        val serve = PatientProgrammerService()

        bindData = serve.getBindDevice()
        if (bindData == null) {
            this.findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.GONE
            this.findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.VISIBLE
        } else {
            this.findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.GONE
            this.findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.VISIBLE
            val bindControllerTip = this.findViewById<TextView>(R.id.mControllerTv)
            // The bound panel shows the device type as text and the deviceId as the address.
            bindControllerTip.text = bindData?.type.toString();

            val bindControllerAddr = this.findViewById<TextView>(R.id.mBlueAddress)
            bindControllerAddr.text = bindData?.deviceId

        }
    }
}
