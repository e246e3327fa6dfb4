/*
 * Turns raw BLE response packets into maps from PinsBLEPatientProgrammarResReformerKey to
 * ParserInfo, each pairing a display value with the ints it was read from. Every reform method
 * first checks a minimum packet length and returns an empty map when the packet is shorter. It
 * then converts the bytes with PinsBLEUtils.byteArrayToUnsignedIntArray and drops index 0, so
 * field offsets count from the second byte. Multi-byte numbers are little-endian, and some are
 * divided by 10 or 100. The serial-number prefix comes from type, which the secondary constructor
 * sets and reformData reads.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.utils.PinsBLEUtils

/**
 * 硬件平台基本信息解析
 */
class R803RequestBaseInfoResponseReformer() : PinsBLEPatientProgrammarResponseReformer() {

    /**
     * 基本信息解析
     */
    constructor(type: PinsBLEDeviceType) : this() {
        // Stores the device type whose serialPrefix reformData puts in front of the decoded serial
        // number.
        this.type = type
    }

    /**
     * Decodes version, date, communication, serial number, PCBA version, PCBA number and machine
     * mode, in that order, from fixed offsets.
     */
    override fun reformData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val value = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // 36 bytes are required although the last field read sits at data index 24, so shorter
        // packets give an empty map rather than an index error.
        if (data.size < 36) {
            return value
        }
        // parserArray[k] is data[k + 1], and every offset below is against parserArray.
        val parserArray = PinsBLEUtils.byteArrayToUnsignedIntArray(data).sliceArray(1..35)
        // Three bytes 1, 2, 3 give "V1.2.3".
        val softVersion = "V${parserArray[0]}.${parserArray[1]}.${parserArray[2]}"
        value[PinsBLEPatientProgrammarResReformerKey.softVersion] = ParserInfo(softVersion, parserArray.sliceArray(0..2))
        // The year byte is offset by 2000, and no part is zero padded, so month 5 prints as 5
        // rather than 05.
        val date = "${parserArray[3] + 2000}-${parserArray[4]}-${parserArray[5]}"
        value[PinsBLEPatientProgrammarResReformerKey.date] = ParserInfo(date, parserArray.sliceArray(3..5))
        val communication = parserArray[6]
        value[PinsBLEPatientProgrammarResReformerKey.communication] = ParserInfo(communication, intArrayOf(parserArray[6]))
        val machineSnArr = parserArray.sliceArray(7..15)
        // The text is decoded from the original bytes data[8..16], the same nine positions as
        // parserArray[7..15], while ParserInfo keeps the int form.
        val machineSn = String(data.sliceArray(8..16), Charsets.US_ASCII)
        value[PinsBLEPatientProgrammarResReformerKey.machineSn] = ParserInfo(type.serialPrefix + machineSn, machineSnArr)
        val pcbaVersion = parserArray[16]
        value[PinsBLEPatientProgrammarResReformerKey.pcbaVersion] = ParserInfo(pcbaVersion, intArrayOf(parserArray[16]))
        val pcbaNoArr = parserArray.sliceArray(17..22)
        // data[18..23] lines up with parserArray[17..22] because of the one-byte shift.
        val pcbaNo = String(data.sliceArray(18..23), Charsets.US_ASCII)
        value[PinsBLEPatientProgrammarResReformerKey.pcbaNo] = ParserInfo(pcbaNo, pcbaNoArr)
        val machineMode = parserArray[23]
        value[PinsBLEPatientProgrammarResReformerKey.machineMode] = ParserInfo(machineMode, intArrayOf(parserArray[23]))
        return value
    }

    /**
     * Needs 20 bytes but reads only the first four values after the leading byte: battery, charge
     * status, efficiency and error code.
     */
    override fun reformChargeStatusData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val value = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        if (data.size < 20) {
            return value
        }
        val parserArray = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        // 从 01开始
        val parserArr = parserArray.sliceArray(1..19)
        val batteryPower = parserArr[0]
        // Battery is shown as a percentage string, so 80 becomes "80%", while the other three stay
        // ints.
        value[PinsBLEPatientProgrammarResReformerKey.ipgBattery] = ParserInfo("${batteryPower}%", intArrayOf(parserArr[0]))
        val chargeStatus = parserArr[1]
        value[PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus] = ParserInfo(chargeStatus, intArrayOf(parserArr[1]))
        val chargeEfficiency = parserArr[2]
        value[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiency] = ParserInfo(chargeEfficiency, intArrayOf(parserArr[2]))
        val errorType = parserArr[3]
        value[PinsBLEPatientProgrammarResReformerKey.ipgChargeErrorCode] = ParserInfo(errorType, intArrayOf(parserArr[3]))

        // The logged array still includes the leading byte, so its indices are one above those in
        // parserArr.
        PinsLog.log("0x41通知数据 data:${JsonTools.toString(parserArray)} 刺激器电池电量: $batteryPower " +
                "充电状态: $chargeStatus 充电效率: $chargeEfficiency 错误类型: $errorType")
        return value
    }

    /**
     * Bytes 1 and 2 give the stroke function switch and mode, and a packet of fewer than 3 bytes
     * gives an empty map.
     */
    override fun reformStrokeFunction(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val value = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        if (data.size < 3) {
            return value
        }
        val strokeFunction = PinsBLEUtils.byteArrayToUnsignedIntArray(data).sliceArray(1..2)
        val strokeFunctionSwitch = strokeFunction[0]
        value[PinsBLEPatientProgrammarResReformerKey.strokeFunctionSwitch] = ParserInfo(strokeFunctionSwitch, intArrayOf(strokeFunction[0]))
        val strokeFunctionMode = strokeFunction[1]
        value[PinsBLEPatientProgrammarResReformerKey.strokeFunctionMode] = ParserInfo(strokeFunctionMode, intArrayOf(strokeFunction[1]))
        return value
    }

    /**
     * Same layout as reformStrokeFunction: byte 1 is the charger switch and byte 2 the IPG switch.
     */
    override fun reformBluetoothSafeSwitch(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val value = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        if (data.size < 3) {
            return value
        }
        val bluetoothSwitch = PinsBLEUtils.byteArrayToUnsignedIntArray(data).sliceArray(1..2)
        val chargerSafeSwitch = bluetoothSwitch[0]
        value[PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch] = ParserInfo(chargerSafeSwitch, intArrayOf(bluetoothSwitch[0]))
        val ipgSafeSwitch = bluetoothSwitch[1]
        value[PinsBLEPatientProgrammarResReformerKey.ipgSafeSwitch] = ParserInfo(ipgSafeSwitch, intArrayOf(bluetoothSwitch[1]))
        return value
    }

    /**
     * Walks the 50 values after the leading byte with a running offset i. Each field advances i by
     * its width, so inserting or resizing a field shifts every later one. The last value read is
     * parserArray[47].
     */
    override fun reformChargeTestInfo(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mapData = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        if (data.size < 51) {
            return mapData
        }
        val parserArray = PinsBLEUtils.byteArrayToUnsignedIntArray(data).sliceArray(1..50)
/*        1. 刺激器电压，2字节，小端在前，/100
        2. 整流滤波电压，2字节，小端在前，/100
        3. 刺激器充电电流，2字节，小端在前，/10
        4. 充电档位，1字节
        5. 充电芯片状态位
        6. 钛壳温度
        7.CEM43
        8.基准温度
        9.本机电压
        10.当前充电效率
        11.六个效率下充电时间
        12.发射电压
        13.半桥状态
        14.工作电流
        15.线圈温度
        16.上次停冲时间
        17.上次关机时间
        18.充电状态：
        19.发射故障类型
        20.充电效率计算值
        21.充电发射错误日志
        22.充电效率数值*/
        var i = 0
        // 刺激器电压
        val ipgVoltage = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 100
        // Two-byte values are little-endian: the byte at i + 1 times 256 plus the byte at i. Bytes
        // 0x2C, 0x01 give 300, which is 3.00 after dividing by 100. The range i..1 covers bytes 0
        // and 1 because i is still 0 here.
        mapData[PinsBLEPatientProgrammarResReformerKey.IPGVoltage] = ParserInfo(ipgVoltage, parserArray.sliceArray(i..1))
        i += 2
        // 整流滤波电压
        val ipgChargeVoltage = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 100
        mapData[PinsBLEPatientProgrammarResReformerKey.IPGChargeVoltage] = ParserInfo(ipgChargeVoltage, parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 刺激器充电电流
        val ipgCurrent = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 10
        // Current is divided by 10, unlike the two voltages before it.
        mapData[PinsBLEPatientProgrammarResReformerKey.IPGCurrent] = ParserInfo(ipgCurrent, parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 充电档位
        val chargeGear = parserArray[i]
        // Gear 3 is shown as "3档".
        val ipgCurrentCharge = String.format("%d档", chargeGear)
        mapData[PinsBLEPatientProgrammarResReformerKey.IPGCurrentcharge] = ParserInfo(ipgCurrentCharge, intArrayOf(parserArray[i]))
        i += 1
        // 充电芯片状态位
        val chipStatus = String.format("%d", parserArray[i])
        mapData[PinsBLEPatientProgrammarResReformerKey.chipStatus] = ParserInfo(chipStatus, intArrayOf(parserArray[i]))
        i += 1
        // 钛壳温度
        val tiShellTemp = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 10
        // Bytes 0x6E, 0x01 give 366, and dividing by 10 gives 36.6, which is stored as the string
        // "36.60".
        mapData[PinsBLEPatientProgrammarResReformerKey.TiShellTemp] = ParserInfo(String.format("%.02f", tiShellTemp), parserArray.sliceArray(i..(i + 1)))
        i += 2
        // CEM43
        val cem43 = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 100
        mapData[PinsBLEPatientProgrammarResReformerKey.CEM43] = ParserInfo(String.format("%.02f", cem43), parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 基准温度
        val environmentTemp = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 10
        mapData[PinsBLEPatientProgrammarResReformerKey.referenceTemp] = ParserInfo(String.format("%.02f", environmentTemp), parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 本机电压
        val localVoltage = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 100
        // Divided by 100 and shown with two decimals and the unit " V".
        mapData[PinsBLEPatientProgrammarResReformerKey.machineVoltage] = ParserInfo(String.format("%.02f V", localVoltage), parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 当前充电效率
        val chargeEfficiency = parserArray[i]
        mapData[PinsBLEPatientProgrammarResReformerKey.chargeEfficiency] = ParserInfo(chargeEfficiency, intArrayOf(parserArray[i]))
        i += 1
        // 六个效率下充电时间
        val chargeTime = String.format(
            "效率1:%d,效率2:%d,效率3:%d,效率4:%d,效率5:%d,效率6:%d",
            parserArray[i++],
            parserArray[i++],
            parserArray[i++],
            parserArray[i++],
            parserArray[i++],
            parserArray[i++]
        )
        // The i++ arguments are evaluated left to right, reading offsets 17 to 22 and leaving i at
        // 23. So the raw slice is i - 6..i - 1 and no separate increment follows.
        mapData[PinsBLEPatientProgrammarResReformerKey.chargeTime] = ParserInfo(chargeTime, parserArray.sliceArray(i - 6..i - 1))
        // 发射电压
        val emissionVoltage = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 100
        mapData[PinsBLEPatientProgrammarResReformerKey.emissionVoltage] = ParserInfo(emissionVoltage, parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 半桥使能
        val halfBridge = parserArray[i]
        mapData[PinsBLEPatientProgrammarResReformerKey.halfBridgeEnergy] = ParserInfo(halfBridge, intArrayOf(parserArray[i]))
        i += 1
        // 工作电流
        val workCurrent = (parserArray[i + 1] * 256 + parserArray[i]).toDouble() / 10
        // Divided by 10 and shown with two decimals and " mA".
        mapData[PinsBLEPatientProgrammarResReformerKey.workCurrent] = ParserInfo(String.format("%.02f mA", workCurrent), parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 线圈温度（有符号，取原始数据，原始数据比 parserArray 多一个字节偏移）
        val coilTemp = PinsBLEUtils.convertToSignedNumber(data[i + 1].toInt(), data[i + 2].toInt()).toDouble() / 10
        // Reads from data, not parserArray, at i + 1 and i + 2 (data indices 29 and 30, matching
        // parserArray 28 and 29), passing the low byte and then the high byte to
        // convertToSignedNumber. Byte.toInt sign-extends, so these raw ints can be negative,
        // unlike those of every other field.
        mapData[PinsBLEPatientProgrammarResReformerKey.coilTemp] = ParserInfo(String.format("%.02f", coilTemp), intArrayOf(data[i + 1].toInt(), data[i + 2].toInt()))
        i += 2
        // 上次停冲时间
        val lastStopTime = String.format("%d-%02d-%02d %02d:%02d:%02d", parserArray[i] + 2000, parserArray[i + 1], parserArray[i + 2], parserArray[i + 3], parserArray[i + 4], parserArray[i + 5])
        // Six bytes give year, month, day, hour, minute and second. The year is offset by 2000 and
        // the rest are zero padded to two digits.
        mapData[PinsBLEPatientProgrammarResReformerKey.lastStopTime] = ParserInfo(lastStopTime, parserArray.sliceArray(i..(i + 5)))
        i += 6
        // 上次关机时间
        val lastPowerOffTime = String.format("%d-%02d-%02d %02d:%02d:%02d", parserArray[i] + 2000, parserArray[i + 1], parserArray[i + 2], parserArray[i + 3], parserArray[i + 4], parserArray[i + 5])
        mapData[PinsBLEPatientProgrammarResReformerKey.lastPowerOffTime] = ParserInfo(lastPowerOffTime, parserArray.sliceArray(i..(i + 5)))
        i += 6
        // 充电状态
        val chargeStatus = parserArray[i]
        // Uses the same ipgChargeStatus key that reformChargeStatusData fills.
        mapData[PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus] = ParserInfo(chargeStatus, intArrayOf(parserArray[i]))
        i += 1
        // 发射故障类型
        val emissionFaultType = parserArray[i]
        mapData[PinsBLEPatientProgrammarResReformerKey.errorType] = ParserInfo(String.format("%d", emissionFaultType), intArrayOf(parserArray[i]))
        i += 1
        // 充电效率计算值
        val chargeEfficiencyCalculation = parserArray[i] + parserArray[i + 1] * 256
        // Little-endian like the other two-byte fields, but kept as an unscaled int.
        mapData[PinsBLEPatientProgrammarResReformerKey.chargEfficiencyCal] = ParserInfo(chargeEfficiencyCalculation, parserArray.sliceArray(i..(i + 1)))
        i += 2
        // 充电发射错误日志
        val chargeEmissionErrorLog = parserArray[i]
        mapData[PinsBLEPatientProgrammarResReformerKey.chargeLogError] = ParserInfo(String.format("%d", chargeEmissionErrorLog), intArrayOf(parserArray[i]))
        i += 1
        // 充电效率数值
        val chargeEffect = parserArray[i]
        mapData[PinsBLEPatientProgrammarResReformerKey.chargeEffectValue] = ParserInfo(chargeEffect, intArrayOf(parserArray[i]))

        // The log reads several values back from mapData through parser, so it must stay after all
        // insertions. A missing key would print as null.
        PinsLog.log("0x42通知数据 data:${JsonTools.toString(parserArray)} \n刺激器电压: $ipgVoltage " +
                "整流滤波电压: $ipgChargeVoltage 刺激器充电电流: $ipgCurrent 充电档位: $chargeGear \n充电芯片状态位: $chipStatus " +
                "钛壳温度: ${mapData[PinsBLEPatientProgrammarResReformerKey.TiShellTemp]?.parser} CEM43: ${mapData[PinsBLEPatientProgrammarResReformerKey.CEM43]?.parser} 基准温度: ${mapData[PinsBLEPatientProgrammarResReformerKey.referenceTemp]?.parser} \n本机电池电压:  ${mapData[PinsBLEPatientProgrammarResReformerKey.machineVoltage]?.parser} 充电效率: $chargeEfficiency 个效率下充电时间: $chargeTime 发射电压: $emissionVoltage \n半桥使能: $halfBridge 工作电流: ${mapData[PinsBLEPatientProgrammarResReformerKey.workCurrent]?.parser} 线圈温度: ${mapData[PinsBLEPatientProgrammarResReformerKey.coilTemp]?.parser} \n上次停冲时间: $lastStopTime 上次关机时间: $lastPowerOffTime \n充电状态: $chargeStatus 错误类型:$emissionFaultType 充电效率计算值: $chargeEfficiencyCalculation 充电效率数值: $chargeEffect 充电错误日志: ${mapData[PinsBLEPatientProgrammarResReformerKey.chargeLogError]?.parser}")
        return mapData
    }

}
