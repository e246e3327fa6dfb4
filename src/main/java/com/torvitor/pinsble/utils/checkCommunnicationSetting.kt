/*
 * Decides which communication or security mode applies to a stimulator or charger by matching
 * serial numbers against a stored JSON array of configuration entries. A caller first stores that
 * array and a default-security flag through updateIpgSetting, and every check afterwards reads
 * that shared state. The handshake and charger checks both go through checkSetting, then adjust
 * its answer by the global BluetoothSecurityMode on PinsBLE.shared. The BLE-only checks look up an
 * entry by related_sn, and getBLEOnlySetting falls back to the MAC and serial the device reports
 * itself.
 */
package com.torvitor.pinsble.utils

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey

class checkCommunnicationSetting {
    // 伴生对象用来实现单例模式
    companion object {
        /**
         * The single shared instance is built on first access; SYNCHRONIZED lets only one thread
         * construct it, so all callers share one configuration state.
         */
        val instance : checkCommunnicationSetting by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            checkCommunnicationSetting()
        }
    }
    /**
     * Holds JSON array text whose entries carry keys such as sn, sn_tail, related_sn, reason_code,
     * model_value, model_name and ipg_mac; an empty string means nothing is configured, and
     * checkSetting then returns NONE.
     */
    private var communicationSetting : String = ""
    /**
     * Read only in serverConfig mode: when false and no entry matches, the handshake check returns
     * IPGSafeClose instead of NONE.
     */
    private var defaultIpgNeedSecurity : Boolean = true

    /**
     * Replaces both values together; nothing is merged with earlier settings, and later checks
     * read only what was stored last.
     */
    fun updateIpgSetting(ipgSetting : String, defaultNeedSecurity :Boolean = true){
        communicationSetting = ipgSetting
        defaultIpgNeedSecurity = defaultNeedSecurity
    }

    fun clearBLEOnlySetting(chargerSn: String): String {
        val settingArray = try {
            // The elvis operator covers a null result and the catch covers text that does not
            // parse, so both become an empty array and the method still writes back a valid "[]".
            JSONObject.parseArray(communicationSetting) ?: JSONObject.parseArray("[]")
        } catch (_: Exception) {
            JSONObject.parseArray("[]")
        }
        // Walks from the end so that removeAt does not shift entries not yet visited; for example,
        // if entries 1 and 2 both match, removing 2 first leaves 1 at its index.
        for (index in settingArray.size - 1 downTo 0) {
            val item = settingArray.getJSONObject(index) ?: continue
            val relatedSn = item.getString("related_sn")?.trim() ?: continue
            // Both sides are trimmed, so " R1 " and "R1" count as the same charger; entries for
            // other chargers and entries of any other reason_code are kept.
            if (relatedSn != chargerSn.trim()) continue
            val reasonCode = item.getInteger("reason_code")
            if (reasonCode != null && reasonCode == CommunnicationSettingType.BLEOnly.type) {
                settingArray.removeAt(index)
            }
        }
        val cleared = settingArray.toJSONString()
        // Writes the pruned array back, so later checks on this instance no longer see the removed
        // BLE-only entries.
        communicationSetting = cleared
        return cleared
    }

    /**
     * 根据握手数据获取刺激器的通信配置
     */
    fun checkIpgSettingByHandShake(data : ByteArray, pinsBLECommandType:PinsBLECommandType? = null): CommunnicationSettingType {
        // Needs at least 5 bytes; data[1] is read as the model byte and the serial is taken from
        // the same data by PinsBLEUtils.getPulserSerial.
        if (data.size < 5) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取通信配置失败，握手返回数据长度小于5，握手返回数据：${JsonTools.toString(data)}")
            return CommunnicationSettingType.NONE
        }
        val model = data[1]
        val sn = PinsBLEUtils.getPulserSerial(data)
        // Byte is signed in Kotlin, so a model byte of 0 or one with the high bit set (read as
        // negative) is rejected here with NONE.
        if(sn.isNullOrEmpty() || model <=0){
            PinsBLELogUtils.share.PinsBLELogWaring("获取通信配置失败，获取设备sn失败，sn为空或者model小于0")
            return CommunnicationSettingType.NONE
        }
        var deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(model.toString())
        // An unknown model maps to PINS, and PINS is then refused, so only recognised non-PINS
        // types get past this point.
        if(deviceType == null)
            deviceType = PinsBLEDeviceType.PINS
        if(deviceType == PinsBLEDeviceType.PINS){
            PinsBLELogUtils.share.PinsBLELogWaring("获取通信配置失败，当前设备类型不支持")
            return CommunnicationSettingType.NONE
        }
        PinsBLELogUtils.share.PinsBLELogWaring("获取通信配置，当前刺激器序列号:$sn,deviceType:${deviceType.name}")
        var returnResult = checkIpgSetting(sn, deviceType, pinsBLECommandType)
        // The security mode decides how the raw result is changed: deviceStatus keeps only PPM and
        // otherwise uses the bound device's flag, serverConfig turns NONE into IPGSafeClose only
        // when defaultIpgNeedSecurity is false, and disable always turns NONE into IPGSafeClose.
        if(PinsBLE.shared.defaultNeedSecurity == BluetoothSecurityMode.deviceStatus) {
            if (returnResult != CommunnicationSettingType.PPM) {
                val patientProgrammerBindInfo = PinsBLE.shared.patientProgrammer
                val bindDevice = PinsBLEBindDevice.getTargetBindDevice(
                    patientProgrammerBindInfo?.deviceId ?: "",
                    patientProgrammerBindInfo?.deviceType ?: PinsBLEDeviceType.PINS
                )
                // With no matching bound device, PinsBLE.shared.deviceSecurityDefault decides;
                // false gives IPGSafeClose and true gives NONE, even when the configuration said
                // IPGSafeClose.
                val ipgEnabled = bindDevice?.bluetoothSecurityEnabled ?: PinsBLE.shared.deviceSecurityDefault
                if (!ipgEnabled) {
                    returnResult = CommunnicationSettingType.IPGSafeClose
                } else {
                    returnResult = CommunnicationSettingType.NONE
                }
            }
        }else if(PinsBLE.shared.defaultNeedSecurity == BluetoothSecurityMode.serverConfig){
            if(returnResult == CommunnicationSettingType.NONE && !defaultIpgNeedSecurity){
                PinsBLELogUtils.share.PinsBLELogWaring("当前没有通信配置，并且，默认是否需要蓝牙安全，defaultIpgNeedSecurity:${defaultIpgNeedSecurity},${deviceType.name}将使用刺激器蓝牙安全开后门")
                returnResult = CommunnicationSettingType.IPGSafeClose
            }
        } else if (PinsBLE.shared.defaultNeedSecurity == BluetoothSecurityMode.disable) {
            if(returnResult == CommunnicationSettingType.NONE)
                returnResult = CommunnicationSettingType.IPGSafeClose
        }
        return returnResult
    }

    fun checkIpgSetting(sn:String,deviceType: PinsBLEDeviceType,@Suppress("UNUSED_PARAMETER") pinsBLECommandType:PinsBLECommandType? = null): CommunnicationSettingType {
        return checkSetting(sn, deviceType)
    }

    /**
     * chargeSafeStatus and chargeDefault go on to checkSetting, where chargeSafeStatus 0 lets
     * chargeSafeOpen through and 1 lets chargeSafeClose through; in deviceStatus mode both charge
     * results are cut back to NONE.
     */
    fun checkChargeSetting(sn:String, deviceType: PinsBLEDeviceType, chargeSafeStatus : Int, chargeDefault : Int): CommunnicationSettingType {
        var settingType : CommunnicationSettingType = checkSetting(sn, deviceType, chargeSafeStatus, chargeDefault)
        if(PinsBLE.shared.defaultNeedSecurity == BluetoothSecurityMode.deviceStatus) {
            if (settingType == CommunnicationSettingType.chargeSafeOpen || settingType == CommunnicationSettingType.chargeSafeClose) {
                settingType = CommunnicationSettingType.NONE
            }
        }
        return settingType
    }

    fun checkBLEOnlySetting(bindedSn: String): BLEOnlySettingResult {
        // Blank input returns a default BLEOnlySettingResult before any parsing is done.
        if (communicationSetting.isBlank() || bindedSn.isBlank()) {
            return BLEOnlySettingResult()
        }
        return try {
            val configuredArray = JSONObject.parseArray(communicationSetting)
            val configuredList = (0 until configuredArray.size).mapNotNull { configuredArray.getJSONObject(it) }
            // When several entries share the related_sn, only the last one counts, so if it is not
            // BLE-only the result is the default even when an earlier entry was BLE-only.
            val bleOnlyItem = configuredList.filter { it.getString("related_sn")?.trim() == bindedSn.trim() }.lastOrNull()
            if (bleOnlyItem == null) {
                return BLEOnlySettingResult()
            }
            val reasonCode = bleOnlyItem.getInteger("reason_code") ?: return BLEOnlySettingResult()
            if (CommunnicationSettingType.getCommunicationSettingType(reasonCode) != CommunnicationSettingType.BLEOnly) {
                return BLEOnlySettingResult()
            }

            val modelName = bleOnlyItem.getString("model_name")?.trim().orEmpty()
            val modelValue = bleOnlyItem.getInteger("model_value")
            // model_name is matched against the enum constant names ignoring case, so "pins" and
            // "PINS" both select PINS, and PINS is then refused by isIpg in the checks below.
            val ipgType = PinsBLEDeviceType.values().firstOrNull { it.name.equals(modelName, true) }
            val ipgMac = bleOnlyItem.getString("ipg_mac")?.trim().orEmpty()
            // sn is preferred; sn_tail is used only when sn is missing or blank after trimming.
            val ipgSerial = bleOnlyItem.getString("sn")?.trim().orEmpty()
                .ifEmpty { bleOnlyItem.getString("sn_tail")?.trim().orEmpty() }

            // The first failed check gives the logged reason, so an entry with both a bad
            // model_name and a blank ipg_mac reports only the model_name.
            val invalidReason = when {
                ipgType == null || !ipgType.isIpg() -> "model_name无效:$modelName"
                modelValue == null || modelValue <= 0 -> "model_value无效:$modelValue"
                ipgMac.isEmpty() -> "ipg_mac无效:$ipgMac"
                ipgSerial.isEmpty() -> "sn和sn_tail均为空"
                else -> null
            }
            // The ipgType null test repeats what invalidReason already covers; it lets the
            // compiler treat ipgType as non-null in the CONFIGURED branch below.
            if (!invalidReason.isNullOrEmpty() || ipgType == null) {
                PinsBLELogUtils.share.PinsBLELogWaring("纯蓝牙通信配置无效,chargerSn:${bindedSn.trim()},${invalidReason}")
                return BLEOnlySettingResult(
                    state = BLEOnlySettingState.INVALID)
            }
            PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为纯蓝牙模式,chargerSn:${bindedSn.trim()},ipgType:${ipgType.name},ipgMac:$ipgMac,ipgSerial:$ipgSerial")
            BLEOnlySettingResult(
                state = BLEOnlySettingState.CONFIGURED,
                setting = BLEOnlySetting(
                    ipgType = ipgType,
                    ipgMac = ipgMac.uppercase(),
                    ipgSerial = ipgSerial
                )
            )
        } catch (e: Exception) {
            val invalidReason = "解析纯蓝牙通信配置异常:${e.message}"
            PinsBLELogUtils.share.PinsBLELogWaring(invalidReason)
            BLEOnlySettingResult(
                state = BLEOnlySettingState.INVALID)
        }
    }

    fun getBLEOnlySetting(
        chargerSn: String,
        configuredResult: BLEOnlySettingResult = checkBLEOnlySetting(chargerSn)
    ): BLEOnlySetting? {
        val reformedInfo = PinsBLE.shared.patientProgramService.commandFactory?.reformedInfo
        // A missing key or a non-Int value counts as 0, so only a reported status of exactly 1
        // lets the method return a setting; any other status returns null even when a configured
        // entry exists.
        val ipgBleStatus = reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus)?.parser as? Int ?: 0
        if (ipgBleStatus != 1) {
            return null
        }
        if (configuredResult.state == BLEOnlySettingState.CONFIGURED) {
            return configuredResult.setting
        }
        val ipgBleMac =  reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ipgBLEMac)?.parser as? String ?: ""
        val ipgBleSn =  reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ipgBLESerial)?.parser as? String ?: ""
        // The device type comes from the serial prefix, and the fallback is accepted only when the
        // MAC and serial are both non-empty and that type is an IPG.
        val ipgType = PinsBLEDeviceType.getDeviceTypeBySerialPrefix(ipgBleSn)
        if (ipgBleMac.isNotEmpty() && ipgBleSn.isNotEmpty() &&  ipgType != null && ipgType.isIpg()) {
            return BLEOnlySetting(
                ipgType = ipgType,
                ipgMac = ipgBleMac,
                ipgSerial = ipgBleSn
            )
        }
        return null
    }

    /**
     * Scans entries in array order and returns at the first entry that decides the result; entries
     * lacking sn or an Int reason_code are skipped, and model_value selects which serial field is
     * compared.
     */
    private fun checkSetting(
        sn: String,
        deviceType: PinsBLEDeviceType,
        chargeSafeStatus : Int = -1,
        chargeDefault : Int = -1,
        @Suppress("UNUSED_PARAMETER") pinsBLECommandType:PinsBLECommandType? = null
    ): CommunnicationSettingType {
        if (communicationSetting.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为空，使用${PinsBLE.shared.communicationType}")
            return CommunnicationSettingType.NONE
        }
        try {
            val jsonArray = JSONObject.parseArray(communicationSetting)
            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (i in 0 until jsonArray.size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val ipgMacMap = jsonObject.getString("sn")
                    ipgMacMap?.let {
                        val ipgSnTail = jsonObject.getString("sn_tail") ?: ""
                        // The cast accepts only an Int; a reason_code stored in any other form
                        // skips the entry without an error.
                        val reasonCode = jsonObject["reason_code"] as? Int
                        reasonCode?.let {
                            val settingType = CommunnicationSettingType.getCommunicationSettingType(reasonCode)
                            val ipgType = jsonObject["model_value"] as? Int ?: 0
                            var ipgTypeMap = PinsBLEDeviceType.getPinsBLEDeviceType(ipgType.toString())
                            if (ipgTypeMap == null) {
                                ipgTypeMap = PinsBLEDeviceType.PINS
                            }
                            //ipg相关
                            if(ipgTypeMap.isIpg()) {
                                // IPG entries are matched on sn_tail; a match with the wrong
                                // device type or another reason code does not return, so the scan
                                // goes on to later entries.
                                if(ipgSnTail == sn) {
                                    when (settingType) {
                                        CommunnicationSettingType.PPM -> {
                                                //只有与寄主匹配才处理，否则按NONE处理
                                            if(ipgTypeMap == deviceType) {
                                                // For the joinpins app type, PPM applies only when
                                                // the current command type is telemetry; otherwise
                                                // this matching entry yields NONE and ends the scan.
                                                if(PinsBLE.shared.appType == PinsBLEAppType.joinpins){
                                                    if(PinsBLE.shared.pinsBLECommandType == PinsBLECommandType.telemetry){
                                                        PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为纯PPM")
                                                        return CommunnicationSettingType.PPM
                                                    }else{
                                                        PinsBLELogUtils.share.PinsBLELogWaring("当前APP是嘉医有品，业务类型不是自诊/远程，不支持纯PPM,配置的纯PPM不生效")
                                                        return CommunnicationSettingType.NONE
                                                    }
                                                }
                                                PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为纯PPM")
                                                return CommunnicationSettingType.PPM
                                            }
                                        } CommunnicationSettingType.IPGSafeClose -> {
                                            //只有与寄主匹配才处理，否则按NONE处理
                                            if(ipgTypeMap == deviceType) {
                                                PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为ipg安全认证后门开启")
                                                return CommunnicationSettingType.IPGSafeClose
                                            }
                                        } else -> {
                                        }
                                    }
                                }
                            } else {
                                // Non-IPG entries, including those whose model_value is unknown
                                // and mapped to PINS, are matched on the sn field, and any match
                                // returns at once; for example, a handshake call passes
                                // chargeSafeStatus -1, so a matching chargeSafeOpen entry returns
                                // NONE.
                                if(sn == ipgMacMap) {
                                    when (settingType) {
                                        CommunnicationSettingType.chargeSafeOpen -> {
                                            if(chargeSafeStatus == 0) {
                                                PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为r803安全认证后门关闭")
                                                return CommunnicationSettingType.chargeSafeOpen
                                            } else {
                                                PinsBLELogUtils.share.PinsBLELogWaring("r803安全认证后门早已关闭")
                                                return CommunnicationSettingType.NONE
                                            }
                                        } CommunnicationSettingType.chargeSafeClose -> {
                                            if(chargeSafeStatus == 1) {
                                                PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为r803安全认证后门开启")
                                                return CommunnicationSettingType.chargeSafeClose
                                            } else {
                                                return CommunnicationSettingType.NONE
                                            }
                                        } else -> {
                                            return CommunnicationSettingType.NONE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                PinsBLELogUtils.share.PinsBLELogWaring("当前设备通信配置：无")
                return CommunnicationSettingType.NONE
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring("当前通信配置为空,使用${PinsBLE.shared.communicationType}")
                return CommunnicationSettingType.NONE
            }
        } catch (e: Exception) {
            PinsBLELogUtils.share.PinsBLELogWaring("解析通信配置异常:${e.message}")
            return CommunnicationSettingType.NONE
        }
    }
}
