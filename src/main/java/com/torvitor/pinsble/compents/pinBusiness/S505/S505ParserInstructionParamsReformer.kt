/*
 * Turns parser-service request models into the command maps that reformTelectrlInstructionMap
 * assembles, with one override per instruction of I_ParserServiceInstructionParamsReformer. Most
 * builders follow the same path. They reject a handshakeResult shorter than
 * handshakeResultMinCount, optionally write params.data into the origin entry of one sub-map of
 * the telepro data, build a small args map whose handshake entry carries the handshake result, and
 * serialize both to JSON strings for argsString and extendArgs. The patient-programming and
 * mode-switch builders first load the telepro data into the shared PinsBLEParseUnit and edit the
 * maps it returns, so they depend on that unit's state and on the connected IPG read from
 * PinsBLE.shared. Each early return on bad input carries PinsBLEProgramError.paramCommandError.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionChargePodsExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionGroupProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionMonitorDataReadParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionParamsBaseModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionPatientInfoSetParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramOnOffParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramPatientParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramSaveParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionSingleProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionTeleExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInstructionMap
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
 * 解析服务指令参数拼接重塑者
 */
internal class S505ParserInstructionParamsReformer : I_ParserServiceInstructionParamsReformer {

    /**
     * Smallest handshakeResult size accepted. Most builders below return paramCommandError for
     * anything shorter, so a size of 14 fails and 15 passes. The patient-info, monitor-data and
     * period-control builders do not consult it.
     */
    private val handshakeResultMinCount = 15

    /**
     * Builds the telemetry read command. The args hold only zeros plus the handshake, and
     * extendArgs is the literal empty JSON array, so no telepro data is sent. The only decision
     * made here is which command type to use.
     */
    override suspend fun telemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String,Any>,PinsBLEError> {

        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-开始解析服务入参拼接开始",
            summaryState = SummaryState.USE_SUMMARY
        )
        // A short handshake stops the build before any args map is made, and the caller receives a
        // failure result instead of a map.
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // groupID, eventID, useProgram, operatorType, testAmp and pulseModeChange are fixed at 0
        // here. Only the handshake varies with the input.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        // PatientTelemetry is chosen only when both the running app type and the connected IPG
        // type report supportPatientTelemetry. If the command factory or its ipgInfo is null, the
        // ?. chain yields null, the == true test fails, and plain Telemetry is used.
        val cmdType =
            if (PinsBLE.shared.appType.supportPatientTelemetry() && PinsBLE.shared.ipgCommService.commandsFactory?.ipgInfo?.ipgType?.supportPatientTelemetry() == true) {
                "PatientTelemetry"
            } else {
                "Telemetry"
            }
        // JsonTools.toString may yield null. The elvis operator turns that into an empty
        // argsString instead of ending the build.
        val map = reformTelectrlInstructionMap(
            cmdType = cmdType,
            model = params.model,
            extendArgs = "[]",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )

        // The device type is only logged here. An unknown model does not stop the telemetry build,
        // unlike the programming builders further down.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-解析服务入参拼接成功,deviceType:"+PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString()),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the patient-controller programming command. It validates the input, loads the telepro
     * data into PinsBLEParseUnit, and writes params.data into the origin of whichever amp, pw or
     * freq sub-map the device family, promsType and programId select. It then serializes the parse
     * unit's parseData as extendArgs. It can also rewrite params.programId, promsType and
     * pCtrlOpCode in place, and the args map at the end carries those edited values.
     */
    override suspend fun programPatientBasicParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取患者控制器编程指令-开始解析服务入参拼接开始",
            summaryState = SummaryState.USE_SUMMARY
        )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The model decides which branch family applies below: isNonGroups, isNoProms, or the
        // grouped default. A model that getPinsBLEDeviceType cannot map ends the build with
        // paramCommandError after logging the model.
        val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        if (deviceType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取患者控制器编程指令-解析服务入参拼接失败-不支持设备类型，model:"+params.model,
            )
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // Empty telepro data is rejected before it reaches the parse unit, so this method never
        // initialises the unit from an empty map.
        if (params.parserServiceTeleproData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取患者控制器编程指令-解析服务入参拼接失败-数据teleproData为空",
            )
            return PinsBLEResult.init().failure(error =PinsBLEProgramError.paramCommandError)
        }
        // This call must run before any parseData, getGroupFromName or getGroupProgramFromName
        // call below. It loads this request's telepro data into the shared parse unit, which both
        // the lookups below and the extendArgs serialization at the end read from.
        PinsBLEParseUnit.share.initPinsBLESParseResponseInstruction(map = params.parserServiceTeleproData)
        // This check uses the connected IPG from PinsBLE.shared, not the model in params. With no
        // ipgInfo, the fallback PINS is not in the list, so the G113R/G114R path is skipped and
        // deviceType decides the branch instead.
        val isGroupRevise = listOf(PinsBLEDeviceType.G113R, PinsBLEDeviceType.G114R).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)
        if (isGroupRevise) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取患者控制器编程指令-解析服务入参拼接，当前设备是有程序组设备,G113R/G114R，deviceType:"+deviceType,
            )

            // When autoStimCtrl is 0, the code forces programId 2, promsType 1 and pCtrlOpCode 0
            // on the params object itself. That is why useProgram, paramType and pCtrlOpCode in
            // the args further down reflect these values rather than the caller's. params.data
            // goes into autostim_ctrl.origin of the caller's telepro data only when that key path
            // already holds a value.
            if (params.autoStimCtrl == 0) {
                params.programId = 2
                params.promsType = 1
                params.pCtrlOpCode = 0
                if (KeyPathUtils.getValue(params.parserServiceTeleproData,"autostim_ctrl.origin") != null) {
                    KeyPathUtils.setValue(params.parserServiceTeleproData,"autostim_ctrl.origin",params.data)
                }
            } else {
                // A non-zero autoStimCtrl edits the amplitude entry chosen by programId inside the
                // group named from groupId. A null parseData or an unknown group skips the edit,
                // and the build still succeeds.
                val parseData = PinsBLEParseUnit.share.parseData
                if (parseData != null) {
                    // The group name is groupId plus one after a "G": groupId 0 looks up "G1" and
                    // groupId 2 looks up "G3".
                    val groups = "G${params.groupId+1}"
                    val dicAll = PinsBLEParseUnit.share.getGroupFromName(groups = groups)
                    if (dicAll != null) {
                        // programId picks the amplitude entry: 0 selects nor_amp, 1 selects
                        // mag_amp and 2 selects auto_amp. Any other id yields no key, so ampMap is
                        // null and the method fails. For example, programId 3 returns
                        // paramCommandError.
                        val needupdateAmpKey  = mapOf<Int, String>(0 to "nor_amp",1 to "mag_amp",2 to "auto_amp")
                        val ampKey = needupdateAmpKey[params.programId]
                        // The as? cast turns an entry that is present but not a mutable map into
                        // null. That fails the build the same way a missing entry does.
                        val ampMap =  (if (ampKey != null) dicAll[ampKey] else null) as? MutableMap<String,Any>
                        if (ampMap == null) {
                            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
                        } else {
                            // origin is replaced only when it already holds a value. An amplitude
                            // map without origin is left as it is, and the build still succeeds.
                            if (ampMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                                ampMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                                LogUtils.log("获取患者控制器编程指令-修改幅度ampMap:${JsonTools.toString(ampMap)}")
                            }
                        }
                    }
                }
            }
        } else {
            // Devices without program groups read their parameter maps from the top level of
            // parseData rather than from a group. Six candidate maps are read, and for any one
            // combination of promsType and programId at most one of them is written below.
            if (deviceType.isNonGroups()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "获取患者控制器编程指令-解析服务入参拼接，当前设备是无程序组设备，deviceType:"+deviceType,
                )
                val parseData = PinsBLEParseUnit.share.parseData
                if (parseData != null) {
                    // An absent key leaves the matching map variable null, and its write further
                    // down is skipped.
                    val ampMap = if (parseData[PinsBLEIPGResReformerKey.amp.rawValue] != null) parseData[PinsBLEIPGResReformerKey.amp.rawValue] as MutableMap<String,Any> else null
                    val amp2Map = if (parseData[PinsBLEIPGResReformerKey.amp2.rawValue] != null) parseData[PinsBLEIPGResReformerKey.amp2.rawValue] as MutableMap<String,Any> else null
                    val pwMap = if (parseData[PinsBLEIPGResReformerKey.pw.rawValue] != null) parseData[PinsBLEIPGResReformerKey.pw.rawValue] as MutableMap<String,Any> else null
                    val pw2Map = if (parseData[PinsBLEIPGResReformerKey.pw2.rawValue] != null) parseData[PinsBLEIPGResReformerKey.pw2.rawValue] as MutableMap<String,Any> else null
                    val freqMap = if (parseData[PinsBLEIPGResReformerKey.freq.rawValue] != null) parseData[PinsBLEIPGResReformerKey.freq.rawValue] as MutableMap<String,Any> else null
                    val amp3Map = if (parseData[PinsBLEIPGResReformerKey.amp3.rawValue] != null) parseData[PinsBLEIPGResReformerKey.amp3.rawValue] as MutableMap<String,Any> else null
                    if (ampMap != null) {
                        // promsType 1 with programId 0 writes the first amplitude map, and only
                        // when its origin already exists. For example, promsType 1, programId 0
                        // and data 30 set the amp origin to 30.
                        if (ampMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 1 && params.programId == 0) {
                            ampMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改幅度ampMap：${JsonTools.toString(ampMap)}")
                        }
                    }

                    if (amp2Map != null) {
                        // Unlike the amp and pulse-width checks, amp2 has no origin-present test.
                        // promsType 1 with programId 1 therefore sets origin even when that key
                        // was absent.
                        if (params.promsType == 1 && params.programId == 1) {
                            amp2Map.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改幅度amp2Map：${JsonTools.toString(amp2Map)}")
                        }
                    }

                    if (amp3Map != null) {
                        // Every programId above 1 (2, 3 and so on) with promsType 1 lands in amp3.
                        if (params.promsType == 1 && params.programId > 1) {
                            amp3Map.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改幅度amp3Map：${JsonTools.toString(amp3Map)}")
                        }
                    }

                    if (pwMap != null) {
                        // promsType 3 targets the pw maps. programId 0 writes pw, programId 1
                        // writes pw2, and any other id changes neither.
                        if (pwMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 3 && params.programId == 0) {
                            pwMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改脉宽pwMap：${JsonTools.toString(pwMap)}")
                        }
                    }

                    if (pw2Map != null) {
                        if (pw2Map.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 3 && params.programId == 1) {
                            pw2Map.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改脉宽pw2Map：${JsonTools.toString(pw2Map)}")
                        }
                    }

                    if (freqMap != null) {
                        // Frequency ignores programId. promsType 2 writes freq for any program, as
                        // long as its origin exists.
                        if (freqMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 2) {
                            freqMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            PinsLogger.logInfo(msg = "获取患者控制器编程指令,修改频率freqMap:${JsonTools.toString(freqMap)}")
                        }
                    }
                }
            } else if (deviceType.isNoProms()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "获取患者控制器编程指令-解析服务入参拼接，当前设备是有程序组设备,无proms设备，deviceType:"+deviceType,
                )
                val parseData = PinsBLEParseUnit.share.parseData
                if (parseData != null) {
                    val groups = "G${params.groupId+1}"
                    val dicAll = PinsBLEParseUnit.share.getGroupFromName(groups = groups)
                    if (dicAll != null) {
                        val ampMap = if (dicAll[PinsBLEIPGResReformerKey.amp.rawValue] != null) dicAll[PinsBLEIPGResReformerKey.amp.rawValue] as MutableMap<String,Any> else null
                        if (ampMap != null) {
                            // amp and pw are written on promsType 1 and 3 whether or not origin
                            // already exists. freq below keeps the origin-present test.
                            if (params.promsType == 1) {
                                ampMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                                LogUtils.log("获取患者控制器编程指令-修改幅度ampMap:${JsonTools.toString(ampMap)}")
                            }
                        }
                        val pwMap = if (dicAll[PinsBLEIPGResReformerKey.pw.rawValue] != null) dicAll[PinsBLEIPGResReformerKey.pw.rawValue] as MutableMap<String,Any> else null
                        if (pwMap != null) {
                            if (params.promsType  == 3) {
                                pwMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                                LogUtils.log("获取患者控制器编程指令-修改脉宽pwMap:${JsonTools.toString(pwMap)}")
                            }
                        }
                        val freqMap = if (dicAll[PinsBLEIPGResReformerKey.freq.rawValue] != null) dicAll[PinsBLEIPGResReformerKey.freq.rawValue] as MutableMap<String,Any> else null
                        if (freqMap != null) {
                            if (freqMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 2) {
                                freqMap.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
                                LogUtils.log("修改频率freqMap:${JsonTools.toString(freqMap)}")
                            }
                        }
                    }
                }
            } else {
                // The remaining grouped devices take the path below. It reads freq from the group
                // map, and it reads amp and pw from the selected program's sub-map, which is
                // looked up by name.
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "获取患者控制器编程指令-解析服务入参拼接，当前设备是有程序组设备，deviceType:"+deviceType,
                )
                val parseData = PinsBLEParseUnit.share.parseData
                if (parseData != null) {
                    val groups = "G${params.groupId+1}"
                    val dicAll = PinsBLEParseUnit.share.getGroupFromName(groups = groups)
                    if (dicAll != null) {
                        val freqMap = if (dicAll[PinsBLEIPGResReformerKey.freq.rawValue] != null) dicAll[PinsBLEIPGResReformerKey.freq.rawValue] as MutableMap<String,Any> else null
                        // The program lookup is nested inside this block. A group without a freq
                        // map therefore also skips the amplitude and pulse-width edits, and the
                        // build still succeeds.
                        if (freqMap != null) {
                            if (freqMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null && params.promsType == 2) {
                                freqMap.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
                                LogUtils.log("修改频率freqMap:${JsonTools.toString(freqMap)}")
                            }
                            // A negative programId fails here, before it is used as an index into
                            // dbsPlusName. For example, programId -1 returns paramCommandError.
                            if (params.programId < 0) {
                                PinsBLELogUtils.share.PinsBLELogWaring(
                                    msg = "获取患者控制器编程指令-修改频率freqMap,传入的programId错误,programId:"+params.programId,
                                )
                                return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
                            } else {
                                // dbsPlusName maps the program index to a name. An empty name
                                // means no program map is looked up, so only freq can have been
                                // edited.
                                val programName = deviceType.dbsPlusName()[params.programId]
                                if (!programName.isEmpty()) {
                                    val programMap = PinsBLEParseUnit.share.getGroupProgramFromName(groups = groups, program = programName)
                                    if (programMap != null) {
                                        // 程序参数位于以程序名为键的子表中
                                        val programDic = if (programMap[programName] != null) programMap[programName] as Map<String,Any> else null
                                        // Without the named child map, neither amp nor pw is
                                        // edited, and the build still succeeds.
                                        if (programDic != null) {
                                            val ampMap = if (programDic[PinsBLEIPGResReformerKey.amp.rawValue] != null) programDic[PinsBLEIPGResReformerKey.amp.rawValue] as MutableMap<String,Any> else null
                                            if (ampMap != null) {
                                                // Inside the program map, promsType 1 writes amp and
                                                // promsType 3 writes pw, each without an
                                                // origin-present test.
                                                if (params.promsType == 1) {
                                                    ampMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                                                    LogUtils.log("获取患者控制器编程指令-修改幅度ampMap:${JsonTools.toString(ampMap)}")
                                                }
                                            }
                                            val pwMap = if (programDic[PinsBLEIPGResReformerKey.pw.rawValue] != null) programDic[PinsBLEIPGResReformerKey.pw.rawValue] as MutableMap<String,Any> else null
                                            if (pwMap != null) {
                                                if (params.promsType == 3) {
                                                    pwMap.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                                                    LogUtils.log("获取患者控制器编程指令-修改脉宽pwMap:${JsonTools.toString(pwMap)}")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // programIds starts as the possibly rewritten params.programId and becomes useProgram in
        // the args.
        var programIds = params.programId
        // For a connected G134R, the program index comes from params.programName instead of
        // programId, using a fixed table of six names.
        val isGroupRevise2 = listOf(PinsBLEDeviceType.G134R).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)
        if (isGroupRevise2) {
            // The names map in order to indices 0 to 5. For example, "L1-P1" is 0, "L1-P3" is 2,
            // "L2-P1" is 3 and "L2-P3" is 5.
            val ipgDic = mapOf("L1-P1" to 0,"L1-P2" to 1,"L1-P3" to 2,"L2-P1" to 3, "L2-P2" to 4,"L2-P3" to 5)
            programIds = ipgDic[params.programName] as Int
        }
        // groupID carries the caller's groupId and useProgram carries the resolved index.
        // paramType and pCtrlOpCode carry the possibly forced promsType and pCtrlOpCode. eventID,
        // operatorType, testAmp and pulseModeChange stay 0.
        val future = mapOf<String,Any?>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to programIds,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
            PinsBLEIPGResReformerKey.paramType.rawValue to params.promsType,
            PinsBLEIPGResReformerKey.pCtrlOpCode.rawValue to params.pCtrlOpCode
        )
        // extendArgs serializes the parse unit's parseData after the edits above, not
        // params.parserServiceTeleproData. A change therefore reaches the command only if it
        // landed in a map that parseData holds.
        val map = reformTelectrlInstructionMap(
            cmdType = "PatientProgram",
            model = params.model,
            extendArgs = JsonTools.toString(PinsBLEParseUnit.share.parseData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        // The success log includes the full serialized command map.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取患者控制器编程指令-解析服务入参拼接成功，deviceType:${deviceType},map:${JsonTools.toString(map)}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the ProgramSet command for starting or stopping a program. Unlike patient
     * programming, it does not touch PinsBLEParseUnit. The telepro data is serialized as given,
     * and the caller's values go straight into the args.
     */
    override suspend fun modifyProgramStatus(params: ParserServiceInstructionProgramOnOffParamsModel): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停指令-开始解析服务入参拼接开始",
            summaryState = SummaryState.USE_SUMMARY
        )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // deviceType is used only to reject unknown models and in the success log. The command map
        // itself does not depend on it.
        val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        if (deviceType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取program启停指令-解析服务入参拼接失败-不支持设备类型，model:"+params.model,
            )
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The args carry the caller's groupId, programId as useProgram, and operatorType.
        // Everything else except the handshake is 0.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to params.programId,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0
        )
        // extendArgs is the caller's telepro data serialized directly, not the parse unit's
        // parseData.
        val map = reformTelectrlInstructionMap(
            cmdType = "ProgramSet",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停指令-解析服务入参拼接成功，deviceType:${deviceType}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the clock-sync command. The device family decides the command type, and the telepro
     * data is forwarded unchanged.
     */
    override suspend fun programClockParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取时钟同步指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // An unknown model fails without a log line, unlike the programming builders, which log
        // the rejected model.
        val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        if (deviceType == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        var cmdType = ""
        // Devices without program groups send clock sync as SpecProgram, and all others use
        // ClockAline. For example, a grouped model yields cmdType "ClockAline".
        if (deviceType.isNonGroups()) {
            cmdType = "SpecProgram"
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取时钟同步指令-解析服务入参拼接，当前设备是无程序组设备，deviceType:${deviceType},cmdType:${cmdType}",
            )
        } else {
            cmdType = "ClockAline"
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取时钟同步指令-解析服务入参拼接，当前设备是有程序组设备，deviceType:${deviceType},cmdType:${cmdType}",
            )
        }
        // This args map has no groupID entry, unlike most builders in this class.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0
        )
        val map = reformTelectrlInstructionMap(
            cmdType = cmdType,//传cmdType
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取时钟同步指令-解析服务入参拼接成功，deviceType:${deviceType}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the ClockStim command that sets the timed-stimulation status. params.data is written
     * into schthy_status.origin of the telepro data, which is then serialized as extendArgs.
     */
    override suspend fun programSchthyParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取定时刺激指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // as? returns null for anything that is not a Map, and that ends the build with
        // paramCommandError.
        val parameter = params.parserServiceTeleproData as? Map<String,Any>
        if (parameter == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val statusMap = if (parameter.get(PinsBLEIPGResReformerKey.schthy_status.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.schthy_status.rawValue) as MutableMap<String,Any> else null
        if (statusMap != null) {
            // The status is replaced only when origin already holds a value. A missing
            // schthy_status or origin leaves the data untouched, and the command is still built.
            if (statusMap.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                statusMap.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
            }
        }
        // Besides the handshake, only operatorType comes from the caller. groupID and useProgram
        // are fixed at 0.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "ClockStim",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取定时刺激指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds GetSchSetting, which asks for the timed-stimulation detail of the other set. Nothing
     * in the telepro data is edited. Instead, params.data travels as the schLogType entry of the
     * args.
     */
    override suspend fun anotherSchthyValueParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "另一组定时刺激详情指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The telepro data must be a Map to pass this check, but it is then sent unchanged.
        val mut = params.parserServiceTeleproData as? Map<String,Any>
        if (mut == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // Compared with the usual seven entries, only schLogType is added. The selector therefore
        // sits in argsString, while the telepro data goes unchanged into extendArgs.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
            PinsBLEIPGResReformerKey.schLogType.rawValue to params.data,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "GetSchSetting",
            model = params.model,
            extendArgs = JsonTools.toString(mut) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "另一组定时刺激详情指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the ClockStim command that switches the timed-stimulation type. params.data is the
     * type: 0 selects the first set of values cached on the IPG info, and anything else selects
     * the second. The count and value entries of the telepro data may be filled from that cache.
     */
    override suspend fun programSchthyTypeParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置定时刺激类型指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The map is cast as mutable because this builder edits nested entries and also puts
        // schthy_value at its top level.
        val mut = params.parserServiceTeleproData as? MutableMap<String,Any?>
        if (mut == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The cached values come from the command factory's IPG info. Without it, the build fails
        // before the telepro data is edited.
        val ipgInfo = PinsBLE.shared.ipgCommService.commandsFactory?.ipgInfo
        if (ipgInfo == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val schthyDetailValue1 = ipgInfo.schthyDetailValue1
        val schthyDetailValue2 = ipgInfo.schthyDetailValue2
        // schthy_value_1 and schthy_value_2 may be null or empty, and the checks below treat both
        // cases as not yet set.
        val schthyValue1 = ipgInfo.schthy_value_1
        val schthyValue2 = ipgInfo.schthy_value_2
        val type = params.data
        // Both entries are read before any write. A missing entry leaves its variable null, so its
        // edit is skipped.
        val schthy = if (mut.get(PinsBLEIPGResReformerKey.schthy_type.rawValue) != null) mut.get(PinsBLEIPGResReformerKey.schthy_type.rawValue) as MutableMap<String,Any> else null
        val schCnt = if (mut.get(PinsBLEIPGResReformerKey.schthy_cnt.rawValue) != null) mut.get(PinsBLEIPGResReformerKey.schthy_cnt.rawValue) as MutableMap<String,Any> else null
        if (schthy != null) {
            // The type is written whatever its value, provided origin already exists.
            if (schthy.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                schthy.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = type )
            }
        }
        if (schCnt != null) {
            if (schCnt.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                // The count is rewritten only when the chosen set has detail entries but no value
                // yet. For example, type 0 with three entries in schthyDetailValue1 and an empty
                // schthyValue1 sets schthy_cnt.origin to 3 and puts that empty value under
                // schthy_value. If schthyValue1 is non-empty, nothing changes.
                if (type == 0) {
                    if (schthyDetailValue1.isNotEmpty() && (schthyValue1 == null || schthyValue1.isEmpty())) {
                        //未设置定时刺激值时，count取详情条数
                        schCnt.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = schthyDetailValue1.size )
                        // mut is typed MutableMap<String, Any?>, so this put accepts schthyValue1
                        // even when it is null.
                        mut.set(key = PinsBLEIPGResReformerKey.schthy_value.rawValue,value = schthyValue1)
                    }
                } else {
                    // Any type other than 0, such as 1 or 2, uses the second set of cached values.
                    if (schthyDetailValue2.isNotEmpty() && (schthyValue2 == null || schthyValue2.isEmpty())) {
                        //未设置定时刺激值时，count取详情条数
                        schCnt.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = schthyDetailValue2.size )
                        mut.set(key = PinsBLEIPGResReformerKey.schthy_value.rawValue,value = schthyValue2)
                    }
                }
            }
        }
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "ClockStim",
            model = params.model,
            extendArgs = JsonTools.toString(mut) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置定时刺激类型-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the day-cycle command. params.data replaces daycycle.origin in the telepro data,
     * which is sent as ParamSaveAndRecovery. That is the same command type the
     * restore-to-doctor-settings builder below uses.
     */
    override suspend fun programDayCycleParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val log = PinsBLELogUtils.share
        log.PinsBLELogWaring(msg = "获取天循环指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData as? Map<String,Any>
        if (parameter == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // A missing daycycle entry or origin skips the write, and the command is still built with
        // the telepro data as given.
        val daycycle = if (parameter.get(PinsBLEIPGResReformerKey.daycycle.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.daycycle.rawValue) as MutableMap<String,Any> else null
        if (daycycle != null) {
            if (daycycle.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                daycycle.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
            }
        }
        // The handshake entry here is null and operatorType is 0. The handshake size check above
        // still gates the call, but the handshake itself is not placed in the args.
        val future = mapOf<String,Any?>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to null,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "ParamSaveAndRecovery",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        log.PinsBLELogWaring(msg = "获取天循环指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the restore-to-doctor-settings command as ParamSaveAndRecovery. The telepro data is
     * forwarded unchanged, and only the handshake size is validated.
     */
    override suspend fun programSaveParamsReformer(params: ParserServiceInstructionProgramSaveParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取恢复至医生设置指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // groupID is the only caller value in the args besides the handshake.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "ParamSaveAndRecovery",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取恢复至医生设置指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the GroupProgram command for switching the program group. The telepro data is
     * forwarded unchanged, and nothing but the handshake size is validated.
     */
    override suspend fun groupProgramParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取切换程序组指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // groupID and operatorType come from params. The other entries besides the handshake are
        // fixed at 0.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "GroupProgram",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取切换程序组指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the group-rating command, which is also sent as GroupProgram. Before serialization,
     * params.data is written into the group_comment origin of the chosen group inside the telepro
     * data.
     */
    override suspend fun programGroupEvaluationParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取切程序组评分指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The lookup walks groups, then parser, then the "G" name for groupId plus one. For
        // groupId 0 it reaches groups.parser.G1. Any missing or non-map level yields null and
        // leaves the data unedited without failing.
        val map = ((params.parserServiceTeleproData.get("groups") as? MutableMap<String,Any>)?.get("parser") as? MutableMap<String,Any>)?.get("G${params.groupId+1}") as? MutableMap<String,Any>
        var commend = (map?.get("group_comment") as? MutableMap<String,Any>)
        // Unlike the other origin writes, this one does not require origin to exist first, and it
        // uses the literal key "origin".
        if (commend != null) {
            commend.set(key = "origin",value = params.data)
        }
        // The args match the group-switch builder, so the rating command differs from it only
        // through the edited group_comment in extendArgs.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        // map above holds the group slice, and the command map returned is map2.
        val map2 = reformTelectrlInstructionMap(
            cmdType = "GroupProgram",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取程序组评分指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map2)
    }

    /**
     * Builds OnOffSti. Depending on the connected IPG and the size of params.data, the new state
     * is either written into stim_onoff.origin of the telepro data or sent as operatorType in the
     * args.
     */
    override suspend fun stimulationOnoffParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData as? Map<String,Any>
        if (parameter == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // status defaults to the caller's operatorType and is replaced by params.data on the else
        // path.
        var status = params.operatorType
        val isGroupRevise = arrayListOf(PinsBLEDeviceType.G111, PinsBLEDeviceType.G112).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)
        // For IPGs other than G111/G112, including no connected IPG (which falls back to PINS), a
        // data value below 10 goes into stim_onoff. On G111/G112, or with data 10 or more, it
        // becomes operatorType instead. For example, data 1 on a G113R sets stim_onoff.origin to 1
        // and keeps operatorType, while data 12 leaves stim_onoff untouched and sends operatorType
        // 12.
        if (!isGroupRevise && params.data < 10) {
            val stim = if (parameter.get(PinsBLEIPGResReformerKey.stim_onoff.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.stim_onoff.rawValue) as MutableMap<String,Any> else null
            if (stim != null) {
                if (stim.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                    stim.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
                }
            }
        } else {
            status = params.data
        }
        // The operatorType entry carries status, which is either the caller's operatorType or
        // params.data, as chosen above.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to status,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "OnOffSti",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds PositionCheck. params.data replaces position_check.origin when that origin exists,
     * and the caller's operatorType is passed in the args.
     */
    override suspend fun positionCheckReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态检测指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData as? Map<String,Any>
        if (parameter == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val posCheck = if (parameter.get(PinsBLEIPGResReformerKey.position_check.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.position_check.rawValue) as MutableMap<String,Any> else null
        if (posCheck != null) {
            if (posCheck.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                posCheck.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
            }
        }
        // Apart from the handshake and operatorType, every args entry is 0, so the posture setting
        // travels only in extendArgs.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "PositionCheck",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态检测指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds AdaptiveStimulus in the same way, with params.data going into adaptive_stim.origin
     * when that origin exists.
     */
    override suspend fun positionAdaptReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态自适应指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData as? Map<String,Any>
        if (parameter == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // A missing adaptive_stim entry or origin skips the write, and the command is still built
        // with the data unchanged.
        val adaptive = if (parameter.get(PinsBLEIPGResReformerKey.adaptive_stim.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.adaptive_stim.rawValue) as MutableMap<String,Any> else null
        if (adaptive != null) {
            if (adaptive.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                adaptive.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
            }
        }
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "AdaptiveStimulus",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取姿态自适应指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the BaseProgram command that switches between home and rehabilitation mode by writing
     * params.data into a recovery_mode origin. Like patient programming, it loads the telepro data
     * into PinsBLEParseUnit first and serializes the unit's parseData as extendArgs. The load
     * therefore has to come before the group lookup.
     */
    override suspend fun switchFamilyModuleParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-开始解析服务入参拼接开始",
            summaryState = SummaryState.USE_SUMMARY
        )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // An unknown model fails here, and empty telepro data fails just below, before the parse
        // unit is loaded.
        val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        if (deviceType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接失败-不支持设备类型，model:"+params.model,
            )
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        if (params.parserServiceTeleproData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接失败-数据teleproData为空",
            )
            return PinsBLEResult.init().failure(error =PinsBLEProgramError.paramCommandError)
        }
        // This is the same preload as in patient programming. The lookups below read from the unit
        // this call fills.
        PinsBLEParseUnit.share.initPinsBLESParseResponseInstruction(map = params.parserServiceTeleproData)

        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接，当前设备是有程序组设备，deviceType:"+deviceType,
        )
        // A connected G111/G112 forces programId 4, which becomes useProgram in the args. It also
        // edits recovery_mode.origin at the top of the caller's telepro data by key path, and only
        // when that path already holds a value.
        val isGroupRevise = listOf(PinsBLEDeviceType.G111, PinsBLEDeviceType.G112).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)
        if (isGroupRevise) {
            params.programId = 4
            val parameter = params.parserServiceTeleproData
            if (KeyPathUtils.getValue(parameter, "recovery_mode.origin") != null) {
                KeyPathUtils.setValue(parameter,"recovery_mode.origin" ,params.data)
            }
        } else {
            // Other devices edit recovery_mode inside the group named "G" plus groupId+1, taken
            // from the parse unit. A missing recovery_mode map fails the build. A null parseData
            // or an unknown group falls through with no edit, and the build still succeeds.
            val parseData = PinsBLEParseUnit.share.parseData
            if (parseData != null) {
                val groups = "G${params.groupId+1}"
                val dicAll = PinsBLEParseUnit.share.getGroupFromName(groups = groups)
                if (dicAll != null) {
                    val recoveryMode = if (dicAll["recovery_mode"] != null) dicAll["recovery_mode"] as MutableMap<String,Any> else null
                    if (recoveryMode == null) {
                        return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
                    } else {
                        if (recoveryMode.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                            recoveryMode.set(key =PinsBLEIPGResReformerKey.origin.rawValue,value = params.data )
                            LogUtils.log("切换家庭和临床模式recoveryModeMap:${JsonTools.toString(recoveryMode)}")
                        }
                    }
                }
            }
        }
        // paramType carries promsType unchanged, because this builder never rewrites it.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to params.groupId,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to params.programId,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
            PinsBLEIPGResReformerKey.paramType.rawValue to params.promsType
        )
        // As with patient programming, extendArgs comes from parseData, so the key-path edit on
        // the G111/G112 path reaches the command only if parseData holds that same map.
        val map = reformTelectrlInstructionMap(
            cmdType = "BaseProgram",
            model = params.model,
            extendArgs = JsonTools.toString(PinsBLEParseUnit.share.parseData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式和康复模式切换指令-解析服务入参拼接成功，deviceType:${deviceType}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the charge-level command. params.data is written into charge_pos.origin only when
     * that origin exists and the value lies in 0..3. For example, 2 is written, while 5 or -1
     * leaves the stored level unchanged and the command is still built.
     */
    override suspend fun chargePosParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // Unknown models are not rejected here. deviceType is used only to choose cmdType and in
        // the log.
        val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())
        val parameter = params.parserServiceTeleproData
        val chargePos = if (parameter.get(PinsBLEIPGResReformerKey.charge_pos.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.charge_pos.rawValue) as MutableMap<String,Any> else null
        if (chargePos != null) {
            if (chargePos.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                if (params.data in 0..3) {
                    chargePos.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = params.data)
                }
            }
        }
        // The args are built before cmdType is chosen and are the same for both command types.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        // Non-group devices send SpecProgram. Any other result, including a null deviceType, sends
        // ChargePos.
        val cmdType = if (deviceType?.isNonGroups() == true) {
            "SpecProgram"
        } else {
            "ChargePos"
        }
        val map = reformTelectrlInstructionMap(
            cmdType = cmdType,
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds GetExceptionLog. The telepro data is forwarded unchanged, and the args carry only the
     * handshake alongside zeros.
     */
    override suspend fun getExceptionEventParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取异常事件指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "GetExceptionLog",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取异常事件指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds ClearExceptionLog with the same args layout as the exception-log read. Only the
     * command type differs.
     */
    override suspend fun clearExceptionEventParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "清除异常事件指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "ClearExceptionLog",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "清除异常事件指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds GetOperationLog. Its args omit the pulseModeChange entry that the exception-log
     * builders include.
     */
    override suspend fun getOperationLogParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val parameter = params.parserServiceTeleproData
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "GetOperationLog",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds MRICtrl. params.data is the MRI mode and is written into mri_mode.origin when that
     * origin exists. operatorType is taken from the caller.
     */
    override suspend fun mriCtrlParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取MRI控制指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val status = params.data
        val parameter = params.parserServiceTeleproData
        val mriMode = if (parameter.get(PinsBLEIPGResReformerKey.mri_mode.rawValue) != null) parameter.get(PinsBLEIPGResReformerKey.mri_mode.rawValue) as MutableMap<String,Any> else null
        if (mriMode != null) {
            if (mriMode.get(PinsBLEIPGResReformerKey.origin.rawValue) != null) {
                mriMode.set(key = PinsBLEIPGResReformerKey.origin.rawValue,value = status)
            }
        }
        // The caller's operatorType is the only params value in the args besides the handshake.
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "MRICtrl",
            model = params.model,
            extendArgs = JsonTools.toString(parameter) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取MRI控制指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds PatientInfoPro with the telepro data as extendArgs and a null argsString. No
     * handshake or device check is made, so this builder always returns success.
     */
    override suspend fun patientInfoSetParamsReformer(params: ParserServiceInstructionPatientInfoSetParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取患者信息编程指令-解析服务入参拼接开始" )
        val map = reformTelectrlInstructionMap(
            cmdType = "PatientInfoPro",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = null,
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取MRI控制指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds SpecProgram with zeroed args and the telepro data forwarded unchanged. It is the only
     * builder here that logs a rejected short handshake.
     */
    override suspend fun specialFunctionParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取特殊功能指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取特殊功能指令-解析服务入参拼接失败,handshakeResult为空" )
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "SpecProgram",
            model = params.model,
            extendArgs = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取特殊功能指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the extended charge-level command map directly instead of through
     * reformTelectrlInstructionMap. The command type comes from PinsBLEIPGInsType.CHARGE_POS_EXT,
     * argsString and extendArgs are empty, and the charge level, op type and op data travel as
     * top-level entries.
     */
    override suspend fun chargePosExtParamsReformer(params: ParserServiceInstructionChargePodsExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // Here the handshake is a JSON string under its own key rather than an entry inside
        // argsString. deviceCode 4 and lang "zh" are the same for every call.
        val map = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.cmdType.rawValue to PinsBLEIPGInsType.CHARGE_POS_EXT.instructionCmdType(),
            PinsBLEIPGResReformerKey.model.rawValue to params.model,
            PinsBLEIPGResReformerKey.SN.rawValue to params.sn,
            PinsBLEIPGResReformerKey.handshake.rawValue to JsonTools.toString(params.handshakeResult),
            PinsBLEIPGResReformerKey.argsString.rawValue to "",
            PinsBLEIPGResReformerKey.extendArgs.rawValue to "",
            PinsBLEIPGResReformerKey.protocolType.rawValue to params.protocolType,
            PinsBLEIPGResReformerKey.charge_pos.rawValue to params.chargePods,
            PinsBLEIPGResReformerKey.op_type.rawValue to params.operatorType,
            PinsBLEIPGResReformerKey.op_data.rawValue to params.data,
            PinsBLEIPGResReformerKey.deviceCode.rawValue to 4,
            PinsBLEIPGResReformerKey.lang.rawValue to "zh",
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds OpenBLE for the stimulator Bluetooth switch. The telepro data is forwarded unchanged,
     * and params.data and operatorType are not used.
     */
    override suspend fun ipgBlueSwitchParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激器蓝牙开关与使能指令-解析服务入参拼接开始" )
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val teleData = params.parserServiceTeleproData
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.groupID.rawValue to 0,
            PinsBLEIPGResReformerKey.eventID.rawValue to 0,
            PinsBLEIPGResReformerKey.useProgram.rawValue to 0,
            PinsBLEIPGResReformerKey.operatorType.rawValue to 0,
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
            PinsBLEIPGResReformerKey.testAmp.rawValue to 0,
            PinsBLEIPGResReformerKey.pulseModeChange.rawValue to 0,
        )
        val map = reformTelectrlInstructionMap(
            cmdType = "OpenBLE",
            model = params.model,
            extendArgs = JsonTools.toString(teleData) ?: "",
            argsString = JsonTools.toString(future) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激器蓝牙开关与使能指令-解析服务入参拼接成功，deviceType:${PinsBLEDeviceType.getPinsBLEDeviceType(params.model.toString())}" )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Returns the self-diagnosis command map. A handshake below the minimum size is the only input
     * it rejects.
     */
    override suspend fun ipgSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
        )
        // Both self-diagnosis builders send the same TELEMETRY command with only the handshake in
        // args and empty teleproData. This one passes deviceCode 3; the function self-diagnosis
        // leaves reformTelectrlInstructionMap's default.
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            extendArgs = "" ,
            argsString = JsonTools.toString(future),
            protocolType = params.protocolType,
            SN = params.sn,
            deviceCode = 3)
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * A short handshake is the only rejected input. Otherwise the build returns success.
     */
    override suspend fun ipgFunctionSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val future = mapOf<String,Any>(
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult,
        )

        // Identical to ipgSelfDiagnosisParamsReformer except that deviceCode keeps its default.
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            extendArgs = "" ,
            argsString = JsonTools.toString(future),
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult.init().success(resultInfo = map)
    }

    /**
     * Builds the monitor-data index read. This family checks telemetryResult instead of the
     * handshake size: a null or empty telemetry result fails, and that string goes unchanged into
     * extendArgs.
     */
    override suspend fun monitorDataIndexReadParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // argsString is written by hand as a one-key JSON object. If toJson yields [1,2] for the
        // handshake, argsString becomes {"Handshake":[1,2]}.
        val handshakeRes = "{\"Handshake\":" + JsonTools.toJson(params.handshakeResult) + "}"
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_INDEX_READ.instructionCmdType(),
            model = params.model,
            extendArgs = params.telemetryResult ,
            argsString   = handshakeRes,
            protocolType = params.protocolType,
            SN = params.sn
        )

        return PinsBLEResult.init().success(map)
    }

    /**
     * Builds the monitor-data read. telemetryResult must be non-empty and is forwarded as
     * extendArgs, while the serialized indexReadResult becomes argsString. The handshake is not
     * sent.
     */
    override suspend fun monitorDataReadParamsReformer(params: ParserServiceInstructionMonitorDataReadParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // indexReadResult is not checked. If JsonTools.toString returns null, that null is passed
        // on as argsString.
        val teleData = JsonTools.toString(params.indexReadResult)
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ.instructionCmdType(),
            model = params.model,
            extendArgs = params.telemetryResult ,
            argsString = teleData,
            protocolType = params.protocolType,
            SN = params.sn
        )

        return PinsBLEResult.init().success(map)
    }

    /**
     * Builds the monitor-data clear command with the telemetry result as extendArgs and an empty
     * argsString. Only a null or empty telemetryResult is rejected.
     */
    override suspend fun monitorDataClearParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_CLEAR.instructionCmdType(),
            model = params.model,
            extendArgs = params.telemetryResult ,
            argsString = "" ,
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult.init().success(map)
    }

    /**
     * Builds the telemetry-period control command with empty argsString and extendArgs. Nothing is
     * validated, so it always returns success.
     */
    override suspend fun telePeroidCtrlParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val map = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELE_PEROID_CTRL.instructionCmdType(),
            model = params.model,
            extendArgs = "",
            argsString = "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult.init().success(map)
    }

}
