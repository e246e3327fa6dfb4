/*
 * Turns the R805's Bluetooth response frames into maps from PinsBLEPatientProgrammarResReformerKey
 * to ParserInfo. Each ParserInfo pairs a display value with the source byte values it came from.
 * Each method first converts the frame with PinsBLEUtils.byteArrayToUnsignedIntArray and drops
 * byte 0. It then reads fields at fixed offsets, with two-byte numbers stored low byte first. The
 * three methods run independently of each other; the only instance state read here is type, which
 * reformData uses for the serial prefix. The two charge methods also write a readable summary
 * through PinsLog.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.reformIpgVoltageRefine

/**
 * Gives the device-specific decoding of the base info, charge test (0x42) and charge status frames
 * declared by PinsBLEPatientProgrammarResponseReformer.
 */
class R805RequestBaseInfoResponseReformer : PinsBLEPatientProgrammarResponseReformer {

    /**
     * Runs the no-arg constructor and then stores the device type, whose serialPrefix reformData
     * puts in front of the decoded serial number.
     */
    constructor(type: PinsBLEDeviceType) : this() {
        this.type = type
    }

    constructor(){
    }

    /**
     * Returns an empty map for frames shorter than 36 bytes. Otherwise it fills softVersion, date,
     * communication, machineSn, pcbaVersion, pcbaNo and machineMode, each with the unsigned byte
     * values it was built from.
     */
    override fun reformData(data: ByteArray):MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>{
        val dataResponse = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        if (data.size < 36){
            return dataResponse
        }
        // 原始字节，用于解析ASCII字段
        val bytes = data
        // After the slice, data[i] holds raw byte i+1, so data[7] is bytes[8]. The ASCII fields
        // are decoded from the untouched bytes array using these shifted offsets.
        val data = PinsBLEUtils.byteArrayToUnsignedIntArray(data).sliceArray(1..35)

        //软件版本信息
        var version = "V${data[0]}.${data[1]}.${data[2]}"
        // Three single-byte parts joined with dots, so bytes 1, 2, 3 give "V1.2.3".
        var infoM = ParserInfo(version,data.sliceArray(0..2))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.softVersion] = infoM

        //日期信息
        var date = "${data[3] + 2000}-${data[4]}-${data[5]}"
        // The year byte is an offset from 2000. Month and day are not zero-padded here, unlike the
        // timestamps in reformChargeTestInfo.
        var infoM2 = ParserInfo(date,data.sliceArray(3..5))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.date] = infoM2

        //通信参数
        var communication = data[6]
        var infoM3 = ParserInfo(communication,intArrayOf(data[6]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.communication] = infoM3

        //机器序列号
        var machineSn = String(bytes.sliceArray(8..16), Charsets.US_ASCII)
        // Raw bytes 8..16 are the same nine positions as data[7..15], so the text and the raw
        // values stored with it stay aligned.
        var machineSnM = ParserInfo(type.serialPrefix + machineSn, data.sliceArray(7..15))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.machineSn] = machineSnM

        //编译版本信息
        var pcbaVersion = data[16]
        var infoM4 = ParserInfo(pcbaVersion,intArrayOf(data[16]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.pcbaVersion] = infoM4

        //PCBA编号
        var pcbaNo = String(bytes.sliceArray(18..23), Charsets.US_ASCII)
        // Six ASCII characters from raw bytes 18..23, which match data[17..22].
        var infoM5 = ParserInfo(pcbaNo,data.sliceArray(17..22))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.pcbaNo] = infoM5

        //机器模式
        var machineMode = data[23]
        // data[23] is raw byte 24, the last field read.
        var infoM6 = ParserInfo(machineMode,intArrayOf(data[23]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.machineMode] = infoM6

        return dataResponse
    }

    //充电数据协议 0x42
    override fun reformChargeTestInfo(data: ByteArray):MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>{
        // Decodes the 0x42 charge test frame. The slice needs at least 62 input bytes; a shorter
        // array makes sliceArray throw. Scaled readings are stored as formatted strings with
        // units, and ADC, DAC and status values are stored as plain numbers.
        var dataResponse = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // 原始字节，线圈温度的原始数据取自此处
        val bytes = data
        var data = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        // data2[i] is raw byte i+1 and has 61 entries; fields are read up to data2[56].
        val data2 = data.sliceArray(1..61)

        //刺激器电压，换算倍数由 reformIpgVoltageRefine() 决定：1000 或 100
        var c_ipgVoltage = (data2[1] * 256.0 + data2[0])
        // The 256.0 factor makes the sum a Double, so the division keeps decimals. For example,
        // low 0x10 and high 0x0E give 3600, which becomes 3.6 when reformIpgVoltageRefine() is
        // true and 36.0 otherwise.
        var ipgVoltage = (c_ipgVoltage) / (if (reformIpgVoltageRefine()) 1000 else 100)
        var infoM = ParserInfo(ipgVoltage,data2.sliceArray(0..1))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.IPGVoltage] = infoM

        //刺激器静态电池电压
        var c_ipgStaticVoltage = (data2[3] * 256.0 + data2[2])
        var ipgStaticVoltage = c_ipgStaticVoltage / (if (reformIpgVoltageRefine()) 1000 else 100)
        var infoM2 = ParserInfo(ipgStaticVoltage,data2.sliceArray(2..3))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.IPGStaticVoltage] = infoM2

        //整流的电压数据
        var c_ipgChargeVoltage = (data2[5] * 256.0 + data2[4])
        var ipgChargeVoltage = c_ipgChargeVoltage / (if (reformIpgVoltageRefine()) 1000 else 100)
        var infoM3 = ParserInfo(ipgChargeVoltage,data2.sliceArray(4..5))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.IPGChargeVoltage] = infoM3

        //刺激器充电的充电电流数据
        var ipgCurrent = (data2[7].toDouble() * 256 + data2[6]) / 10
        var infoM4 = ParserInfo(ipgCurrent,data2.sliceArray(6..7))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.IPGCurrent] = infoM4

        //充电芯片状态位
        var chipStatus = String.format("%d",data2[8])
        // Kept as a decimal string rather than an Int, so readers of chipStatus get text.
        var infoChip = ParserInfo(chipStatus,intArrayOf(data2[8]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.chipStatus] = infoChip

        //充电档位
        var IPGCurrentcharge = String.format("%d档",data2[9])

        // The gear number is stored with a 档 suffix; the summary log prints the bare byte instead.
        var infoM5 = ParserInfo(IPGCurrentcharge,intArrayOf(data2[9]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.IPGCurrentcharge] = infoM5

        // Tenths of a degree: 0x0F and 0x01 give 271, which is stored as "27.10 ℃".
        var TiShellTemp = (data2[11] * 256 + data2[10]) / 10.0

        var infoM6 = ParserInfo(String.format("%.02f ℃",TiShellTemp),data2.sliceArray(10..11))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.TiShellTemp] = infoM6

        // The value is in hundredths, so 0x10 and 0x27 give 10000, stored as "100.00".
        var CEM43 = (data2[13] * 256 + data2[12]) / 100.0

        var infoM7 = ParserInfo(String.format("%.02f",CEM43),data2.sliceArray(12..13))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.CEM43] = infoM7

        var machineVoltage = (data2[15] * 256 + data2[14]) / 100.0

        var infoM8 = ParserInfo( String.format("%.02f V",machineVoltage),data2.sliceArray(14..15))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.machineVoltage] = infoM8

        var chargeEfficiency = data2[16]

        // chargeEfficiency is passed through unscaled.
        var infoM9 = ParserInfo(chargeEfficiency,intArrayOf(data2[16]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.chargeEfficiency] = infoM9
        PinsBLELogUtils.share.PinsBLELogDebug(msg = "R805充电效率：${chargeEfficiency}")

        // A 16-bit count with no scaling, stored as an Int.
        var chargEfficiencyCal = data2[18] * 256 + data2[17]
        var infoM10 = ParserInfo(chargEfficiencyCal,data2.sliceArray(17..18))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.chargEfficiencyCal] = infoM10
        PinsBLELogUtils.share.PinsBLELogDebug(msg = "R805充电效率计算值：${chargEfficiencyCal}")

        var overPowder = (data2[20] * 256 + data2[19]) / 10.0

        var infoM11 = ParserInfo(String.format("%.02f mW",overPowder),data2.sliceArray(19..20))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.overPowderKey] = infoM11

        // lastEmissionCurrent and emissionCurrentDAC stay raw integers. In contrast,
        // emissionCurrentCoil, coilCurrent and workCurrent are tenths formatted as mA.
        var lastEmissionCurrent = data2[22] * 256 + data2[21]

        var infoM12 = ParserInfo(lastEmissionCurrent,data2.sliceArray(21..22))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.lastEmissionCurrentKey] = infoM12

        var emissionCurrentDAC = data2[24] * 256 + data2[23]

        var infoM13 = ParserInfo(emissionCurrentDAC,data2.sliceArray(23..24))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.emissionCurrentDACKey] = infoM13

        var emissionCurrentCoil = (data2[26] * 256 + data2[25]) / 10.0

        var infoM14 = ParserInfo(String.format("%.02f mA",emissionCurrentCoil),data2.sliceArray(25..26))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.emissionCurrentCoilKey] = infoM14

        var coilCurrentADC = data2[28] * 256 + data2[27]

        var infoM15 = ParserInfo(coilCurrentADC,data2.sliceArray(27..28))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.coilCurrentADCKey] = infoM15

        var coilCurrent = (data2[30] * 256 + data2[29]) / 10.0

        var infoM16 = ParserInfo(String.format("%.02f mA",coilCurrent),data2.sliceArray(29..30))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.coilCurrentKey] = infoM16

        var phaseAngleADC = data2[32] * 256 + data2[31]

        var infoM17 = ParserInfo(phaseAngleADC,data2.sliceArray(31..32))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.phaseAngleAdcKey] = infoM17

        // Tenths of a degree, shown with a ° suffix.
        var phaseAngle = (data2[34] * 256 + data2[33]) / 10.0

        var infoM18 = ParserInfo(String.format("%.02f °",phaseAngle),data2.sliceArray(33..34))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.phaseAngleLphaKey] = infoM18

        var workCurrentADC = data2[36] * 256 + data2[35]

        var infoM19 = ParserInfo(workCurrentADC,data2.sliceArray(35..36))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.workCurrentADCKey] = infoM19

        var workCurrent = (data2[38] * 256 + data2[37]) / 10.0

        var infoM20 = ParserInfo(String.format("%.02f mA",workCurrent),data2.sliceArray(37..38))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.workCurrentAisenseKey] = infoM20
        PinsBLELogUtils.share.PinsBLELogDebug(msg = "R805工作电流${workCurrent}")

        // Integer division drops the remainder, so both 300 and 305 give 30.
        var coilTempADC = (data2[40] * 256 + data2[39]) / 10

        var infoM21 = ParserInfo(coilTempADC,data2.sliceArray(39..40))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.coilTempADCKey] = infoM21

        // The two bytes go through PinsBLEUtils.convertToSignedNumber before being scaled by
        // tenths; every other 16-bit field in this frame is combined as unsigned.
        var coilTemp = PinsBLEUtils.convertToSignedNumber(data2[41],data2[42]) / 10.0

        // The raw values come from the signed Byte array, where toInt() sign-extends, so 0xFF is
        // stored as -1. Other entries in this map hold 0..255.
        var infoM22 = ParserInfo(String.format("%.02f ℃",coilTemp),intArrayOf(bytes[42].toInt(), bytes[43].toInt()))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.coilTemp] = infoM22

        //上次停冲时间
        var year = data2[43] + 2000
        var month = data2[44]
        var day = data2[45]
        var hour = data2[46]
        var minute = data2[47]
        var second = data2[48]

        // The year is the byte plus 2000. Month, day, hour, minute and second are zero-padded to
        // two digits, and the raw values are the six source bytes.
        var infoM23 = ParserInfo(String.format("%d-%02d-%02d %02d:%02d:%02d", year,month,day,hour,minute,second),data2.sliceArray(43..48))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.lastStopTime] = infoM23

        //上次关机时间
        var year2 = data2[49] + 2000
        var month2 = data2[50]
        var day2 = data2[51]
        var hour2 = data2[52]
        var minute2 = data2[53]
        var second2 = data2[54]

        // data2[49] is the year byte, stored as an offset from 2000 like the stop time.
        var infoM24 = ParserInfo(String.format("%d-%02d-%02d %02d:%02d:%02d", year2,month2,day2,hour2,minute2,second2),data2.sliceArray(49..54))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.lastPowerOffTime] = infoM24

        //充电状态
        var p_ipgChargeStatus = data2[55]

        // The charge status byte is passed through as a number.
        var infoM25 = ParserInfo(p_ipgChargeStatus,intArrayOf(data2[55]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus] =
            infoM25

        // As with chipStatus, the error type is stored as a decimal string.
        var errorType  = String.format("%d",data2[56])
        var infoM26 = ParserInfo(errorType,intArrayOf(data2[56]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.errorType] =
            infoM26

        // The summary reads several formatted values back out of dataResponse, so it must be built
        // after every entry is stored. It dumps the whole unsigned frame, including byte 0.
        val messge = StringBuilder()
        messge.append("0x42通知数据 data:")
        messge.append(JsonTools.toString(data))
        messge.append(" \n刺激器电压: ${ipgVoltage}")
        messge.append(" 刺激器静态电池电压: ${ipgStaticVoltage}")
        messge.append(" 整流滤波电压: ${ipgChargeVoltage}")
        messge.append(" 刺激器充电电流: ${ipgCurrent}")
        messge.append(" \n充电芯片状态位: ${chipStatus}")
        messge.append(" 充电档位: ${data2[9]}")
        messge.append("  钛壳温度: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.TiShellTemp]?.parser}")
        messge.append(" CEM43: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.CEM43]?.parser}")
        messge.append(" \n本机电池电压:  ${dataResponse[PinsBLEPatientProgrammarResReformerKey.machineVoltage]?.parser}")
        messge.append(" 充电效率: ${chargeEfficiency}")
        messge.append(" 充电效率计算值: ${chargEfficiencyCal}")
        messge.append(" 过功率值: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.overPowderKey]?.parser}")
        messge.append(" \n上次发射电流: ${lastEmissionCurrent}")
        messge.append(" 发射电流DAC值: ${emissionCurrentDAC}")
        messge.append(" 发射电流5lcoil: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.emissionCurrentCoilKey]?.parser}")
        messge.append(" 线圈电流ADC值: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.coilCurrentADCKey]?.parser}")
        messge.append(" \n线圈电流5lcoil: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.coilCurrentKey]?.parser}")
        messge.append(" 相角ADC: ${phaseAngleADC}")
        messge.append(" 相角5lpha: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.phaseAngleLphaKey]?.parser}")
        messge.append(" 工作电流ADC: ${workCurrentADC}")
        messge.append(" \n工作电流Aisense: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.workCurrentAisenseKey]?.parser}")
        messge.append(" 线圈温度ADC:${coilTempADC}")
        messge.append(" 线圈温度: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.coilTemp]?.parser}")
        messge.append(" 充电错误日志: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.chargeLogError]?.parser}")
        messge.append(" \n上次停冲时间: ${String.format("%d-%02d-%02d %02d:%02d:%02d", year,month,day,hour,minute,second)}")
        messge.append(" 上次关机时间: ${String.format("%d-%02d-%02d %02d:%02d:%02d", year2,month2,day2,hour2,minute2,second2)}")
        messge.append("充电状态: ${p_ipgChargeStatus}")
        messge.append(" 错误类型: ${dataResponse[PinsBLEPatientProgrammarResReformerKey.errorType]?.parser}")

        // The summary goes to PinsLog, while the three debug lines above go to PinsBLELogUtils.
        PinsLog.log(messge.toString())
        return dataResponse
    }

    //充电状态（电池电量等）
    override fun reformChargeStatusData(data: ByteArray):MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>{
        // Decodes the charge status frame (battery, charge state, efficiency, error code, switch
        // bits, update flag, efficiency gears). Frames shorter than 20 bytes return an empty map.
        var dataResponse = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        var data = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        // 电池电量，充电状态，充电效率，充电错误码, 刺激开关，数据更新标志
        if (data.size < 20) { return dataResponse }
        // data2 holds raw bytes 1..19, so data2[i] is raw byte i+1.
        var data2 = data.sliceArray(1..19)

        //刺激器电量
        val battery = data2[0]
        // The battery byte is shown as a percentage string, so 80 becomes "80%".
        val infoM = ParserInfo("${battery}%",intArrayOf(data2[0]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgBattery] = infoM

        //充电状态
        val chargeStatus = data2[1]
        val infoM2 = ParserInfo(chargeStatus,intArrayOf(data2[1]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus] = infoM2

        //充电效率
        val chargeEfficiency = data2[2]
        val infoM3 = ParserInfo(chargeEfficiency,intArrayOf(data2[2]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiency] = infoM3

        //充电错误码
        val chargeErrorCode = data2[3]
        val infoM4 = ParserInfo(chargeErrorCode,intArrayOf(data2[3]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeErrorCode] = infoM4


        // Bit 0 gives the stimulus switch as 0 or 1. Bit 1 gives the MRI flag as 0 or 2, because
        // the mask result is not shifted down. For example, 0x03 gives switch 1 and mriScan 2.
        // Both entries keep the whole byte as their raw value.
        if (data2.size > 4){
            //刺激开关
            val stimulusSwitch = data2[4] and 0x01//0001
            //MRI
            val mriScan = 2 and data2[4] //0010
            val infoM5 = ParserInfo(stimulusSwitch,intArrayOf(data2[4]))
            dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgStimulusSwitch] = infoM5
            //MRI扫描
            val infoM6 = ParserInfo(mriScan,intArrayOf(data2[4]))
            dataResponse[PinsBLEPatientProgrammarResReformerKey.mriScan] = infoM6
        }

        if (data2.size > 5){
            //数据更新标志
            val dataUpdateStatus = data2[5]
            val infoM7 = ParserInfo(dataUpdateStatus,intArrayOf(data2[5]))
            dataResponse[PinsBLEPatientProgrammarResReformerKey.chargeDataUpdateStatusIndication] = infoM7
        }

        //充电效率计算值
        val chargEfficiencyCal = data2[7] * 256 + data2[6]
        // Low byte first: 0x20 and 0x03 give 800, with no scaling.
        val infoM8 = ParserInfo(chargEfficiencyCal,data2.sliceArray(6..7))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.chargEfficiencyCal] = infoM8

        //充电效率档位1
        val ipgChargeEfficiencyGrad1 = data2[8]
        val infoM9 = ParserInfo(ipgChargeEfficiencyGrad1,intArrayOf(data2[8]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiencyGrad1] = infoM9

        //充电效率档位2
        val ipgChargeEfficiencyGrad2 = data2[9]
        val infoM10 = ParserInfo(ipgChargeEfficiencyGrad2,intArrayOf(data2[9]))
        dataResponse[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiencyGrad2] = infoM10


        // The log labels this frame 0x41 and prints data2, so byte 0 is left out, unlike the 0x42
        // summary.
        PinsLog.log("0x41通知数据 data:${JsonTools.toString(data2)} 刺激器电池电量: $battery 充电状态: ${chargeStatus} 充电效率: ${chargeEfficiency} 错误类型: ${chargeErrorCode}，充电效率计算值 : ${chargEfficiencyCal} 充电效率档位1: ${ipgChargeEfficiencyGrad1} 充电效率档位2: ${ipgChargeEfficiencyGrad2}")
        return dataResponse
    }
}
