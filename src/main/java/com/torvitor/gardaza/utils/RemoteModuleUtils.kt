package com.torvitor.gardaza.utils

import android.content.Context
import android.content.Intent

import com.torvitor.base_common.utils.SpTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck.RemoteDetectionMainActivity
import com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck.RemoteDetectionRecordActivity
import com.torvitor.pinscomponentremoteprogram.section.main.RemoteProgramMainNewActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteModuleOrderDetailActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteProtocolActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemotectrlRecordListActivity
import com.torvitor.gardaza.component.device.DetectionMainActivity
import com.torvitor.gardaza.component.device.DetectionRecordActivity
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.component.person.remotectrl.RemotectrlOldRecordListActivity
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity
import com.torvitor.gardaza.component.remoteProgram.order.RemoteOldOrderDetailActivity
import com.torvitor.gardaza.component.remoteProgram.submit.RemoteProtocolFragment
import com.torvitor.utils.JsonTools

/**
 * Routes each remote feature to either the legacy in-app screen or the remote-program module
 * screen, chosen by RemoteKeyInfo.use_remote_module.
 */
class RemoteModuleUtils {
    companion object {

        fun toRemoteModule(context: Context){
            updateBindDeviceLog();

            // The flag is read on every call, so a change takes effect at the next navigation.
            if (!RemoteKeyInfo.use_remote_module){
                PinsLogger.logWarn( "当前使用的工程页面")
                context.startActivity(Intent(context, RemoteOldProgramMainNewActivity::class.java))
            }else{
                // RemoteContext is refilled before every module screen starts; the legacy branch
                // never touches it.
                initializeRemoteContext()
                context.startActivity(Intent(context, RemoteProgramMainNewActivity::class.java))
            }
        }

        fun toRemoteOrder(context: Context,id:Int){
            if (!RemoteKeyInfo.use_remote_module){
                RemoteOldOrderDetailActivity.startActivity(context,id)
            }else{
                initializeRemoteContext()
                RemoteModuleOrderDetailActivity.startActivity(context,id)
            }
        }

        fun toRemoteIpgCheck(context: Context){
            updateBindDeviceLog();

            if (!RemoteKeyInfo.use_remote_module){
                ComponentUtils.openActivity(context, DetectionMainActivity::class.java)
            } else {
                initializeRemoteContext()
                context.startActivity(Intent(context, RemoteDetectionMainActivity::class.java))
            }
        }

        fun toSCSServeRemote(context: Context){
            if (!RemoteKeyInfo.use_remote_module){
                ComponentUtils.openFragmentOnLogin(context, RemoteProtocolFragment::class.java)
            } else {
                initializeRemoteContext()
                context.startActivity(Intent(context, RemoteProtocolActivity::class.java))
            }
        }

        fun toRemoteSelfDiagnosisRecord(context: Context, deviceSerial:String?){
            if (!RemoteKeyInfo.use_remote_module){
                DetectionRecordActivity.startActivity(context,deviceSerial)
            } else {
                initializeRemoteContext()
                RemoteDetectionRecordActivity.startActivity(context,deviceSerial)
            }
        }

        fun toRemoteReport(context: Context){
            if (!RemoteKeyInfo.use_remote_module) {
                context.startActivity(Intent(context, RemotectrlOldRecordListActivity::class.java))
            } else {
                initializeRemoteContext()
                context.startActivity(Intent(context, RemotectrlRecordListActivity::class.java))
            }
        }


        /**
         * Copies the logged-in user into RemoteContext. App keys are set first, then the patient
         * detail.
         */
        private fun initializeRemoteContext(){
            val patient = UserUtils.getUserDetail();
            val token = SpTools.getString("KEY_AUTHORIZATION");
            // Empty strings fall through as well as null: patient_tel, then user_telephone, then
            // login_telephone as the last resort.
            val telephone:String = patient.patient_tel?.takeIf { it.isNotEmpty() } ?: patient.user_telephone?.takeIf { it.isNotEmpty() } ?: patient.login_telephone
            // Only null falls through here, so an empty patient_id is kept rather than replaced by
            // user_id.
            val uid:String = patient.patient_id ?: patient.user_id;
            // With both names null the module gets an empty name.
            val patientName:String = patient.patient_name ?: patient.user_name ?: "";
            val register_id:Int = patient.user_real_id;

            val patient1 = RemotePatientDetail(
                patient_id = uid,
                patient_name = patientName,
                user_real_id = register_id,
                token = token,
                patient_tel = telephone
            );
            RemoteContext.share.setAppKey(RemoteKeyInfo.agora_app_id,
                RemoteKeyInfo.access_key_id,RemoteKeyInfo.access_key_secret,RemoteKeyInfo.remote_product_info)
            // The same token goes in twice, inside the patient detail and as a separate argument,
            // together with the request headers from getHeader().
            RemoteContext.share.setRemotePatientDetail(patient1,token,getHeader())
        }

        /**
         * Logs the stored programmer name and MAC beside the new BLE component's bound device. It
         * writes only when both stored values are non-empty and changes no state.
         */
        fun updateBindDeviceLog(){
            val deviceName = SpTools.getString("KEY_PROGRAMER_NAME") ?: ""
            val deviceId = SpTools.getString("KEY_PROGRAMER_MAC") ?: ""
            val bleDevice = PinsBLE.shared.bindDevice?.takeIf { it != null }

            if (deviceName.length > 0 && deviceId.length > 0){
                PinsLogger.logWarn("绑定设备兼容，旧蓝牙组件：deviceName:$deviceName,device_id:$deviceId,\n 新蓝牙组件:${JsonTools.toString(bleDevice)}")
            }
        }
    }
}
