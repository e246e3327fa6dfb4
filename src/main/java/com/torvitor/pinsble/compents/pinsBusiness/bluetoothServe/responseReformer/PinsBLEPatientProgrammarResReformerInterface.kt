/*
 * Parses response byte arrays from the patient programmer and its charger into maps keyed by
 * PinsBLEPatientProgrammarResReformerKey. Each entry is a ParserInfo built from a display value
 * plus the raw unsigned byte values it came from. Every reform method first checks a minimum
 * length and returns an empty map if the array is shorter. Otherwise it skips byte 0, converts the
 * remaining bytes to unsigned ints and reads fixed offsets. The methods share no state of their
 * own. They read PinsBLE.shared for the device type, which picks the serial prefix and, through
 * isShowHardwareVersion, decides how reformChargeParameterData reads its byte 31.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.formatDateY_D
import com.torvitor.pinsble.utils.formatDateY_S
import com.torvitor.pinsble.utils.toInt
import com.torvitor.pinsble.utils.toUtf8StringWithReplacement

interface PinsBLEPatientProgrammarResReformerInterface {

    /**
     * 是否显示硬件版本号  需要显示硬件版本 否则就不显示硬件版本字段使用
     * @param  versionCode 软件版本号
     * @return  boolean 是否使用改字段
     */
    fun isShowHardwareVersion(versionCode: Int): Boolean {
        // With no patient programmer the type falls back to PINS, which reaches the else branch,
        // so the result is false.
        val deviceType = PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
        // Examples: on C703 a code of 201 gives true and 210 gives false; on R803 a code of 104
        // gives true. Every other device type gives false whatever the code.
        val result = when (deviceType) {
            PinsBLEDeviceType.C703 -> {
                versionCode >= 201 && versionCode != 210
            }

            PinsBLEDeviceType.R803 -> {
                versionCode >= 104
            }

            else -> {
                false
            }
        }

        return result
    }

    /** 蓝牙安全开关处理 */
    fun reformBluetoothSafeSwitch(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // The array needs a leading byte plus two value bytes. A shorter array yields an empty
        // map, so callers must allow for both keys being absent.
        if (data.size < 3) {
            return mutableMap
        }
        val list = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
            .slice(1..2).toIntArray()

        /// 充电器安全开关
        var mData = list[0]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch] =
            ParserInfo(mData, listOf(list[0]).toIntArray())

        /// 骨传导耳机安全开关
        mData = list[1]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgSafeSwitch] =
            ParserInfo(mData, listOf(list[1]).toIntArray())

        return mutableMap
    }

    /** 充电器故障记录 */
    fun reformChargeErrorLog(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // 196 bytes are one leading byte plus a 195-byte body: 6 time bytes, 4 line bytes, 4 code
        // bytes and 181 file bytes. Body index i is data index i + 1.
        if (data.size < 196) {
            return mutableMap
        }

        // 移除第一个字节
        val bytesWithoutFirstByte = data.sliceArray(1 until data.size)

        val year  = bytesWithoutFirstByte[0].toInt() and 0xFF
        val mon   = bytesWithoutFirstByte[1].toInt() and 0xFF
        val day   = bytesWithoutFirstByte[2].toInt() and 0xFF
        val hou   = bytesWithoutFirstByte[3].toInt() and 0xFF
        val mins  = bytesWithoutFirstByte[4].toInt() and 0xFF
        val sec   = bytesWithoutFirstByte[5].toInt() and 0xFF
        // The year byte is an offset from 2000, so a byte of 5 is formatted as year 2005. The raw
        // list keeps the un-offset bytes.
        val  mData = formatDateY_S(year+2000,mon,day,hou,mins,sec)
        val list = listOf(year, mon, day, hou, mins, sec).toIntArray()
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargeErrorLogTime] = ParserInfo(mData, list)


        // 充电器故障行号
        val line = bytesWithoutFirstByte.sliceArray(6..9)
        // Body bytes 6..9, which are data bytes 7..10, become one Int through the toInt extension
        // with turn = true.
        val mDataline = line.toInt(turn = true)
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargeErrorLogLine] = ParserInfo(
            mDataline,
            PinsBLEUtils.byteArrayToUnsignedIntArray(line)
        )


        // 充电器故障代码
        val code = bytesWithoutFirstByte.sliceArray(10..13)
        // Body bytes 10..13, which are data bytes 11..14, are converted the same way as the line
        // number.
        val mDataLogCode = code.toInt(turn = true)

        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargeErrorLogCode] = ParserInfo(
            mDataLogCode,
            PinsBLEUtils.byteArrayToUnsignedIntArray(code)
        )


        // 充电器故障文件 长度 181 字节
        val file = bytesWithoutFirstByte.sliceArray(14..194)


        // The file text comes from body bytes 14..194, which are data bytes 15..195; its raw value
        // is all 181 unsigned bytes.
        val errLogFile =  file.toUtf8StringWithReplacement()
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargeErrorLogFile] = ParserInfo(
            errLogFile,
            PinsBLEUtils.byteArrayToUnsignedIntArray(file)
        )

        return mutableMap

    }

    /**  充电器参数    */
    fun reformChargeParameterData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {

        //#动静模式字段 ：充电器 和 IPG 通信状态 ：当 0 时，IPG 为休眠状态，当 1 时，IPG 为 ，2,3,4 表正常线圈模式，5 表示误差模式
        //测试模式，6 表示 ADC 模式 ， 7-11 表示充电电压

        //#电量状态 ：当 0 是充电器充电电量充满；当 1 是充电器充电电量足够；当 2 是充电器电量不足
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // 50 bytes guarantee that list, built from data bytes 1..49, has 49 entries. list index i
        // is data index i + 1, and the highest index read below is list[43].
        if (data.size < 50) {
            return mutableMap
        }
        // 获取responseArr
        val responseArr = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        // 获取从索引1到49的切片
        val list = responseArr.slice(1..49).toIntArray()
        // 电量
        var mData: Any = "${list[0]}%"
        // The battery value is shown as a percentage string, so 85 becomes "85%".
        mutableMap[PinsBLEPatientProgrammarResReformerKey.battery] =
            ParserInfo(mData, listOf(list[0]).toIntArray())

        // 音量大小
        mData = list[1]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.volume] =
            ParserInfo(mData, listOf(list[1]).toIntArray())
        // 按键声音
        mData = list[2]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.sound] =
            ParserInfo(mData, listOf(list[2]).toIntArray())
        // 日期
        mData = formatDateY_S(year = 2000 + list[3], month = list[4], day = list[5], hour = list[6], minute = list[7], second = list[8])

        // The date and time come from list[3..8], with the year offset by 2000. The raw value
        // keeps all six original bytes.
        mutableMap[PinsBLEPatientProgrammarResReformerKey.date] =
            ParserInfo(mData, list.slice(3..8).toIntArray())

        // 通信状态
        mData = list[9]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.communication] =
            ParserInfo(mData, listOf(list[9]).toIntArray())

        // 软件版本号
        mData = "V" + list[10] + "." + list[11] + "." + list[12]
        // The version is not padded here, so bytes 2, 1, 0 give "V2.1.0".
        mutableMap[PinsBLEPatientProgrammarResReformerKey.softVersion] =
            ParserInfo(mData, list.slice(10..12).toIntArray())
        // Each version byte is padded to two digits, so 2 becomes "02" and 12 stays "12". These
        // strings feed softVersionCode and the version-code arithmetic further down.
        val mData10 = if (list[10] > 9) "" + list[10] else "0" + list[10]
        val mData11 = if (list[11] > 9) "" + list[11] else "0" + list[11]
        val mData12 = if (list[12] > 9) "" + list[12] else "0" + list[12]
        // 编译日期
        mData = formatDateY_D(year = 2000 + list[13], month = list[14], day = list[15])
        mutableMap[PinsBLEPatientProgrammarResReformerKey.compilationDate] =
            ParserInfo(mData, list.slice(13..15).toIntArray())

        // list[15], the last compilation-date byte, is padded to three digits for the fourth part
        // of softVersionCode.
        var mData15 = ""   // 补齐三位数
        if (list[15] in 0..9) {
            mData15 = "00" + list[15] // 0-9 补前缀 00
        } else if (list[15] in 10..99) {
            mData15 = "0" + list[15] // 10-99 补前缀 0
        } else {
            mData15 = list[15].toString()
        }
        // 骨传导硬件序列号
        val machineSnData = data.sliceArray(17..27).toString(Charsets.US_ASCII)

        // The serial text is data bytes 17..27 decoded as ASCII, which match list[16..26] in the
        // raw value. It gets the serialPrefix of the bound device type, or of PINS when nothing is
        // bound.
        mData = (PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS).serialPrefix + machineSnData
        mutableMap[PinsBLEPatientProgrammarResReformerKey.machineSn] =
            ParserInfo(mData, list.slice(16..26).toIntArray())


        mData = list[27]
        // 线圈校准信息
        mutableMap[PinsBLEPatientProgrammarResReformerKey.coilCalibrationInformation] =
            ParserInfo(mData, listOf(list[27]).toIntArray())

        // The coil byte is padded to three digits, so 7 becomes "007".
        var coilInfo = list[28]
        var coilInfoCoil = ""   // 补齐三位数
        if (coilInfo in 0..9) {
            coilInfoCoil = "00" + coilInfo // 0-9 补前缀 00
        } else if (coilInfo in 10..99) {
            coilInfoCoil = "0" + coilInfo // 10-99 补前缀 0
        } else {
            coilInfoCoil = coilInfo.toString()
        }
        // 线圈信息
        mData = list[28]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.coilIndex] =
            ParserInfo(mData, listOf(list[28]).toIntArray())

        // The calibration byte is padded to two digits, so 3 becomes "03".
        var calibration = list[27]  // 校准
        var calibrationText = ""   // 补齐两位数
        if (calibration in 0..9) {
            calibrationText = "0" + calibration // 0-9 补前缀 0
        } else {
            calibrationText = calibration.toString()
        }
        // Version bytes 2, 1, 0 with list[15] = 15 give "02-01-00-015". The raw value holds only
        // the three version bytes.
        val softInfo = mData10 + "-" + mData11 + "-" + mData12 + "-" + mData15  // 软件版本号
        mutableMap[PinsBLEPatientProgrammarResReformerKey.softVersionCode] =
            ParserInfo(softInfo, list.slice(10..12).toIntArray())


        // Calibration 3 and coil 7 give "03-007".
        val softInfoWithCalibration = "$calibrationText-$coilInfoCoil"  // 线圈校准信息
        mutableMap[PinsBLEPatientProgrammarResReformerKey.coilCarbaInfo] =
            ParserInfo(softInfoWithCalibration, list.slice(27..28).toIntArray())

        // 充电插头状态
        mData = list[29]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.emergencyChargePos] =
            ParserInfo(mData, listOf(list[29]).toIntArray())

        // 电量状态
        mData = list[30]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.batteryStatus] =
            ParserInfo(mData, listOf(list[30]).toIntArray())
        // The version code is rebuilt from the three version bytes as major*100 + minor*10 +
        // patch, so bytes 2, 1, 0 give 210. Zero padding in mData10..12 does not change toInt().
        // Minor and patch bytes above 9 count as 9, so the digits do not overlap. The result decides
        // whether byte 31 is read as the hardware version or as the IPG mode.
        if (isShowHardwareVersion((mData10.toInt() * 100 + minOf(mData11.toInt(), 9) * 10 + minOf(mData12.toInt(), 9)))) {
            // The byte is masked to its low 8 bits and stored as the hardware version. In this
            // branch no ipgMode entry is written.
            mData = (list[31]).toInt() and 0xFF
            /// 硬件版本号
            mutableMap[PinsBLEPatientProgrammarResReformerKey.hardwareVersion] =
                ParserInfo(mData, listOf(list[31]).toIntArray())

            PinsBLELogUtils.share.PinsBLELogDebug (
                message = "硬件版本显示 mHardwareVersion:$mData",
            )
        } else {
            /// IPG模式
            mData = list[31] + 1
            // The displayed IPG mode is the byte plus one, so a byte of 0 shows as 1. The raw
            // value keeps the original byte.
            mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgMode] =
                ParserInfo(mData, listOf(list[31]).toIntArray())
        }


        //ipg电池电量
        mData = "${list[32]}%"
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBattery] =
            ParserInfo(mData, listOf(list[32]).toIntArray())
        /// 读取IPG电池状态
        when (list[33]) {
            // Status 2 sets only lowBatteryStatus to 1. Status 1 sets both nonBatteryStatus and
            // lowBatteryStatus to 1. Status 0 sets both to 0. Any other value logs nothing and
            // leaves both keys out of the map.
            2 -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "充电器参数返回低电量 status:${list[33]}")
                /// 低压
                mData = 1
                mutableMap[PinsBLEPatientProgrammarResReformerKey.lowBatteryStatus] =
                    ParserInfo(mData, listOf(1).toIntArray())
            }

            1 -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "充电器参数返回空电量 status:${list[33]}")
                mData = 1  // 空压
                mutableMap[PinsBLEPatientProgrammarResReformerKey.nonBatteryStatus] =
                    ParserInfo(mData, listOf(1).toIntArray())

                /// 低压
                mData = 1
                mutableMap[PinsBLEPatientProgrammarResReformerKey.lowBatteryStatus] =
                    ParserInfo(mData, listOf(1).toIntArray())
            }

            0 -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "充电器参数返回正常 status:${list[33]}")
                /// 空压
                mData = 0 // 非空
                mutableMap[PinsBLEPatientProgrammarResReformerKey.nonBatteryStatus] =
                    ParserInfo(mData, listOf(0).toIntArray())
                /// 低压
                mData = 0 // 非0
                mutableMap[PinsBLEPatientProgrammarResReformerKey.lowBatteryStatus] =
                    ParserInfo(mData, listOf(0).toIntArray())
            }
        }

        // 充电线圈选择  coilSelect
        // 充电线圈状态  coilStatus

        mData = list[34] and 0xF
        // The low nibble is the coil selection and the high nibble is the coil status, so 0x23
        // gives coilSelect 3 and coilStatus 2. Both entries carry the whole byte as their raw
        // value.
        mutableMap[PinsBLEPatientProgrammarResReformerKey.coilSelect] =
            ParserInfo(mData, listOf(list[34]).toIntArray())
        mData = (list[34] and 0xF0) shr 4
        mutableMap[PinsBLEPatientProgrammarResReformerKey.coilStatus] =
            ParserInfo(mData, listOf(list[34]).toIntArray())

        // The protocol version is list[35], which is data byte 36, masked to 8 bits.
        mData = (list[35]).toInt() and 0xFF
        mutableMap[PinsBLEPatientProgrammarResReformerKey.protocolVersion] =
            ParserInfo(mData, listOf(list[35]).toIntArray())




        //安全开关   范围 0-3，其中第 0，1，2 位分别对应 top180，top100，top40 安全开关。ip 迁移：0 为打开，1 为关闭，仅供 IPG 使用；bit3 保留位-------

        mData = list[36]
        // These use the same keys that reformBluetoothSafeSwitch writes, but here they come from
        // data bytes 37 and 38 instead of 1 and 2.
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch] =
            ParserInfo(mData, listOf(list[36]).toIntArray())

        mData = list[37]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgSafeSwitch] =
            ParserInfo(mData, listOf(list[37]).toIntArray())



        //默认安全设置 0 位断点续充，1位  ：电池与线路短路，3 位表示温度过高   默认值为0x06；拔掉输出头是否需要停止充电 1 默认停止充电   0 继续充电
        // 默认时不停止充电   一旦插上输出头，就开始计时充电时间 ，- 待机拔掉输出头，离开20cm 仍然保持充电
        mData = list[38]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.chargeDefaultSafeSwitch] =
            ParserInfo(mData, listOf(list[38]).toIntArray())



        /// 戒烟功能开关
        mData = list[39]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.strokeFunctionSwitch] =
            ParserInfo(mData, listOf(list[39]).toIntArray())

        /// 戒烟功能模式
        mData = list[40]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.strokeFunctionMode] =
            ParserInfo(mData, listOf(list[40]).toIntArray())


        /// 线圈频率
        mData = list[41] // 0-20mT，1-40mT
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ppmFrequencyMode] =
            ParserInfo(mData, listOf(list[41]).toIntArray())


        //纯蓝牙状态，1表示开启，0表示关闭
        mData = list[42]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus] =
            ParserInfo(mData, listOf(list[42]).toIntArray())

        // This logs the same list[42] value that was just stored under ipgBLEStatus.
        PinsBLELogUtils.share.PinsBLELogDebug (
            message =  " 纯蓝牙状态，充电器参数读取ipgBLEStatus:$mData"
        )

        // Tony 提示状态    1 关闭   2 开启
        mData = list[43]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.tonyTipStatus] =
            ParserInfo(mData, listOf(list[43]).toIntArray())


        return mutableMap
    }

    /** 充电器状态信息 */
    fun reformChargeStatusData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // The check requires 20 bytes, yet only list[0..3], which are data bytes 1..4, are read
        // below.
        if (data.size < 20) {
            return mutableMap
        }
        val responseArr = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        val list = responseArr.slice(1..19).toIntArray()
        // 骨传导电池电量
        var mData: Any = "${list[0]}%"

        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBattery] =
            ParserInfo(mData, listOf(list[0]).toIntArray())

        // 骨传导充电状态
        mData = list[1]

        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus] =
            ParserInfo(mData, listOf(list[1]).toIntArray())

        // 骨传导充电效率
        mData = list[2]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiency] =
            ParserInfo(mData, listOf(list[2]).toIntArray())

        // 骨传导充电状态故障代码
        mData = list[3]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgChargeErrorCode] =
            ParserInfo(mData, listOf(list[3]).toIntArray())
        return mutableMap
    }

    /**  充电器信息   */
    fun reformData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()

        // 36 bytes guarantee list, built from data bytes 1..35, has 35 entries; list index i is
        // data index i + 1.
        if (data.size < 36) {
            // 判断是否包含 主控板序列号 字段
            return mutableMap
        }

        val responseArr = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        val list = responseArr.slice(1..35).toIntArray()
        // 软件版本号
        var mData: Any = "V" + list[0] + "." + list[1] + "." + list[2]

        mutableMap[PinsBLEPatientProgrammarResReformerKey.softVersion] =
            ParserInfo(mData, list.slice(0..2).toIntArray())
        // 日期
        mData = "" + (2000 + list[3]) + "-" + list[4] + "-" + list[5]
        // The date has no time part and no zero padding, so year byte 5, month 3 and day 7 give
        // "2005-3-7".
        mutableMap[PinsBLEPatientProgrammarResReformerKey.date] =
            ParserInfo(mData, list.slice(3..5).toIntArray())
        // 通信状态
        mData = list[6]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.communication] =
            ParserInfo(mData, listOf(list[6]).toIntArray())


        //主控板序列号  数组  9个字节8 字节序列号  +1字节 crc16 校验^高低字节
        val serialNoData = list.slice(7..15).toIntArray()

        // data bytes 8..16 are the same nine bytes as serialNoData (list[7..15]). They are decoded
        // as ASCII and given the bound device's serial prefix, as in reformChargeParameterData.
        val machineSnData = data.sliceArray(8..16).toString(Charsets.US_ASCII)

        mData = (PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS).serialPrefix + machineSnData
        mutableMap[PinsBLEPatientProgrammarResReformerKey.machineSn] =
            ParserInfo(mData, serialNoData)
        mData = list[16]  // 平台版本号  1-14
        mutableMap[PinsBLEPatientProgrammarResReformerKey.pcbaVersion] =
            ParserInfo(mData, list.slice(16..16).toIntArray())

        val pcbaNoData = list.slice(17..22).toIntArray() // 前6个字节Bytes
        // data bytes 18..23 match list[17..22] and are decoded as ASCII text.
        val mDataSpcl = data.sliceArray(18..23).toString(Charsets.US_ASCII)
        mData = mDataSpcl
        mutableMap[PinsBLEPatientProgrammarResReformerKey.pcbaNo] =
            ParserInfo(mData, pcbaNoData)
        mData = list[23] // 正常 充电 ff  4003 待机 ff
        mutableMap[PinsBLEPatientProgrammarResReformerKey.machineMode] =
            ParserInfo(mData, listOf(list[23]).toIntArray())

        // 返回结果
        return mutableMap
    }

    /** 读取IPG BLE Mac 地址 */
    fun reformIpgBLEMacData(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // Kotlin's infix and binds tighter than !=, so the unsigned first byte is what gets
        // compared with 0x81. Any array with a different first byte, or shorter than 8 bytes,
        // returns an empty map.
        if (data.size < 8 || data[0].toInt() and 0xFF != 0x81) {
            return mutableMap
        }

        val toUint8Datas = PinsBLEUtils.byteArrayToUnsignedIntArray(data)

        //  ip 是否打开
        var mData: Any = toUint8Datas[1]
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus] = ParserInfo(mData, listOf(toUint8Datas[1]).toIntArray())

        // The six address bytes are data bytes 2..7, taken in reverse order.
        val bleMac = data.sliceArray(2.. 7).reversed()

        //  ip Mac 地址需要反序读取
        mData = bleMac.joinToString(":") { String.format("%02X", it.toInt() and 0xFF) }
        // Each byte is shown as two uppercase hex digits joined by colons, so bytes 11 22 33 44 55
        // 66 become "66:55:44:33:22:11". The raw value keeps the bytes in their original order.
        mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBLEMac] =
            ParserInfo(mData, toUint8Datas.slice(2..7).toIntArray())

        // The name is read only when at least 20 bytes arrive. A shorter array leaves ipgBLESerial
        // out of the map.
        if (data.size >= 20) {
            val uint8ArrayWithOffset = data.slice(8..19).toByteArray()
            // Bytes 8..19 give a 12-byte field, and trailing NUL padding is removed so a shorter
            // name does not carry it.
            val string = String(uint8ArrayWithOffset, Charsets.US_ASCII).trimEnd('\u0000')  // 移除字符串末尾的空字符

            mData = string

            // 骨传导蓝牙名称
            mutableMap[PinsBLEPatientProgrammarResReformerKey.ipgBLESerial] =
                ParserInfo(mData, toUint8Datas.slice(8..19).toIntArray())
        }

        return mutableMap

    }

    /** 戒烟功能开关和戒烟模式  1 字节*/
    fun reformStrokeFunction(data: ByteArray): MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> {
        val mutableMap = mutableMapOf<PinsBLEPatientProgrammarResReformerKey, ParserInfo>()
        // A leading byte plus the switch byte and the mode byte are required. A shorter array
        // returns an empty map.
        if (data.size < 3) {
            return mutableMap
        }

        val byteArr = PinsBLEUtils.byteArrayToUnsignedIntArray(data)
        // Data bytes 1 and 2 become list[0] and list[1]. These are the same keys that
        // reformChargeParameterData fills from its bytes 40 and 41.
        val list = byteArr.slice(1..2).toIntArray()
        /// 戒烟功能开关
        var mData = list[0] // 戒烟功能开关
        mutableMap[PinsBLEPatientProgrammarResReformerKey.strokeFunctionSwitch] = ParserInfo(mData, listOf(list[0]).toIntArray())

        mData = list[1] // 戒烟模式
        mutableMap[PinsBLEPatientProgrammarResReformerKey.strokeFunctionMode] = ParserInfo(mData,listOf(list[1]).toIntArray())

        return mutableMap
    }


}
