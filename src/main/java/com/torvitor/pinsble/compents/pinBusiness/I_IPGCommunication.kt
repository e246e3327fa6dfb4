/*
 * Declares the stimulator command set as suspend functions that each return a PinsBLEResult, and
 * most of them also take a PatientProgrammerCommuType. Every method has a default body that
 * returns a failure carrying PinsBLEProgramError.notSupportStimulator. An implementing class
 * therefore overrides only the commands its device handles, and callers must check the failure
 * branch. Most commands return a key/value map. Telemetry period control and monitor clearing
 * return a PinsBLEOperatorResult, and records, logs and monitor reads return raw ByteArray lists.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import java.util.Date

/**
 * Nothing here is abstract, so an implementation compiles even with no overrides at all. A missing
 * override shows up only at run time, as the notSupportStimulator failure and not as an exception.
 */
interface I_IPGCommunication {

    //回声
    suspend fun echo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Builds a fresh PinsBLEResult and marks it failed without reading any argument. Every
        // default below follows this same pattern, differing only in the result type pair.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //握手
    suspend fun handshakeResult(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //获取异常事件
    suspend fun getExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //清空异常事件
    suspend fun clearExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //获取分组
    suspend fun getGroup(groupId: Int, responseLength: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // groupId and responseLength reach implementations unchanged. This default neither reads
        // them nor checks the requested length.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //分组程控
    suspend fun groupProgram(groupId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //设置基础参数
    suspend fun programPatientBasic(checkDeviceStatus: Boolean, params: PLSBasicParameterModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // checkDeviceStatus is only a flag handed to implementations. The default ignores it along
        // with params and communicationType.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //治疗参数设置
    suspend fun therapyParamSetting(params: PLSBasicParameterModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Takes the same PLSBasicParameterModel as programPatientBasic but has no status flag, and
        // its default is separate, so overriding one leaves the other failing.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //设置患者信息
    suspend fun patientInfoSet(params: PLSPatientInfoModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //获取体位
    suspend fun positionCheck(on: Boolean,communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测周期控制
    suspend fun telePeroidCtrl(communicationType: PatientProgrammerCommuType): PinsBLEResult<PinsBLEOperatorResult,PinsBLEError> {
        // Unlike most methods, the success type is PinsBLEOperatorResult, so the failure is built
        // with that type pair. An override must keep that type, not a map.
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //事件监测功率谱单次触发
    suspend fun eventMonitoringPowerSpectrumSingleTrigger(eventId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //特殊功能
    suspend fun specialFunction(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //MRI控制
    suspend fun mriCtrl(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //刺激开关 on
    suspend fun stimulationOnoff(on: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // There are two stimulationOnoff overloads, one taking Int and one taking Boolean, and
        // each has its own default. Overriding only one leaves the other returning the failure.
        // For example, stimulationOnoff(1, t) resolves here, while stimulationOnoff(true, t)
        // resolves to the Boolean version.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //刺激开关 on
    suspend fun stimulationOnoff(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // This is the Boolean overload. A caller passing true or false lands here even when only
        // the Int version is overridden, and it then gets the failure result.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //循环开关
    suspend fun loopOnoff(on: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // loopOnoff takes an Int flag while dayCycle takes a Boolean, so callers must pass the
        // type each signature declares.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //日常循环
    suspend fun dayCycle(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //类型设置
    suspend fun setSchthyType(schthyType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //其他数值设置
    suspend fun anotherSchthyValue(schLogType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //程控仪、IPG 切换蓝牙通信
    suspend fun ipgBlueSwitch(): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // This is the only method in the interface that takes no PatientProgrammerCommuType
        // argument.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //体位自适应
    suspend fun positionAdapt(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //波形开关
    suspend fun onOffWaveform(groupId: Int, on: Boolean, bType: String, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // bType is a free-form String with no validation in the default. Any checking of its value
        // belongs to an implementation.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //Schthy设置
    suspend fun programSchthy(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //切换家庭模块
    suspend fun switchFamilyModule(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // switchFamilyModule and modifyProgramStatus both take a PLSprogramOnOffModel, but each
        // has an independent default.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //充电位置(1)
    suspend fun chargePos(position: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // chargePos takes a bare Int position, and chargePosExt takes a PLSChargePodsExtModel. The
        // two defaults are independent of each other.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    //充电位置(2)
    suspend fun chargePosExt(params: PLSChargePodsExtModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //保存程序
    suspend fun programSave(groupId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //程序分组评估
    suspend fun programGroupEvaluation(groupId: Int, scoreValue: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //设置时钟
    suspend fun programClock(date: Date, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // The java.util.Date argument is not read by the default, so no time conversion happens
        // here.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //同步遥测信息
    suspend fun programTelemertyPlus(communicationType: PatientProgrammerCommuType,/*数据*/ teleResult: ByteArray? = null, proportionListener: IProportionListener? = null): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // teleResult and proportionListener default to null, so a caller may pass only
        // communicationType. With named arguments, the ByteArray can be given without a listener.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //更新设备状态信息
    suspend fun updateDeviceStatusInfo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //获取记录
    suspend fun getWordRecord(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null): PinsBLEResult<List<ByteArray>,PinsBLEError> {
        // Returns raw ByteArray entries rather than a parsed map. The failure uses the
        // List<ByteArray> type pair.
        return PinsBLEResult<List<ByteArray>,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //获取操作日志
    suspend fun getOparatingLogs(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null): PinsBLEResult<List<ByteArray>,PinsBLEError> {
        return PinsBLEResult<List<ByteArray>,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //IPG自检功能实现
    suspend fun ipgFunctionSelfDiagnosisImp(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null): PinsBLEResult<ByteArray,PinsBLEError> {
        // Unlike ipgSelfDiagnosis, this variant returns a single ByteArray and takes no
        // extendData.
        return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //IPG自检
    suspend fun ipgSelfDiagnosis(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null, extendData: Map<String,Any>? = null): PinsBLEResult<Map<String, Any?>?, PinsBLEError?> {
        // The declared result has nullable type arguments, while the default builds a result typed
        // with non-null Map and PinsBLEError. extendData is optional and null by default.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //修改程序状态
    suspend fun modifyProgramStatus(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测清空命令
    suspend fun monitorDataClear(communicationType: PatientProgrammerCommuType, telemetryResult: ByteArray): PinsBLEResult<PinsBLEOperatorResult,PinsBLEError> {
        // Here telemetryResult is a required non-null ByteArray, unlike programTelemertyPlus,
        // where the telemetry bytes are optional.
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测索引读取
    suspend fun monitorIndexRead(communicationType: PatientProgrammerCommuType, monitorDataType: List<PinsBLEMonitorDataType>): PinsBLEResult<List<ByteArray>,PinsBLEError> {
        // Takes a list of PinsBLEMonitorDataType. The default does not look at it, so an empty
        // list gets the same failure as a full one.
        return PinsBLEResult<List<ByteArray>,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测数据读取
    suspend fun monitorDataRead(communicationType: PatientProgrammerCommuType, indexReadResult: MutableList<ByteArray>, readDataListener: MonitorDataReadListener): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // indexReadResult is typed MutableList, so a List<ByteArray> from monitorIndexRead must be
        // turned into a mutable list before it is passed in. The MonitorDataReadListener is
        // required.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测数据读取实现
    suspend fun monitorDataReadImp(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null, telemetryResult: ByteArray, monitorDataIndexResult: MutableList<ByteArray>, readDataListener: MonitorDataReadListener): PinsBLEResult<List<ByteArray>,PinsBLEError> {
        // The optional proportionListener sits before required parameters. A caller that omits it
        // must therefore name telemetryResult, monitorDataIndexResult and readDataListener.
        return PinsBLEResult<List<ByteArray>,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    //遥测数据索引读取实现
    suspend fun monitorDataIndexReadImp(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener? = null, telemetryResult: ByteArray): PinsBLEResult<List<ByteArray>,PinsBLEError> {
        // Like monitorDataReadImp, skipping proportionListener requires passing telemetryResult by
        // name.
        return PinsBLEResult<List<ByteArray>,PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}
