/*
 * Builds the request maps that pair a command type with its serialized arguments and a serialized
 * data tree, one method per instruction kind, and wraps each map or a parameter error in a
 * PinsBLEResult. Most methods follow the same path. They reject a handshake list shorter than
 * handshakeResultMinCount, and some then write the new value into one "origin" entry of the data
 * tree. They then build an arguments map and pass the command type, model, serialized data tree,
 * serialized arguments, protocol type and SN to reformTelectrlInstructionMap. The class keeps no
 * state of its own beyond the fixed threshold. Some methods read shared singletons
 * (PinsBLE.shared.ipgInfo, PinsBLEParseUnit.share). Some change nested maps inside the caller's
 * parserServiceTeleproData in place, while others copy the maps before editing them.
 */
package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionChargePodsExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionGroupProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionMonitorDataParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionMonitorIndexParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionParamsBaseModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramOnOffParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramPatientParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramSaveParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionSingleProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionTeleExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInstructionMap
import com.torvitor.pinsble.compents.pinBusiness.S505.PinsBLEParseUnit
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.KeyPathUtils
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Apart from the one constant threshold, every method here works only on its params argument and
 * on the singletons it names, so calls do not depend on each other through this object. Every
 * failure returned here is PinsBLEProgramError.paramCommandError, except in
 * programDayCycleParamsReformer.
 */
internal class G108RParserInstructionParamsReformer: I_ParserServiceInstructionParamsReformer{
    //定义参数数组长度最小值
    private val handshakeResultMinCount = 15
    /**
     * 获取遥测服务指令-解析服务入参拼接
     * @param params ParserServiceInstructionParamsBaseModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError> 项目返回类型
     */
    override suspend fun telemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // The comparison is strict: a handshake list with 14 entries is rejected, while one
            // with exactly 15 entries passes. Nothing in this method checks the content of the
            // entries.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // An empty metaData is rejected here as well, so extendArgs below always starts from
        // non-empty input.
        if(params.metaData.isEmpty()){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The raw handshake list is nested under the key "Handshake" and then serialized as
        // argsString. This is the only argument this instruction sends.
        val handshake = mapOf("Handshake" to params.handshakeResult)
        // metaData is serialized as it is. If JsonTools returns null, the "[]" fallback in the
        // call below is used instead, so extendArgs is never null.
        val metaData = JsonTools.toString(params.metaData)


        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PATIENT_TELEMETRY.instructionCmdType(),
            model = params.model,
            extendArgs = metaData?:"[]",
            argsString = JsonTools.toString(handshake)?:"",
            protocolType = 1,
            SN = params.sn)
        // protocolType is fixed at 1 here rather than taken from params, which is the same choice
        // ipgSelfTelemetryParamsReformer makes.
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     * 获取扫描后遥测指令-解析服务入参拼接
     * @param params ParserServiceInstructionTeleExtParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun telemetryPlusParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.telemetryResult.isEmpty()){
            // Only an empty telemetryResult is rejected. This method does not apply the handshake
            // length check that most other methods use, so a short handshake still reaches
            // argsString.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshake = mapOf("Handshake" to params.handshakeResult)
        // telemetryResult is a JSON string that is decoded into an array of byte arrays. Each
        // decoded array becomes one element of the extendArgs list built next.
        val bytesAry = JsonTools.fromJson(params.telemetryResult, Array<ByteArray>::class.java)
        // metaData always takes the first slot, and the decoded arrays follow in their original
        // order. For example, metaData plus two decoded arrays a and b gives the three-element
        // list [metaData, a, b].
        val ary = mutableListOf<Any>(params.metaData)
        ary.addAll(bytesAry)


        // The combined list is serialized once. A null result falls back to "[]" below, so the key
        // is always present even when serialization fails.
        val teleproData = JsonTools.toString(ary)

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.GET_PROGRAMS.instructionCmdType(),
            model = params.model,
            extendArgs = teleproData?:"[]",
            argsString = JsonTools.toString(handshake)?:"",
            protocolType = 1,
            SN = params.sn)
        // The result carries the GET_PROGRAMS command type. ipgSelfGetProgramsParamsReformer
        // returns exactly this result, because it delegates to this method.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取充电档位指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun chargePosParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The start and end of this method are logged at warning level, so the two log lines frame
        // the work done between them.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接开始")
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // A handshake shorter than the threshold ends the call before any nested map is
            // touched, so rejected input leaves the caller's data unchanged.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // processorID is the nested map stored under the charge_pos key. The cast does not copy
        // it, so any write to it changes the map that the caller's parserServiceTeleproData still
        // holds.
        var processorID :MutableMap<String, Any>? = null
        // If the key is missing, processorID stays null and the data is sent unchanged, with no
        // error. If the value exists but is not a map, the unchecked cast on the next line throws
        // instead.
        if (params.parserServiceTeleproData[PinsBLEIPGResReformerKey.charge_pos.rawValue] != null) {
            processorID = params.parserServiceTeleproData[PinsBLEIPGResReformerKey.charge_pos.rawValue] as MutableMap<String, Any>
        }
        if (processorID == null){
        }else{
            // The value is replaced only when an origin entry already exists. This method never
            // adds a new origin key.
            if (processorID[PinsBLEIPGResReformerKey.origin.rawValue] != null){
                // The range is inclusive: data 0 to 3 is written, while -1 or 4 leaves the old
                // origin in place. The call still succeeds either way, so the device receives the
                // previous value.
                if (params.data in 0..3){
                    processorID[PinsBLEIPGResReformerKey.origin.rawValue] = params.data
                }
            }
        }


        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0 // 固定0
        )

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "ChargePos",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(argsStringMap)?:"",
            protocolType = params.protocolType,
            SN = params.sn)

        // The log resolves a device type from the model number turned into text. The result only
        // appears in the log and does not affect the map that is returned.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")

        // The returned map uses the literal command type "ChargePos". extendArgs is the whole data
        // tree, including the origin that may have been written above.
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     * 获取扫描后充电档位指令-解析服务入参拼接
     * @param params ParserServiceInstructionChargePodsExtParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun chargePosExtParamsReformer(params: ParserServiceInstructionChargePodsExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // This method shares its log text with chargePosParamsReformer, so the log lines alone do
        // not show which of the two ran.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接开始")

        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Apart from the handshake length, nothing in params is checked. chargePods and data
            // are passed through without any range check.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //入参打包
        val instructionMap : Map<String,Any> = mapOf(
            PinsBLEIPGResReformerKey.cmdType.rawValue to  PinsBLEIPGInsType.CHARGE_POS_EXT.instructionCmdType(),
            PinsBLEIPGResReformerKey.model.rawValue to params.model,
            PinsBLEIPGResReformerKey.SN.rawValue to params.sn,
            PinsBLEIPGResReformerKey.handshake.rawValue to  JsonTools.toString(params.handshakeResult),
            PinsBLEIPGResReformerKey.argsString.rawValue to  "",
            PinsBLEIPGResReformerKey.extendArgs.rawValue to  "",
            PinsBLEIPGResReformerKey.protocolType.rawValue to  params.protocolType,
            PinsBLEIPGResReformerKey.charge_pos.rawValue to params.chargePods,
            PinsBLEIPGResReformerKey.op_type.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.op_data.rawValue to params.data,
            PinsBLEIPGResReformerKey.deviceCode.rawValue to  4,
            PinsBLEIPGResReformerKey.lang.rawValue to  "zh"
        )
        // Unlike most methods here, the instruction map is built directly instead of through
        // reformTelectrlInstructionMap. The handshake is sent as its own JSON string, argsString
        // and extendArgs are empty strings, and deviceCode and lang are fixed values.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")

        // The map also carries the charge_pos, op_type and op_data keys. The other methods in this
        // class put these values, if at all, inside the serialized argsString instead.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取Echo-控制器之间转发测试指令-解析服务入参拼接
     * @param params ParserServiceInstructionParamsBaseModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun echoParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The echo instruction follows the same direct-map layout as chargePosExtParamsReformer,
        // minus the three charge-specific keys.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "控制器转发测试指令-解析服务入参拼接开始")

        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // The threshold is the only check here. model, sn and protocolType are copied through
            // unchecked.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //入参打包
        val instructionMap : Map<String,Any> = mapOf(
            PinsBLEIPGResReformerKey.cmdType.rawValue to  PinsBLEIPGInsType.ECHO.instructionCmdType(),
            PinsBLEIPGResReformerKey.model.rawValue to params.model,
            PinsBLEIPGResReformerKey.SN.rawValue to params.sn,
            PinsBLEIPGResReformerKey.handshake.rawValue to  JsonTools.toString(params.handshakeResult),
            PinsBLEIPGResReformerKey.argsString.rawValue to  "",
            PinsBLEIPGResReformerKey.extendArgs.rawValue to  "",
            PinsBLEIPGResReformerKey.protocolType.rawValue to  params.protocolType,
            PinsBLEIPGResReformerKey.deviceCode.rawValue to  4,
            PinsBLEIPGResReformerKey.lang.rawValue to  "zh"
        )
        // The logged device type may be null when the model matches no known type, because this
        // method never tests it.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "控制器转发测试指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")

        // The result holds nine entries: cmdType, model, SN, handshake, argsString, extendArgs,
        // protocolType, deviceCode and lang.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取静态组的组程序指令-解析服务入参拼接
     * @param params ParserServiceInstructionGroupProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun groupProgramParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // After the length check, groupId, data and operatorType go into argsString as they
            // are. The data tree is serialized without any change.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "GroupID" to params.groupId,
            "Data" to params.data,
            "OperatorType" to params.operatorType
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PROM_GROUP.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The result uses the PROM_GROUP command type. A null serialization of the data tree
        // becomes an empty string rather than "[]".
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     *  获取调控指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun mriCtrlParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Nothing below runs for a short handshake, so the mri_mode entry in the caller's map
            // is left alone.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The new value is copied once so that the write below uses the same number that params
        // held on entry.
        val operatorDate = params.data
        // processorID is the nested mri_mode map, taken without copying, so the write below
        // changes the caller's tree in place.
        var processorID  :MutableMap<String, Any>? = null
        // A missing mri_mode entry skips the update, and the request is still built from the
        // unchanged tree.
        if (params.parserServiceTeleproData[PinsBLEIPGResReformerKey.mri_mode.rawValue] != null) {
            processorID = params.parserServiceTeleproData[PinsBLEIPGResReformerKey.mri_mode.rawValue] as MutableMap<String, Any>
        }
        if (processorID == null){
        }else{
            // Unlike chargePosParamsReformer, this method applies no range check. Any data value
            // replaces an existing origin, but the origin key is still never created when it is
            // absent.
            if (processorID[PinsBLEIPGResReformerKey.origin.rawValue] != null){
                processorID[PinsBLEIPGResReformerKey.origin.rawValue] = operatorDate
            }
        }

        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0 // 固定0
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "MRICtrl",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(argsStringMap)?:"",
            protocolType = params.protocolType,
            SN = params.sn)
        // The returned map uses the literal command type "MRICtrl" with the same fixed-zero
        // argument set as the charge and posture instructions.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取MRI控制指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     *  获取program时钟指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun programClockParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Only the handshake goes into argsString. The data tree is forwarded unchanged under
            // the PROM_CLOCK command type.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult
        )

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PROM_CLOCK.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // No clock value from params is added to argsString, so everything besides the handshake
        // reaches the result only through the serialized parserServiceTeleproData.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取患者编程基础参数指令-解析服务入参拼接
     * @param params ParserServiceInstructionProgramPatientParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError> 项目返回类型
     */
    override suspend fun programPatientBasicParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // A short handshake is rejected before the device type is read, so the shared ipgInfo
            // is not consulted for invalid calls.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // This local points to the same map that params holds, not to a copy. The serialized
        // extendArgs therefore shows whatever KeyPathUtils.setValue has done to that map.
        var parserServiceTeleproData = params.parserServiceTeleproData

        // 把更改的参数同步到teleprodata数据
        var deviceType = PinsBLE.shared.ipgInfo?.ipgType?:PinsBLEDeviceType.PINS
        // The branch is chosen from the shared PinsBLE.shared.ipgInfo, not from params.model. When
        // no ipgInfo or ipgType is set, the device type defaults to PINS, which falls through to
        // the last branch.
        if (listOf(
                PinsBLEDeviceType.G126R,
                PinsBLEDeviceType.G128R,
                ).contains(deviceType)){
            // 区分pw amp freq
            var processorID: String
            // In this branch both promsType 4 and 5 map to "amp", 2 maps to "freq" and 3 maps to
            // "pw". Any other value, including 1, fails with paramCommandError.
            if (params.promsType == 4 || params.promsType == 5){
                processorID = "amp"
            }else if (params.promsType == 2){
                processorID = "freq"
            }else if (params.promsType == 3){
                processorID = "pw"
            }else{
                // This early return happens before any path lookup, so an unsupported promsType
                // leaves the data tree unchanged.
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
            }
            // The program segment of the path is looked up by programId in the list returned by
            // dbsPlusName() for the current ipgType. An empty string is used when ipgInfo or its
            // type is null.
            val deviceProgram = PinsBLE.shared.ipgInfo?.ipgType?.dbsPlusName()?.get(params.programId)?:""
            // The group index is 1-based in the path. For example, groupId 1 with promsType 2
            // gives "groups.parser.G2.proms.parser.<program>.freq.origin".
            var subPath : String = "groups.parser.G${params.groupId+1}.proms.parser."+deviceProgram + ".${processorID}"+".origin"
            // The value is written only when the path already resolves to a non-null value, so
            // this method never creates new branches in the tree.
            if (KeyPathUtils.getValue(parserServiceTeleproData, subPath) == null) {
                // subPath不存在，不做任何处理
            } else {
                // subPath存在，将origin对应的值设置为params.data
                KeyPathUtils.setValue(parserServiceTeleproData, subPath, params.data)
            }
            //入参打包
            val handshakeMap  = mapOf(
                "Handshake" to params.handshakeResult,
                "OperatorType" to params.promsType,
                "GroupID" to params.groupId,
                "UseProgram" to params.programId,
                "Data" to params.data,
                "PCtrlOpCode" to params.pCtrlOpCode
            )
            //拼接入参
            val instructionMap = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.PATIENT_PROM.instructionCmdType(),
                model = params.model,
                extendArgs = JsonTools.toString(parserServiceTeleproData)?:"",
                argsString = JsonTools.toString(handshakeMap)?:"",
                protocolType = params.protocolType,
                SN =  params.sn)
            // This argsString also sends PCtrlOpCode and sends promsType as OperatorType. The last
            // branch below leaves out PCtrlOpCode.
            return PinsBLEResult.init().success(instructionMap)

        }else if(listOf(
                PinsBLEDeviceType.G108R,
                PinsBLEDeviceType.G1010R,
                ).contains(deviceType)){
            // 区分pw amp freq
            var processorID: String
            // This mapping differs from the G126R/G128R branch only in that promsType 1, not 4 or
            // 5, selects "amp". A value of 2 still selects "freq" and 3 still selects "pw".
            if (params.promsType == 1){
                processorID = "amp"
            }else if (params.promsType == 2){
                processorID = "freq"
            }else if (params.promsType == 3){
                processorID = "pw"
            }else{
                // Values 4 and above are rejected in this branch, while the G126R/G128R branch
                // accepts 4 and 5.
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
            }
            // The program segment is resolved the same way as in the branch above, through
            // dbsPlusName() indexed by programId.
            val deviceProgram = PinsBLE.shared.ipgInfo?.ipgType?.dbsPlusName()?.get(params.programId)?:""
            // For example, groupId 0 with promsType 3 targets
            // "groups.parser.G1.proms.parser.<program>.pw.origin".
            var subPath : String = "groups.parser.G${params.groupId+1}.proms.parser."+deviceProgram + ".${processorID}"+".origin"
            if (KeyPathUtils.getValue(parserServiceTeleproData, subPath) == null) {
                // subPath不存在，不做任何处理
            } else {
                // subPath存在，将origin对应的值设置为params.data
                KeyPathUtils.setValue(parserServiceTeleproData, subPath, params.data)
            }
            //入参打包
            val handshakeMap  = mapOf(
                "Handshake" to params.handshakeResult,
                "OperatorType" to params.promsType,
                "GroupID" to params.groupId,
                "UseProgram" to params.programId,
                "Data" to params.data,
                "PCtrlOpCode" to params.pCtrlOpCode
            )
            //拼接入参
            val instructionMap = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.PATIENT_PROM.instructionCmdType(),
                model = params.model,
                extendArgs = JsonTools.toString(parserServiceTeleproData)?:"",
                argsString = JsonTools.toString(handshakeMap)?:"",
                protocolType = params.protocolType,
                SN =  params.sn)
            // The result is built the same way as in the G126R/G128R branch, including
            // PCtrlOpCode, under the PATIENT_PROM command type.
            return PinsBLEResult.init().success(instructionMap)

        }else{
            //入参打包
            val group = "G${params.groupId+1}"
            // Every other device type, including the PINS default, goes here. This branch accepts
            // eight parameter kinds.
            var processorID: String
            // The mapping runs 1 amp, 2 freq, 3 pw, 4 start_pluse, 5 softstart, 6 start_delay, 7
            // pause_time and 8 therapy_duration. Only values 1 to 8 reach the path step below.
            if (params.promsType == 1){
                processorID = "amp"
            }else if (params.promsType == 2){
                processorID = "freq"
            }else if (params.promsType == 3){
                processorID = "pw"
            }else if (params.promsType == 4){
                processorID = "start_pluse"
            }else if (params.promsType == 5){
                processorID = "softstart"
            }else if (params.promsType == 6){
                processorID = "start_delay"
            }else if (params.promsType == 7){
                processorID = "pause_time"
            }else if (params.promsType == 8){
                processorID = "therapy_duration"
            }else{
                // promsType 0, 9 or any value outside 1 to 8 ends the call here with
                // paramCommandError.
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
            }
            // The path depends on both the model and the parameter kind, so the same promsType can
            // target different nodes on different devices.
            var subPath : String
            // Model 51 always uses the P1 program node, even for group-level kinds 4 to 8. For
            // example, model 51 with groupId 0 and promsType 5 gives
            // "groups.parser.G1.proms.parser.P1.softstart.origin".
            if (listOf(51).contains(params.model)) {
                subPath = "groups.parser.$group.proms.parser.P1.${processorID}.origin"
            }else{
                // For other models, only amp, freq and pw (promsType 1 to 3) sit under the program
                // node L1-P1.
                if (listOf(1,2,3).contains(params.promsType)){
                    subPath = "groups.parser.$group.proms.parser.L1-P1.${processorID}.origin"
                }else{
                    // Kinds 4 to 8 are group-level entries. For example, groupId 2 with promsType
                    // 6 gives "groups.parser.G3.start_delay.origin".
                    subPath = "groups.parser.$group.${processorID}.origin"
                }
            }
            // As in the other branches, a path that does not resolve is skipped silently, and the
            // request is still sent with the unchanged tree.
            if (KeyPathUtils.getValue(parserServiceTeleproData, subPath) == null) {
                // subPath不存在，不做任何处理
            } else {
                // subPath存在，将origin对应的值设置为params.data
                KeyPathUtils.setValue(parserServiceTeleproData, subPath, params.data)
            }

            // This argsString has no PCtrlOpCode entry, which is the only difference in argument
            // keys from the two branches above.
            val handshakeMap  = mapOf(
                "Handshake" to params.handshakeResult,
                "OperatorType" to params.promsType,
                "GroupID" to params.groupId,
                "UseProgram" to params.programId,
                "Data" to params.data
            )
            //拼接入参
            val instructionMap = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.PATIENT_PROM.instructionCmdType(),
                model = params.model,
                extendArgs = JsonTools.toString(parserServiceTeleproData)?:"",
                argsString = JsonTools.toString(handshakeMap)?:"",
                protocolType = params.protocolType,
                SN =  params.sn)
            // All three branches return the PATIENT_PROM command type. The branches differ only in
            // the path they update, the promsType values they accept and whether PCtrlOpCode is
            // sent.
            return PinsBLEResult.init().success(instructionMap)
        }
    }

    /**
     * 扫描后协议参数保存指令-解析服务入参拼接
     * @param params ParserServiceInstructionProgramSaveParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError> 项目返回类型
     */
    override suspend fun programSaveParamsReformer(params: ParserServiceInstructionProgramSaveParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Only the handshake length is checked. groupId and promsType are not range-checked
            // before they are sent.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // promsType is sent under the key OperatorType, the same way
        // programPatientBasicParamsReformer sends it.
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "GroupID" to params.groupId,
            "OperatorType" to params.promsType
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PARAM_SAVE.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The data tree is forwarded unchanged under the PARAM_SAVE command type.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 恢复协议参数指令-解析服务入参拼接
     * @param params ParserServiceInstructionGroupProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun getGroupParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // After this check the method only repackages fields, so it fails only on a short
            // handshake.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "GroupID" to params.groupId,
            "Data" to params.data
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.GET_GROUP.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The same groupId and data fields that groupProgramParamsReformer uses are sent under
        // GET_GROUP, but without OperatorType.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 程序咨询休眠指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun programSchthyParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // The handshake is checked before the data tree is cast, so a short handshake and a
            // tree of the wrong type produce the same error.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // A safe cast to Map<String, Any> guards the step. If the value is not a map, the method
        // returns paramCommandError instead of throwing.
        var suptleproData = params.parserServiceTeleproData as? Map<String, Any>?:return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        // toMutableMap makes a shallow copy of the top level, so replacing the schthy_status entry
        // below leaves the caller's map unchanged.
        var schthyStatus = suptleproData.toMutableMap()
        // The nested schthy_status map is also copied before it is edited. If the entry is missing
        // or is not a map, a new empty map is used, so it ends up holding only origin.
        var stimOnoff = (schthyStatus["schthy_status"] as? MutableMap<String, Any>)?.toMutableMap() ?:mutableMapOf()
        // Unlike the optional writes elsewhere in this class, origin is always set here, even when
        // it did not exist before.
        stimOnoff["origin"] = params.data
        schthyStatus["schthy_status"] = stimOnoff

        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "OperatorType" to params.operatorType
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PROM_SCHY.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(schthyStatus)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // extendArgs is built from the edited copy, not from params.parserServiceTeleproData,
        // under the PROM_SCHY command type.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * program启停在24H圆环放刺激器指令-解析服务-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun programDayCycleParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // This method checks nothing and builds no map. Every call fails with
        // notSupportStimulator, so callers get an error even when their params are valid.
        return PinsBLEResult.init().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 刺激总开关指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun stimulationOnoffParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // This method has two checks: the handshake length here and a non-empty data tree
            // next.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // An empty tree is rejected. Without this check, the copy below would produce a tree that
        // holds only stim_onoff.
        if(params.parserServiceTeleproData.isEmpty()){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Editing a shallow copy keeps the caller's top-level map unchanged when stim_onoff is
        // replaced.
        val suptleproData = params.parserServiceTeleproData.toMutableMap()

        // The nested map is copied as well. A missing entry, or one that is not a map, becomes a
        // new map that holds only origin.
        val stimOnoff  = (suptleproData["stim_onoff"] as? MutableMap<String, Any>)?.toMutableMap()  ?:mutableMapOf()

        stimOnoff["origin"] = params.data

        // The copy holds the new stim_onoff map, and the old nested map still belongs to the
        // caller.
        suptleproData["stim_onoff"] = stimOnoff

        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "OperatorType" to 0
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.STIM_ONOFF.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(suptleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // OperatorType is fixed at 0 here, while loopOnoffParamsReformer sends params.operatorType
        // under the same STIM_ONOFF command type.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * Loop on/off指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun loopOnoffParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Only the handshake is checked. An empty data tree is accepted, and it yields a tree
            // that holds only loop_onoff.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        // The tree is copied first, the same way as in stimulationOnoffParamsReformer, so the
        // caller's map is not edited.
        val suptleproData = params.parserServiceTeleproData.toMutableMap()

        // The loop_onoff entry is copied, or a new map is created when it is missing, and origin
        // is then always set to data.
        val stimOnoff  = (suptleproData["loop_onoff"] as? MutableMap<String, Any>)?.toMutableMap() ?:mutableMapOf()

        stimOnoff["origin"] = params.data
        suptleproData["loop_onoff"] = stimOnoff

        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "OperatorType" to params.operatorType
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.STIM_ONOFF.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(suptleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The command type is the same STIM_ONOFF as the stimulation switch. The two results
        // differ in which nested key holds the new origin and in OperatorType.
        return PinsBLEResult.init().success(instructionMap)
    }
    /**
     * 获取家庭模式和康复模式切换指令-解析服务入参拼接
     * @param params ParserServiceInstructionProgramPatientParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun switchFamilyModuleParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The starting log is marked USE_SUMMARY, unlike the plain warnings in most other methods.
        PinsBLELogUtils.share.PinsBLELogWaring(summaryState = SummaryState.USE_SUMMARY, msg = "获取家庭模式和康复模式切换指令-开始解析服务入参拼接开始")
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //判断设备类型
        val deviceProgramCode = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        // The device type here comes from params.model, not from PinsBLE.shared. A model with no
        // known type fails before any shared state is touched.
        if (deviceProgramCode == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接失败-不支持设备类型，model:${params.model}")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // An empty tree is rejected before it is passed to the shared parse unit.
        if (params.parserServiceTeleproData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接失败-数据teleproData为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // This call loads the data tree into the shared PinsBLEParseUnit.share. The group lookup
        // and the extendArgs below both read from that singleton, so they must run after this call
        // and in the same call sequence.
        PinsBLEParseUnit.share.initPinsBLESParseResponseInstruction(map = params.parserServiceTeleproData)

        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接，当前设备是有程序组设备，deviceType:$deviceProgramCode")
        //在程序组树结果找到当前程序组,获取recovery_mode
        if (PinsBLEParseUnit.share.parseData != null) {
            // groupId is converted to a 1-based group name: groupId 0 becomes "G1" and groupId 3
            // becomes "G4".
            val group = "G${params.groupId + 1}"
            val groupFromName = PinsBLEParseUnit.share.getGroupFromName(group)
            if (groupFromName != null) {
                // A recovery_mode entry that is present is cast to a mutable map without copying.
                // An entry that is present but not a map makes the cast throw.
                val recoveryModeMap: MutableMap<String, Any>? = if (groupFromName["recovery_mode"] != null) {
                    groupFromName["recovery_mode"] as MutableMap<String, Any>
                } else {
                    null
                }
                // Once the group has been found, a missing recovery_mode is a hard failure. A
                // missing group, or a null parseData, instead skips the update and still succeeds.
                if (recoveryModeMap == null) {
                    return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
                }

                // origin is replaced only when it already exists, and the edited map is logged so
                // the new value can be traced.
                if (recoveryModeMap[PinsBLEIPGResReformerKey.origin.rawValue] != null) {
                    recoveryModeMap[PinsBLEIPGResReformerKey.origin.rawValue] = params.data
                    LogUtils.log("切换家庭和临床模式recoveryModeMap:${JsonTools.toString(recoveryModeMap)}")
                }
            }
        }
        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to params.programId,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.paramType.rawValue to params.promsType,
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "BaseProgram",
            model = params.model,
            extendArgs = JsonTools.toString(PinsBLEParseUnit.share.parseData) ?: "",
            argsString = JsonTools.toString(argsStringMap) ?: "",
            protocolType = params.protocolType,
            SN = params.sn)
        // extendArgs is the serialized PinsBLEParseUnit.share.parseData rather than
        // params.parserServiceTeleproData. The cmdType is "BaseProgram", and promsType is sent as
        // paramType while operatorType is fixed at 0.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接成功，deviceType:$deviceProgramCode")
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取单次触发功率谱指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Besides the handshake, data is the only value sent, under the key EventID. The tree
            // is not changed.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        //发送内容
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "EventID" to params.data
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.Event_Trigger.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"[]",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // If serializing the tree fails, the fallback is "[]". Most other methods fall back to an
        // empty string.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取program组的评估指令指令-解析服务入参拼接
     * @param params ParserServiceInstructionGroupProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun programGroupEvaluationParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // The arguments are built before the tree is edited, but they do not depend on the
            // tree, so this order has no effect on the result.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "GroupID" to params.groupId,
            "OperatorType" to params.operatorType,
            "Data" to params.data
        )
        // processorID is the map for one group. It stays null when groups, groups.parser or the
        // group entry is missing or not a map, and in that case the tree is sent unchanged.
        var processorID :MutableMap<String,Any>? = null
        // Safe casts are used at each level, so a tree with a different shape skips the edit
        // instead of throwing.
        val grounp = (params.parserServiceTeleproData["groups"]as? MutableMap<String,Any>)?.get("parser") as? MutableMap<String,Any>
        if (grounp == null){}else{
            val group = "G${params.groupId + 1}"
            processorID = grounp[group] as? MutableMap<String,Any>
        }
        //补充其他需要修改字段
        if (processorID == null){}else{
            // group_comment is also looked up with a safe cast. The map it returns is the caller's
            // own object, not a copy.
            val groupComment  : MutableMap<String,Any>? = processorID.get("group_comment") as? MutableMap<String,Any>
            if (groupComment == null){ }else{
                // Unlike most updates here, origin is written even if it did not exist yet, as
                // long as the group_comment map exists. The write changes the caller's tree in
                // place.
                groupComment["origin"] = params.data
            }
        }

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.PROM_SCORE.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The result is built from the same tree object that was edited, under the PROM_SCORE
        // command type.
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     * 获取波形记录指令-解析服务入参拼接
     * @param params ParserServiceInstructionGroupProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun waveformRecordReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // A short handshake is checked first, then data.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Negative data is rejected. Zero and every positive value are accepted without an upper
        // limit.
        if(params.data<0){
            return PinsBLEResult.init().failure(error =  PinsBLEProgramError.paramCommandError)
        }

        val processorID  = params.parserServiceTeleproData
        val group = "G${params.groupId + 1}"
        val wave : String
        // The bType "sleepRecord" selects the waveform_record_onoff path, and any other value,
        // including an empty one, selects sleep_state_detection_onoff. For example, groupId 0 with
        // bType "sleepRecord" targets "groups.parser.G1.waveform_record_onoff.origin".
        if (params.bType == "sleepRecord"){
            wave = "groups.parser.$group.waveform_record_onoff.origin"
        }else{
            wave = "groups.parser.$group.sleep_state_detection_onoff.origin"
        }
        // The write happens only when the path already resolves, so a tree without that node is
        // sent unchanged, with no error.
        if (KeyPathUtils.getValue(processorID, wave) == null) {
            // wave路径不存在，不做任何处理
        } else {
            // wave路径存在，将origin对应的值设置为params.data
            KeyPathUtils.setValue(processorID, wave, params.data)
        }
        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "GroupID" to params.groupId,
            "Data" to params.data
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.WAVEFORM_ONOFF.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(processorID)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // processorID is the same object as params.parserServiceTeleproData, so extendArgs is that
        // tree after the optional write.
        return PinsBLEResult.init().success(instructionMap)
    }


    /**
     * 健康监测索引指令-解析服务入参拼接
     * @param params ParserServiceInstructionMonitorIndexParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun monitorIndexReadCommandsParamsReformer(params: ParserServiceInstructionMonitorIndexParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // Only the handshake length is checked. An empty dataType list passes and sends an
            // empty DataType array.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        //入参打包
        val dataTypes = params.dataType.map {
            // Each entry is reduced to its value property, so the serialized DataType list holds
            // plain values in the original order rather than whole objects.
            it.value
        }
        // The reduced list is sent under the key DataType next to the handshake.
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "DataType" to dataTypes
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_INDEX_READ.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The tree is forwarded unchanged under the MONITOR_INDEX_READ command type.
        return PinsBLEResult.init().success(instructionMap)
    }
    /**
     *  健康监测数据读取指令-解析服务入参拼接
     * @param params ParserServiceInstructionMonitorDataParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun monitorDataReadCommandsParamsReformer(params: ParserServiceInstructionMonitorDataParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // indexReadResult is sent as-is under the key Data2D. Nothing checks its size or
            // content.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult,
            "Data2D" to params.indexReadResult
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The tree is forwarded unchanged under the MONITOR_DATA_READ command type.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     *  设置遥测周期-解析服务入参拼接
     * @param params ParserServiceInstructionParamsBaseModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun telePeroidCtrlParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //入参打包
        val handshakeMap  = mapOf(
            "Handshake" to params.handshakeResult
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELE_PEROID_CTRL.instructionCmdType(),
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(handshakeMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // This method performs no validation at all, not even the handshake length check. Any
        // handshake, including an empty one, is packed with the unchanged tree under
        // TELE_PEROID_CTRL.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取单程program启停指令-解析服务入参拼接
     * @param params ParserServiceInstructionProgramOnOffParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun modifyProgramStatus(params: ParserServiceInstructionProgramOnOffParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The starting log is marked USE_SUMMARY, the same as in switchFamilyModuleParamsReformer.
        PinsBLELogUtils.share.PinsBLELogWaring(summaryState = SummaryState.USE_SUMMARY, msg = "获取program启停指令-开始解析服务入参拼接开始")

        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //判断设备类型
        val deviceProgramCode = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        // An unknown device type for params.model fails here and is logged with the model number.
        // Nothing else in params is checked besides the handshake.
        if (deviceProgramCode == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停指令-解析服务入参拼接失败-不支持设备类型，model:${params.model}")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to params.programId,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            "Data" to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0, // 固定0
        )
        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "ProgramSet",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(argsStringMap)?:"",
            protocolType = params.protocolType,
            SN =  params.sn)
        // The returned map uses the literal command type "ProgramSet". Data is fixed at 0, so the
        // program and the requested operation reach the result only through groupId, programId and
        // operatorType.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停指令-解析服务入参拼接成功，deviceType:$deviceProgramCode")
        return PinsBLEResult.init().success(instructionMap)
    }
    /**
     * 获取姿态自适应指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun positionAdaptReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // This method leaves the tree unchanged. It differs from positionCheckReformer only in the
        // command type and in the absence of an origin write.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态自适应指令-解析服务入参拼接开始")

        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // 参数解析
        if (params.parserServiceTeleproData !is Map<*,*>) {
            // The type test only returns early when the tree is not a Map.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0 // 固定0
        )

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "AdaptiveStimulus",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(argsStringMap)?:"",
            protocolType = params.protocolType,
            SN = params.sn)
        // The returned map uses the literal command type "AdaptiveStimulus" with the same
        // fixed-zero argument set as ChargePos and MRICtrl.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态自适应指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")
        return PinsBLEResult.init().success(instructionMap)

    }

    /**
     * 获取姿态检测指令-解析服务入参拼接
     * @param params ParserServiceInstructionSingleProgramParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun positionCheckReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Start and end are logged at warning level, as in the other posture and charge methods.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态检测指令-解析服务入参拼接开始")
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // 参数解析
        if (params.parserServiceTeleproData !is Map<*,*>) {
            // The same Map type test as in positionAdaptReformer runs before the nested lookup.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // processorID is the nested position_check map, cast without copying, so the write below
        // changes the caller's tree.
        var processorID  :MutableMap<String, Any>? = null
        if (params.parserServiceTeleproData[PinsBLEIPGResReformerKey.position_check.rawValue] != null) {
            processorID = params.parserServiceTeleproData[PinsBLEIPGResReformerKey.position_check.rawValue] as MutableMap<String, Any>
        }
        if (processorID == null){
        }else{
            // The origin entry is replaced only when it already exists. data is not range-checked
            // here.
            if (processorID[PinsBLEIPGResReformerKey.origin.rawValue] != null){
                processorID[PinsBLEIPGResReformerKey.origin.rawValue] = params.data
            }
        }
        //入参打包
        val argsStringMap = mapOf(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.eventID.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0, // 固定0
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0 // 固定0
        )

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = "PositionCheck",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData)?:"",
            argsString = JsonTools.toString(argsStringMap)?:"",
            protocolType = params.protocolType,
            SN = params.sn)
        // The returned map uses the literal command type "PositionCheck", and extendArgs includes
        // any origin written above.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态检测指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}")
        return PinsBLEResult.init().success(instructionMap)

    }

    /**
     * 获取IPG 自遥测指令-解析服务入参拼接
     * @param params ParserServiceInstructionParamsBaseModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError> 项目返回类型
     */
    override suspend fun ipgSelfTelemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //参数校验
        if(params.handshakeResult.count() < handshakeResultMinCount){
            // This method applies the same two checks as telemetryParamsReformer: a minimum
            // handshake length and a non-empty metaData.
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // Because empty metaData is rejected here, the empty-ByteArray fallback below is reached
        // only when serialization itself returns null.
        if(params.metaData.isEmpty()){
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshake = mapOf("Handshake" to params.handshakeResult)
        // metaData is wrapped in a one-element list before it is serialized, unlike
        // telemetryParamsReformer, which serializes it bare. If that fails, a list holding one
        // empty ByteArray is serialized instead.
        var metaData: String = (
            JsonTools.toString(listOf(
                params.metaData,))
                    ?:JsonTools.toString(listOf(ByteArray(0)))
                )

        //拼接入参
        val instructionMap = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            extendArgs = metaData,
            argsString = JsonTools.toString(handshake)?:"",
            protocolType = 1,
            SN = params.sn)
        // The result uses the TELEMETRY command type with protocolType fixed at 1.
        return PinsBLEResult.init().success(instructionMap)
    }

    /**
     * 获取IPG 自遥测程序指令-解析服务入参拼接，与扫描后遥测指令相同
     * @param params ParserServiceInstructionTeleExtParamsModel
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError>
     */
    override suspend fun ipgSelfGetProgramsParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The work is fully delegated to telemetryPlusParamsReformer, so this method has the same
        // checks and the same GET_PROGRAMS result, including the missing handshake length check.
        return telemetryPlusParamsReformer(params)
    }

}
