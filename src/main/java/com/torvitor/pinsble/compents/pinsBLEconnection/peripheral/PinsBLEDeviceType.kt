/*
 * Describes each supported device model as an enum constant with a raw identifier, and answers per
 * constant which BLE services, connection steps, operation codes and parsers apply to it.
 * Companion lookups turn a raw value, advertised name, partial name or serial number into a
 * constant. Callers then query its when-based methods to pick service UUIDs, decide on pairing,
 * handshake and security authorization, choose operation codes and get an I_IPGCommunication
 * object for parsing. Most answers depend only on the constant. Two exceptions: chargeable is a
 * mutable per-constant flag shared by every user, and supportedElectrode reads the pre-handshake
 * bytes held by PinsBLE.shared. isSongjianVersion always returns false, which fixes every G108R
 * branch that tests it.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.os.ParcelUuid
import com.torvitor.pinsble.compents.pinBusiness.G108R.PinsBLEG108RCommunicationImp
import com.torvitor.pinsble.compents.pinBusiness.G136R.PinsBLEG136RCommunicationImp
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.S505.PinsBLES505CommunicationImp
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.PinsBLERemoteCommunicationImp
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.PinsBLERemoteForMetaIpgCommunicationIpm
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.PinsBLERemoteForSessionIdIpgCommunicationImp
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLETelemetryContentType
import com.torvitor.pinsble.utils.PinsBLEUtils

/**
 * Raw values are all distinct, so an exact match names one constant. Declaration order still
 * matters, because the fuzzy, name and serial-prefix lookups return the first match, or the first
 * of the longest, in this order.
 */
enum class PinsBLEDeviceType (val rawValue: String) {
    P401("P401"),
    PINS("PINS"),
    C701("PINS_C701/C732"),
    C702("PINS-C702"),
    C703("PINS-C703"),
    C711("PINS-C711"),
    C721("PINS-C721"),
    C733("PINS-C733"),
    C751("PINS-C751"),
    R802("PINS-R802"),
    R821("PINS-R821"),
    R811("PINS-R811"),
    R831("PINS-R831"),
    R803("PINS-R803"),
    R812("PINS-R812"),
    R832("PINS-R832"),
    R804("PINS-R804"),
    R822("PINS-R822"),
    R823("PINS-R823"),
    R805("PINS-R805"),

    R833("PINS-R833"),

    R851("PINS-R851"),

    /**
     * From G101 on, the raw values are numeric strings that are not in numeric order: G114R is
     * "15" and G132R is "16". Map by raw value, never by position.
     */
    G101("1"),
    G102R("2"),
    G102("3"),
    G111("4"),
    G101A("5"),
    G101T("6"),
    G102T("7"),
    G102RS("8"),
    G131("9"),
    G132("10"),
    G112("11"),
    G132R("16"),
    G102NEW("13"),
    G102RNEW("14"),
    G104("18"),
    G104R("19"),
    G106("21"),
    G106R("22"),
    G102RZ("23"),
    G101ANEW("12"),
    G103("17"),
    G105("20"),
    G134R("28"),
    T902("25"),
    G122("26"),
    G122R("27"),
    G122RS("34"),
    G106RS("29"),
    G113R("30"),
    G114R("15"),
    G107("33"),
    G107R("32"),
    G108R("36"),
    G109R("35"),
    G136R("38"),
    G115R("41"),
    G125("42"),
    G125R("43"),
    G101C("45"),
    G836R("46"),
    G808R("48"),
    G1010R("50"),
    G115("51"),
    G151("52"),
    G151R("53"),
    G126R("54"),
    G128R("58"),
    G107RNEW("64");



    // 是否可以充电，可在运行时修改
    var chargeable: Boolean = this.name.contains("R")

    // 是否支持BLE
    fun supportedBLE(): Boolean {
        // Gives BLE support from a fixed list. getDeviceTypeBySerialPrefix uses this to prefer a
        // BLE-capable match when several prefixes fit one serial.
        return when (this) {
            G122, G122R, G122RS, T902, G113R, G114R, G107, G107R, G106RS, G115R, G108R, G107RNEW,
            G109R, G136R, G836R, G808R, G125, G125R, G1010R, G151, G151R, G115, G126R, G128R -> {
                true
            }
            else -> {
                false
            }
        }
    }

    // 是否支持远程编程
    fun supportRemoteProgram() : Boolean {
        // Only G808R, G836R and G109R report false; every other constant reports true, including
        // chargers and programmers.
        return when (this) {
            G808R, G836R, G109R ->
                // G109R/G836R/G808R取消远程编程
                false
            else -> {
                true
            }
        }
    }

    // 是否支持一台设备同时绑定多台设备
    fun supportBindDeviceMoreCount(appType: PinsBLEAppType = PinsBLEAppType.s5010): Boolean
    {
        // The s508 app type overrides the device list, so under it no constant allows
        // multi-binding. Callers that omit appType get the s5010 default.
        if (appType == PinsBLEAppType.s508) return false

        // The five constants returning true are exactly those with a non-empty partner list in
        // supportBindDeviceMoreCountList, so the two methods must change together.
        return when (this) {
            R851, C703, R812, C711, C751 -> true
            else -> false
        }
    }

    /**
     * Returns the types this one may be bound alongside. The pairs are mirrored (R851 with C751,
     * C703 with R812, R812 with C711), and R812 alone has two partners.
     */
    fun supportBindDeviceMoreCountList(): List<PinsBLEDeviceType> {
        return when (this) {
            R851 -> listOf(C751)
            C751 -> listOf(R851)
            C703 -> listOf(R812)
            R812 -> listOf(C703, C711)
            C711 -> listOf(R812)
            else -> listOf()
        }
    }

    // 目前只有C751设备支持此属性设置！
    fun supportFrequencyMode(): Boolean {
        return when (this) {
            C751 -> true
            else -> false
        }
    }

    // 有些设备，需要同步opensession到ipg
    fun updateSessionId(): Boolean {
        return when (this) {
            // isSongjianVersion is always false, so G108R yields false here. Only G109R, G836R and
            // G808R sync the session id, and those same three get the session-id remote
            // communication object below.
            G108R -> return this.isSongjianVersion()
            G109R, G836R, G808R -> true
            else -> false
        }
    }

    // 判断是否支持metaInfo流程的ipg
    fun isMetaInfoIpg(): Boolean {
        return when (this) {
            // This set currently matches the types for which needGetMetaInfo returns true.
            G108R, G107RNEW, G136R, G1010R, G151, G151R, G115, G126R, G128R -> return true
            else -> false
        }
    }
    // metaInfo 中的程控组数
    fun MetaInfoForProgramGroupCount(): Byte {
        return when (this) {
            // Returns a Byte. G151 and G151R report one program group; every other constant
            // reports nine, including non-metaInfo devices.
            G151, G151R -> 1
            else -> 9
        }
    }

    // 判断包含新充电器 和数字程控组合的 设备
    fun isNewChargerOrProgrammer(): Boolean {
        return when (this) {
            // These eleven charger/programmer types recur in stepLength, notificationServiceUUID,
            // isIpg and other lists below, so a new model of this kind must be added to each of
            // them.
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822 -> true
            else -> false
        }
    }

    fun needGetChargerParamWithReConnect(): Boolean {
        return when (this) {
            R822 -> true
            else -> false
        }
    }
    // 是否是刺激器
    fun isIpg(): Boolean {
        // Every constant not listed reports true, so a newly added enum entry counts as an IPG
        // unless it is added here.
        return when (this) {
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS -> false
            else -> true
        }
    }

    // 通道服务
    fun transparentServiceUUID(): ParcelUuid {
        // Picks the data-channel service UUID. Unlisted constants, such as G101 or G102, fall to
        // the else branch and share ff12ServiceUUID with the first group and with T902.
        return when (this) {
            G122, G122R, G122RS, G113R, G114R, G107, G107R, G106RS, G115R, G125, G125R, G106R -> {
                PinsBLEService.ff12ServiceUUID
            }
            G108R, G107RNEW, G109R, G136R, G836R, G808R, G1010R, G151, G151R, G115, G126R, G128R ->{
                PinsBLEService.R803ServiceUUID
            }
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822, R804 -> {
                PinsBLEService.R803ServiceUUID
            }
            C701 -> {
                PinsBLEService.ffe0ServiceUUID
            }
            C702, C721, C733, R802, R811, R821, R831 -> {
                PinsBLEService.ffb0ServiceUUID
            }
            T902 -> {
                PinsBLEService.ff12ServiceUUID
            }
            else -> {
                PinsBLEService.ff12ServiceUUID
            }
        }
    }

    ///检测绑定的数据采集服务分组
    fun collectionServiceUUID(): ParcelUuid? {
        // Returns null for every type not listed, which includes all C-series types and most
        // S505-parsed models.
        return when (this) {
            G122RS, G107R, G106RS -> PinsBLEService.ff20ServiceUUID
            G108R, G107RNEW, G1010R, G151R, G126R, G128R -> PinsBLEService.G108RCollectService
            G151 -> PinsBLEService.ff04ServiceUUID
            R812, R802, R811, R804,
            R851,
            R803, R832, R805, R823, R833, R822 -> PinsBLEService.R803ServiceUUID
            else -> null
        }
    }
    ///检测安全密码服务分组
    fun securityServiceUUID(): ParcelUuid? {
        // Only the listed types have a security service. G109R and G115R are explicitly null, as
        // is any unlisted type.
        return when (this) {
            R832, R803, R805, R823, R833, R822-> PinsBLEService.R803ff20Service

            R851, C703, R812 -> {
                PinsBLEService.R803ff20Service
            }
            G136R, G1010R, G151, G151R, G115 -> PinsBLEService.ff10ServiceUUID
            T902 -> PinsBLEService.ff12ServiceUUID
            G107RNEW -> PinsBLEService.ff10ServiceUUID
            G108R -> PinsBLEService.ff10ServiceUUID
            G109R -> null
            G107R, G106RS -> PinsBLEService.ff30ServiceUUID
            G126R, G128R -> PinsBLEService.ff10ServiceUUID
            G115R -> null
            else -> null
        }
    }

    ///是否需要发起握手协议
    fun isNeedHandShake(): Boolean {
        // Only G107R and G106RS return true; the explicit false branch gives the same result as
        // else.
        return when (this) {
            G107R, G106RS -> true
            G109R, G136R, G808R, G836R, G1010R -> false
            else -> false
        }
    }

    ///是否在开启安全身份认证后进行有握手协议
    fun isNeedHandShakeOnFinishSecurity(): Boolean {
        // Only T902 returns true.
        return when (this) {
            T902 -> true
            G109R, G107RNEW, G136R, G1010R -> false
            else -> false
        }
    }

    ///是否需要发起配对
    fun isNeedPair(): Boolean {
        // isSongjianVersion is fixed to false, so G108R requires pairing like the other listed
        // IPGs.
        return when (this) {
            G136R, G1010R, G151, G151R, G115 -> true
            G108R -> !this.isSongjianVersion()
            R851, C703, R812, R803, R832, R805, R823, R833, R822 -> true
            G107RNEW, G107R, G106RS, G126R, G128R -> true
            else -> false
        }
    }

    //蓝牙设置服务
    fun bluetoothSettingServiceUUID() : ParcelUuid? {
        // The listed types are the same nine as in isMetaInfoIpg; all others get null.
        return when (this) {
            G108R, G107RNEW, G136R, G1010R, G151, G151R, G115, G126R, G128R -> {
                PinsBLEService.ff10ServiceUUID
            }
            else -> null
        }
    }

    //接收通知服务
    fun notificationServiceUUID() : ParcelUuid? {
        // Only R804 and the eleven charger/programmer types expose a notification service; all
        // others get null.
        return when (this) {
            R804 -> {
                PinsBLEService.ff07ServiceUUID
            }
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822 -> {
                PinsBLEService.ff07ServiceUUID
            }
            else -> null
        }
    }

    // 蓝牙通讯模式种类 2/3 大部分设备是3种模式，少的话是2种模式
    fun communicationTypeCount() : Int {
        // Starts at 3 and lowers it to 2 only for C751, C703 and C711.
        var count = 3
        when (this) {
            C751, C703, C711 -> {
                count = 2
            } else -> {
                // do nothing
            }
        }
        return count
    }

    // 是否需要安全认证
    fun isNeedSecurityAuthrized(): Boolean {
        // G108R depends on isSongjianVersion, which is false, so it also requires authorization.
        return when (this) {
            T902, G107R, G106RS, G107RNEW, G136R,
            G1010R, G151, G151R, G115, G126R, G128R -> {
                true
            }
            G108R -> {
                !this.isSongjianVersion()
            }
            else -> {
                false
            }
        }
    }

    // 当前所有设备都返回 false
    fun isSongjianVersion(): Boolean {
        // Every branch that tests this method takes its non-Songjian path as a result. That covers
        // G108R throughout, and R851, R805, R823 and R833 in preShakehandLength.
        return false
    }

    /**
     * Returns true for types with no program groups. The list mixes charger/programmer types with
     * several G10x/G11x models.
     */
    fun isNonGroups() : Boolean {
        return when(this) {
            R851, R812, R803, R832, R805, R823, R833, R822, C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS,
            G102R, G102RS, G102, G102T, G111, G112, G101A
            -> true
            else -> false
        }
    }

    /**
     * G115R, G131 and G132 return true; all others return false.
     */
    fun isNoProms() : Boolean {
        /// 不支持获取promcode的刺激器
        return when(this) {
            G115R, G131, G132
            -> true
            else -> false
        }
    }

    /**
     * Gives program names in display order. dbsPlusProgramId searches the same lists, so any
     * change here must be mirrored there or lookups will fail. The six-name default applies to
     * every unlisted type.
     */
    fun dbsPlusName(): Array<String> {
        return when (this) {
            G125, G125R -> {
                arrayOf("P1", "P2", "P3", "P4")
            }
            G126R, G128R -> {
                arrayOf("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8")
            }
            G111, G112 -> {
                arrayOf("L1-P1", "L2-P1", "L1-P2", "L2-P2")
            }
            G134R -> {
                arrayOf("L1-P1", "L1-P2", "L1-P3", "L2-P1", "L2-P2", "L2-P3")
            }
            G122, G122R, G122RS, T902 -> {
                arrayOf("P1", "P2", "P3", "P4")
            }
            G113R -> {
                arrayOf("L1-P1", "L2-P1")
            }
            G114R -> {
                arrayOf("L1-P1", "L2-P1", "L3-P1")
            }
            G107, G107R, G106RS -> {
                arrayOf("L1-P1", "L1-P2", "L2-P1", "L2-P2")
            }
            else -> {
                //默认的操作 6路
                arrayOf("L1-P1", "L1-P2", "L1-P3", "L2-P1", "L2-P2", "L2-P3")
            }
        }
    }

    /**
     * Returns the index of programName in the type's name list. Branches ending in
     * coerceAtLeast(0) turn an unknown name into 0, so G125 with "P9" gives 0. G111, G112, G107,
     * G107R, G106RS and the default return -1 for an unknown name. For G111, "L1-P2" gives 2
     * because of that list's order.
     */
    fun dbsPlusProgramId(programName: String): Int {
        return when (this) {
            G125, G125R, G122, G122R, G122RS, T902 -> {
                listOf("P1", "P2", "P3", "P4").indexOf(programName).coerceAtLeast(0)
            }
            G126R, G128R -> {
                listOf("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8").indexOf(programName).coerceAtLeast(0)
            }
            G111, G112 -> {
                listOf("L1-P1", "L2-P1", "L1-P2", "L2-P2").indexOf(programName)
            }
            G113R -> {
                listOf("L1-P1", "L2-P1").indexOf(programName).coerceAtLeast(0)
            }
            G114R -> {
                listOf("L1-P1", "L2-P1", "L3-P1").indexOf(programName).coerceAtLeast(0)
            }
            G107, G107R, G106RS -> {
                listOf("L1-P1", "L1-P2", "L2-P1", "L2-P2").indexOf(programName)
            }
            else -> {
                //默认的操作 6路
                listOf("L1-P1", "L1-P2", "L1-P3", "L2-P1", "L2-P2", "L2-P3").indexOf(programName)
            }
        }
    }

    // 判断程控/数采设备支不支持schthy相关的功能
    fun supportedSchthy(): Boolean {
        // Returns false for G101, the charger/programmer types, PINS and G102R, G102RS, G102 and
        // G102T. Every other type reports true, including newly added ones.
        return when (this) {
            G101,
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS,
            G102R, G102RS, G102, G102T ->
                false
            else ->
                true
        }}

    // 判断当前程控设备是不是可以设置时钟任务
    fun supportedClockProgram(): Boolean {
        // Every type outside the charger/programmer list and PINS can set a clock program.
        return when (this) {
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS -> {
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * Only G122, G122R, G125 and G125R support adaptive mode.
     */
    fun supportAdaptive(): Boolean {
        return when (this) {
            G122, G122R, G125, G125R -> {
                true
            }
            else -> {
                false
            }
        }
    }

    // 是否支持电极相关设置
    fun supportedElectrode(): Boolean {
        return when(this) {
            // 预握手结果第9字节中取出的位值 >= 8 时支持
            G122RS -> {
                // The G122RS answer depends on global state, not on this constant. It reads the
                // pre-handshake bytes of whatever IPG PinsBLE.shared currently holds, and returns
                // false when there is no IPG info or no result.
                return PinsBLE.shared.ipgInfo?.preHandshakeResult?.let {
                    // Results shorter than 20 bytes are rejected before byte 8 is read, so a short
                    // handshake yields false instead of an index error.
                    if (it.size < 20) {
                        return false
                    }
                    val cmd = it[8]
                    val bitVaule = PinsBLEUtils.run { cmd.extractBitsAsInt(4 , 1) }
                    // Takes the value extractBitsAsInt(4, 1) gives for byte 8; the type supports
                    // electrode settings when that value is 8 or more.
                    return bitVaule >= 8
                } ?: false

            }
            // These types support electrode settings unconditionally.
            G1010R, G106RS, G108R, G107RNEW, G151R, G126R, G128R -> {
                true
            }
            else -> {
                false
            }
        }
    }

    // 是否支持程序保存关闭功能
    fun supportedSaveProgram(): Boolean {
        // Uses the same exclusion list as supportedSchthy; all other types support saving and
        // closing programs.
        return when (this) {
            G101,
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS,
            G102R, G102RS, G102, G102T
                -> { false }
            else -> {true } }
    }

    // MRI模式设置控制命令，用于设置刺激器进入或退出MRI模式。
    fun supportedMriMode(): Boolean { return when (this) {
        // Only G107R, G106RS and G106R return true.
        G107R -> { true }
        G106RS -> { true }
        G106R -> { true } else -> { false } } }

    // 是否支持充电位置调节
    fun supportedChargePos(): Boolean {
        // Reads the mutable chargeable flag. It starts as whether the constant's name contains "R"
        // (G107R true, G107 false) and can be changed at runtime for every user of that constant.
        // Both when branches return true, so the result is simply chargeable.
        if (!this.chargeable) {
            return false
        }
        when (this) {
            G107 -> { return true }
            else -> { return true } } }

    /* 获取振幅步长 */
    fun deviceAmplitudeMaCoefficient(): Double {
        // G102R and G102RS use 0.1 and every other type 0.05; deviceamplitudeStep returns the same
        // values.
        return when (this) {
            PinsBLEDeviceType.G102R -> 0.1
            PinsBLEDeviceType.G102RS -> 0.1
            else -> 0.05
        }
    }

    fun deviceamplitudeStep(): Double {
        return when (this) {
            PinsBLEDeviceType.G102R -> 0.1
            PinsBLEDeviceType.G102RS -> 0.1
            else -> 0.05
        }
    }

    /**
     * G102R and G102RS step frequency by 5; all others step by 1.
     */
    fun frequencySetp(): Int {
        return when (this) {
            PinsBLEDeviceType.G102R -> 5
            PinsBLEDeviceType.G102RS -> 5
            else -> 1
        }
    }

    /**
     * The charger/programmer types use a fixed 200 whatever the caller passes; others echo
     * defaultLength. So stepLength(50) is 50 for G107 and 200 for R803.
     */
    fun stepLength(defaultLength: Int): Int {
        return when (this) {
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822 -> {
                200
            }
            else -> {
                defaultLength
            }
        }
    }

    /**
     * Returns the group-selection operation code; types in no branch, such as G101 or the
     * charger/programmer types, get 0.
     */
    fun operationTypeForSelectGroup(): Int {
        return when(this) {
            G106R, G106RS -> 34
            G122, G122R, G122RS, T902, G107, G107R, G125, G125R -> 68
            G113R, G114R, G115R -> 1
            G108R, G107RNEW, G109R, G136R, G836R, G808R, G1010R, G151, G151R, G115, G126R, G128R -> 3
            G132, G131, G134R -> 34
            G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C, G103, G101ANEW, G105 -> 34
            else -> 0
        }
    }

    /**
     * Only G115 has a program-save code, 3.
     */
    fun operationTypeForProgramSave(): Int {
        return when(this) {
            G115 -> 3
            else -> 0
        }
    }

    /**
     * The G122 group and G125/G125R map to 136, G107R and G107 map to 68, and all others map to 0.
     */
    fun operationTypeForStimulator(): Int {
        return when(this) {
            G122, G122R, G122RS, T902, G125, G125R -> 136
            G107R,G107 -> 68
            else -> 0
        }
    }

    /**
     * Only G111 and G112 get a nonzero code. With stimMode 1, the result is 1 if normalMode is
     * set, else 0. Any other stimMode gives 2 if familyMode is set, else 3, so (2, false, false)
     * returns 3. familyMode is ignored when stimMode is 1, and normalMode is ignored otherwise.
     */
    fun operationTypeForPatientBasic(stimMode: Int, normalMode: Boolean, familyMode: Boolean): Int {
        return when(this) {
            G111, G112 -> {
                return when (stimMode) {
                    1 -> {
                        return if (normalMode) 1 else 0
                    }
                    else -> { if (familyMode) 2 else 3 } } } else -> 0 } }

    /**
     * Some types return a fixed code; others choose by schthyStatus, where only the value 1 is
     * told apart. G122 gives 68 for status 1 and 170 for 0 or 2, and G113R gives 19 or 20 the same
     * way.
     */
    fun operationTypeForSchthy(schthyStatus: Int): Int {
        return when(this) {
            G126R, G128R -> 4
            G106R, G134R -> 51
            G122, G122R, G122RS, T902, G107, G107R, G125, G125R -> {
                if (schthyStatus == 1) 68 else 170
            }
            G113R, G114R, G115R -> {
                if (schthyStatus == 1) 19 else 20
            }
            G106RS, G104 -> {
                if (schthyStatus == 1) 68 else 85
            }
            G108R, G107RNEW -> 4
            G1010R, G151, G151R -> 4
            G102NEW, G106, G102RNEW, G104R, G102RZ -> 51
            else -> 0
        }
    }

    // 节律
    fun operationTypeForAnotherSchthyValue(): Int {
        // Only the G122 group and G125/G125R return 17.
        return when(this) {
            G122, G122R, G122RS, T902 -> 17
            G125, G125R-> 17
            else -> 0
        }
    }

    // 节律方案（选择方案）
    fun operationTypeForSchthyType(): Int {
        // Only the G122 group and G125/G125R return 187.
        return when(this) {
            G122, G122R, G122RS, T902 -> 187
            G125, G125R-> 187
            else -> 0
        }
    }

    /**
     * G107R and G107 map to 170, G151R maps to 2, and everything else maps to 0.
     */
    fun operationTypeForChargePos(): Int {
        return when(this) {
            G107R, G107 -> {
                return 170
            }
            G151R -> {
                return 2
            }
            else -> 0
        }
    }

    /**
     * Listed types return the caller's mriMode unchanged, so passing 1 for G107R gives 1. Unlisted
     * types always get 0.
     */
    fun  operationTypeForMriMode(mriMode: Int): Int {
        return when(this) {
            G122, G122R, G107, G107R, G106RS, G125, G125R, G106R, G134R, G101ANEW -> mriMode
            G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C -> mriMode
            else -> 0
        }
    }

    // 位置测试
    fun operationTypeForPositionCheck(on: Boolean) : Int {
        // Only G122, G122R, G125 and G125R: 4 when turning on, 5 when turning off.
        return when(this) {
            G122, G122R, G125, G125R -> if (on) 4 else 5
            else -> 0
        }
    }

    // 闭环开关
    fun operationTypeForLoopSwitch(): Int {
        // The same eight types return 10 here and 11 in operationTypeForLoopPatientControl; all
        // others return 0.
        return when (this) {
            G108R, G107RNEW, G1010R, G151, G151R, G115, G126R, G128R -> {
                return 10
            }
            else -> {
                return 0
            }
        }
    }

    // 闭环患者控制
    fun operationTypeForLoopPatientControl(): Int {
        return when (this) {
            G108R, G107RNEW, G1010R, G151, G151R, G115, G126R, G128R -> {
                return 11
            }
            else -> {
                return 0
            }
        }
    }

    // 位置自适应
    fun operationTypeForPositionAdapt(on: Boolean): Int {
        // Returns 69 for on and 70 for off on the listed types.
        return when (this) {
            G122, G122R, G125, G125R, G126R, G128R -> {
                return if (on)  69 else 70
            }
            else -> 0
        }
    }

    /**
     * A programStatus of 0 selects 170 for the G122 and G125 groups and 17 for G126R/G128R. Any
     * other status selects 68 or 16 respectively.
     */
    fun operationTypeForProgram(programStatus: Int): Int {
        return when(this) {
            G122, G122R, G122RS, T902 -> if (programStatus == 0) {170} else 68
            G125, G125R -> if (programStatus == 0) {170} else 68
            G126R, G128R -> if (programStatus == 0) {17} else {16}
            else -> 0
        }
    }

    /**
     * Returns 7 for every type served by the G108R or G136R communication objects, and 136 or 68
     * for the listed S505-parsed types. Unlisted types get 0.
     */
    fun operationTypeForGroupEvaluation(): Int {
        return when(this) {
            G122, G122R, G122RS, T902, G107, G107R -> 136
            G106RS, G106R, G134R -> 68
            G108R, G107RNEW, G109R, G136R, G836R, G808R, G1010R, G151, G151R, G115, G126R, G128R -> 7
            G125, G125R -> 136
            G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C, G103, G101ANEW, G105 -> 68
            else -> 0
        }
    }

    /**
     * Returns 23 for R804 and for the types served by the G108R/G136R protocols. R851, R805, R823
     * and R833 get 20 because isSongjianVersion is false, as does every other type.
     */
    fun preShakehandLength() : Int {
        return when (this) {
            R804 -> 23
            G108R, G107RNEW, G109R, G136R, G836R, G808R,
            G1010R, G151, G151R, G115, G126R, G128R -> 23
            R851, R805, R823, R833 -> {
                if (this.isSongjianVersion()) 23 else 20
            } else -> 20
        }
    }

    /**
     * Builds a fresh list on each call and checks membership; only the fifteen listed types return
     * true.
     */
    fun S505SupportDevices(): Boolean {
        return listOf(
            G102R, G102RS, G102, G102T, G102NEW, G104, G106, G102RNEW, G104R, G106R, PinsBLEDeviceType.G102RZ, G134R,
            G107, G107R, G106RS
        ).contains(this)
    }

    /**
     * Only G102R, G102RS, G102 and G102T return true.
     */
    fun supportDayCycle(): Boolean {
        return when (this) {
            PinsBLEDeviceType.G102R, G102RS, G102, G102T -> true
            else -> false
        }
    }
    //SN前缀
    val serialPrefix: String
        get() =
            when (this) {
                // The getter maps each type to the serial prefix used by serialString and the
                // companion's serial lookups. Several pairs share a prefix: G108R/G808R "GYR0",
                // G136R/G836R "GZR", G1010R/G104R "GMR0" and G122R/G122RS "GSR0". Types with no
                // branch, such as P401, PINS, G109R or G151, get an empty prefix.
                R822 -> "RN0"
                G122 -> "GRP0"
                G122R, G122RS -> "GSR0"
                T902 -> "TA0"
                G113R -> "GTR0"
                G114R -> "GHR0"
                G107 -> "GQP0"
                G107R -> "GQR0"
                G106RS -> "GPRS0"
                G115R -> "GVR0"
                G108R, G808R -> "GYR0"
                G107RNEW -> "GQR2"
                G136R, G836R -> "GZR"
                G125 -> "GWP0"
                G125R -> "GNR0"
                G1010R, G104R -> "GMR0"
                G126R -> "GRR"
                G128R -> "GGR"
                R851 -> "RL0"
                C751 -> "CF0"
                C703 -> "CG0"
                R812 -> "RP0"
                C711 -> "CH0"
                R803 -> "RK0"
                R832 -> "RG0"
                R805 -> "RF0"
                R823 -> "RM0"
                G106R -> "GPR0"
                G102R -> "GBR"
                G102RS -> "GBRS"
                G102 -> "GBP"
                G102T -> "GBPT"
                G111 -> "GCP"
                G112 -> "GDP"
                G101A -> "GAPA"
                G132 -> "GGP"
                G131 -> "GFP"
                G134R -> "GKR0"
                G101 -> "GAP"
                G102NEW -> "GBP1"
                G104 -> "GLP0"
                G106 -> "GOP0"
                G102RNEW -> "GBR1"
                G102RZ -> "GBRZ0"
                G101C -> "GKPC0"
                G103 -> "GKP0"
                G101ANEW -> "GAPA1"
                G105 -> "GNP0"
                G101T -> "GAPT"
                else -> ""
            }

    //================ serial ===========================
    // 根据sn的数值 获取字符串
    fun serialString(value: Int): String  {
        // Builds the prefix plus a body in one of three forms. Values below 0xD1000 become six
        // zero-padded decimal digits, so 123 gives the prefix plus "000123".
        var ret = ""
        // 0xFFFFFF is checked first and written literally as "FFFFFF" after the prefix.
        if (value == 0xFFFFFF) {
            ret = this.serialPrefix + "FFFFFF"
        } else if (value < 0xD1000) {
            ret = this.serialPrefix + String.format("%06d", value)
        } else {
            // Larger values are split into bit fields: the low twelve bits, the next four bits,
            // and the byte above them minus 10. For 0xD1000 this gives span 1, high 13 - 10 = 3
            // and low 0, so the body is "031000".
            val low = value and 0xFFF
            val span = (value shr 12) and 0x0F
            val high = ((value shr 16) and 0xFF) - 10
            // Above 0x181000, low gets four digits and an "A" suffix. For 0x182005, high is 14,
            // span is 2 and low is 5, giving "1420005A".
            ret = if (value > 0x181000) {
                this.serialPrefix + String.format("%02d%01X%04d%s", high, span, low, "A")
            } else {
                this.serialPrefix + String.format("%02d%01X%03d", high, span, low)
            }
        }
        return ret
    }

    /**
     * Returns true for the listed BLE IPGs, R804 and the eleven charger/programmer types.
     */
    fun needChangeMtu(): Boolean {
        return when (this) {
            G122, G122R, G122RS, T902, G107R, G106RS, G108R, G107RNEW, G136R, R804,
            G125R, G1010R, G151, G151R, G115, G126R, G128R,
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822 -> true
            else -> false
        }
    }

    /**
     * Each constant appears in exactly one branch and there is no else, so every added constant
     * needs a branch here. Unlike supportedChargePos, this ignores the chargeable flag.
     */
    fun supportChargePos(): Boolean {
        when(this) {
            G122, G122RS, T902, G113R, G114R, G107, G115R,
            G108R, G107RNEW, G109R, G136R, G836R, G808R, G125, G1010R, G151, G151R, G115, G126R, G128R,
            G102R, G102RS, G102, G102T, G111, G112, G101A, G132, G131,
            G101, G102NEW, G104, G106, G102RNEW, G101C, G103, G101ANEW, G105, G101T, G132R -> {
                return false
            }
            G122R, G107R, G106RS, G125R,
            R851, R812, R803, R832, R805, R823, R822,
            G106R, G134R, G104R, G102RZ -> {
                return true
            }
            C751, C703, C711, R833,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS, P401 -> {
                return false
            }
        } }

    /**
     * Only R851, R805 and R823; supportChargeEfficiencyGrad uses the same three.
     */
    fun supportChargeVoltageRefine(): Boolean {
        return when(this) {
            R851, R805, R823 -> { true }
            else -> { false } }
    }

    // 是否支持再充电
    fun supportRecharge(): Boolean { return when (this) {
        // The same eight charger types appear in supportChargePosParameters.
        R851, R812, R803, R832, R805, R823, R833, R822 -> { true }
        else -> { false } } }

    fun supportCoilCalibration(): Boolean { return when (this) {
        // Coil calibration covers the recharge set plus C751.
        R851, C751, R812, R803, R832, R805, R823,  R833, R822-> { true }
        else -> { false
        } } }

    fun supportSetFreq(): Boolean { return when (this) {
        // Same single type as supportFrequencyMode.
        C751 -> { true }
        else -> { false } } }

    fun supportFuncKey(): Boolean { return when (this) {
        // Only C703 and C711.
        C703, C711 -> { true }
        else -> { false } } }

    fun supportEventTrigger(): Boolean { return when (this) {
        // Only R805.
        R805 -> { true }
        else -> { false } } }

    // 是否支持HNS
    fun supportHNS():  Boolean { return when (this) {
        // Only G151 and G151R.
        G151, G151R -> { true }
        else ->  { false } } }

    fun supportMonitorDataRead(): Boolean { return when (this) {
        // Only G107R, G106RS and G1010R.
        G107R, G106RS, G1010R -> { true }
        else -> { false }
    } }

    /**
     * Mixes IPG models with C703, R803 and R832; unlisted types such as G108R return false.
     */
    fun supportPatientTelemetry(): Boolean { return when (this) {
        G125, G125R, G115, C703, R803, R832, G102RZ, G101C, G101ANEW,
        G122, G122R, G122RS, T902, G113R, G114R, G107, G107R, G106RS, G115R,
        G106R, G102R, G102RS, G102,
        G111, G112, G101A, G132, G131, G134R,
        G102NEW, G104, G106 -> {return true}
        else -> {
            return false
        }
    }}

    fun supportChargePosParameters(): Boolean { return when (this) {
        R851, R812, R803, R832, R805, R823, R833, R822 -> { true }
        else -> { false } } }

    // 是否支持充电效率计算、充电电芯容量等新增字段
    fun supportChargeEfficiencyGrad(): Boolean { return when (this) {
        R851, R805, R823 -> { true }
        else -> { false } } }

    fun supportChargeLog(): Boolean { return when (this) {
        // Charge logs cover the recharge set plus R802 and R811.
        R851, R812, R802, R811, R803, R832, R805, R823, R833, R822 -> { true }
        else -> { false } } }

    // 是否需要发送通讯授权
    fun needSendSSecurityAuth(): Boolean {
        return when (this) {
            // Same nine types that isNeedPair lists among chargers and programmers.
            R851, C703, R812, R803, R832, R805, R823, R833, R822 -> { true }
            else ->{ false } } }

    fun defaultSecurityEnableState(): Boolean { return when (this) {
        // Security starts enabled for every type except the eight listed.
        G107R, G106RS, G108R, G107RNEW, G136R, G1010R, G126R, G128R  -> { false }
        else -> { true } } }

    fun supportedCoilSwitch(): Boolean {return when (this) {
        // Only R812, R803, R832 and R822.
        R812,
        R803,
        R832,
        R822 -> {
            true
        }
        else -> { false } } }

    fun hideCommunicationType(): Boolean { return when (this) {
        // Only R832 hides the communication type.
        R832 -> { true }
        else -> { false }} }

    // 是否需要获取metainfo
    // P-401不走Metainfo
    fun needGetMetaInfo(): Boolean {
        // The effective true set is the eight listed types plus G108R, since isSongjianVersion is
        // false. The explicit false branch for chargers, programmers and P401 matches else.
        return when (this) {
            G1010R, G107RNEW, G136R, G151, G151R, G115, G126R, G128R -> {
                true
            }
            G108R -> {
                if (this.isSongjianVersion()) {
                    false
                } else {
                    true
                }
            }
            R851, C703, R812, C711, R803, R832, C751, R805, R823, R833, P401, R822-> {
                false
            }
            else -> {
                false
            }
        }
    }

    // 是否在打开ble的时候即包含预握手信息
    fun openBleContainsHandshake(): Boolean {
        // The listed types are exactly those that ipgCommuicationObject serves with the S505
        // implementation.
        return when (this) {
            G122, G122R, G122RS, T902, G113R, G114R, G107, G107R, G106RS, G115R, G125, G125R, G106R,
            G102R, G102RS, G102, G102T, G111, G112, G101A, G132, G131, G134R,
            G101, G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C, G103, G101ANEW, G105, G101T, G132R -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns an empty array for empty input, for any field a type does not define, and for any
     * range past the end of the input. Model and serial use the same offsets for all types: byte
     * 1, and bytes 2 to 4.
     */
    fun parserTelemetryResult(teleCommandResult:ByteArray, contentType:PinsBLETelemetryContentType) : ByteArray{
        if (teleCommandResult.isEmpty()) {
            return byteArrayOf()
        }
        return when (contentType) {
            PinsBLETelemetryContentType.IpgModelNumber -> {
                // 所有的设备都支持 刺激器型号
                teleCommandResult.safeCopyOfRange(1,2)
            }
            PinsBLETelemetryContentType.IpgSerialNumber -> {
                // 所有的设备都支持 刺激器序列号
                teleCommandResult.safeCopyOfRange(2,5)
            }
            PinsBLETelemetryContentType.IpgPCBAVersionNumber -> {
                when (this) {
                    G107R -> {
                        teleCommandResult.safeCopyOfRange(75,76)
                    }
                    else -> {
                        byteArrayOf()
                    }
                }
            }
            PinsBLETelemetryContentType.IpgPCBANumber -> {
                when (this) {
                    G107R -> teleCommandResult.safeCopyOfRange(25, 28)
                    G106RS -> teleCommandResult.safeCopyOfRange(5, 8)
                    else -> byteArrayOf()
                }
            }
            PinsBLETelemetryContentType.IpgVersionNum -> {
                when (this) {
                    G107R -> teleCommandResult.safeCopyOfRange(5, 8)
                    G106RS -> teleCommandResult.safeCopyOfRange(8, 11)
                    else -> byteArrayOf()
                }
            }
            PinsBLETelemetryContentType.CompileCode -> {
                when (this) {
                    G107R -> teleCommandResult.safeCopyOfRange(64, 65)
                    G106RS -> teleCommandResult.safeCopyOfRange(97, 98)
                    else -> byteArrayOf()
                }
            }
            // With a 30-byte result, G106RS yields empty because 29..32 runs past the end, while
            // G107R returns bytes 23 and 24.
            PinsBLETelemetryContentType.IpgCommunicationProtocolVersion -> {
                when (this) {
                    G107R -> teleCommandResult.safeCopyOfRange(23, 25)
                    G106RS -> teleCommandResult.safeCopyOfRange(29, 32)
                    else -> byteArrayOf()
                }
            }
            PinsBLETelemetryContentType.IpgBluetoothProtocolVersion -> {
                when (this) {
                    G107R -> teleCommandResult.safeCopyOfRange(29, 33)
                    G106RS -> teleCommandResult.safeCopyOfRange(149, 153)
                    else -> byteArrayOf()
                }
            }
        }
    }

    /**
     * End index is exclusive. Returns empty when start is at or past the size, end exceeds the
     * size, or start exceeds end. For a 10-byte array, (8, 11) is empty and (8, 10) returns two
     * bytes.
     */
    private fun ByteArray.safeCopyOfRange(startIndex: Int, endIndex: Int): ByteArray {
        val minIndex = startIndex
        val maxIndex = endIndex

        if(minIndex >= this.size || maxIndex > this.size || minIndex > maxIndex) {
            return byteArrayOf()
        }
        return this.copyOfRange(minIndex, maxIndex)
    }


    /// 获取设备对应的ipg通讯对象
    fun ipgCommuicationObject() : I_IPGCommunication? {
        // Lists every constant with no else, so the compiler requires each new constant to be
        // placed in a branch. A new communication object is created on every call, and chargers,
        // programmers, PINS and P401 get null.
        return when (this) {
            G122, G122R, G122RS, T902, G113R, G114R, G107, G107R, G106RS, G115R, G125, G125R, G106R,
            G102R, G102RS, G102, G102T, G111, G112, G101A, G132, G131, G134R,
            G101, G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C, G103, G101ANEW, G105, G101T, G132R -> {
                return PinsBLES505CommunicationImp()
            }
            // isSongjianVersion is false, so G108R gets the G108R implementation.
            G108R -> {
                if (this.isSongjianVersion()) {
                    PinsBLEG136RCommunicationImp()
                } else {
                    PinsBLEG108RCommunicationImp()
                }
            }
            G107RNEW, G136R, G1010R, G151, G151R, G115, G126R, G128R -> PinsBLEG108RCommunicationImp()

            G109R, G836R, G808R -> {
                PinsBLEG136RCommunicationImp()
            }

            // 不支持ipg端口解析
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS, P401 -> {
                return null
            }
        }
    }

    fun ipgRemoteCommuicationObject() : I_IPGCommunication?  {
        // Mirrors ipgCommuicationObject. Session-id types get the session-id remote parser,
        // metaInfo types get the meta parser, S505-parsed types get the plain remote parser, and
        // chargers and programmers get null.
        return when (this) {
            G109R, G836R, G808R -> {
                PinsBLERemoteForSessionIdIpgCommunicationImp()
            }
            // G108R gets the meta-info parser because isSongjianVersion is false.
            G108R -> {
                if (this.isSongjianVersion()) {
                    PinsBLERemoteForSessionIdIpgCommunicationImp()
                } else {
                    PinsBLERemoteForMetaIpgCommunicationIpm()
                }
            }
            G107RNEW, G1010R,
            G136R, G151, G151R, G115, G126R, G128R -> {
                PinsBLERemoteForMetaIpgCommunicationIpm()
            }

            G122, G122R, G122RS, T902, G113R, G114R, G107, G107R, G106RS, G115R, G125, G125R, G106R,
            G102R, G102RS, G102, G102T, G111, G112, G101A, G132, G131, G134R,
            G101, G102NEW, G104, G106, G102RNEW, G104R, G102RZ, G101C, G103, G101ANEW, G105, G101T, G132R -> {
                PinsBLERemoteCommunicationImp()
            }

            // 不支持ipg端口解析
            R851, C751, C703, R812, C711, R803, R832, R805, R823, R833, R822,
            C701, C702, C721, C733, R802, R811, R821, R831, R804, PINS, P401 -> {
                return null
            }

            else -> {
                PinsBLERemoteCommunicationImp()
            }
        }
    }

    /// 刺激器进入OTA（固件更新）模式的广播名
    fun bootModeAdviceNames(serial: String? = null): List<String> {
        // Only serials of at least seven characters are inspected, and indices 4 to 6 must read
        // "166" or "167". For "GYR01660001" they read "166"; a null or shorter serial gives false.
        val isSpecilize = serial?.takeIf { it.length >= 7 }
            ?.let { it.substring(4, 7) in setOf("166","167") } ?: false

        // Unlisted types build the name from the constant name, so G107R gives
        // "PINS_G107R_Update".
        return when (this) {
            G108R, G1010R -> {
                // A matching serial yields all three OTA names for either type. Otherwise G108R
                // gets its two names and G1010R only its OTA name.
                if (isSpecilize) listOf("PINS_G108R_Update", "PINS_G108R_OTA", "PINS_G1010R_OTA")
                else if (this == G108R) listOf("PINS_G108R_Update", "PINS_G108R_OTA")
                else listOf("PINS_G1010R_OTA")
            }
            R803 -> listOf("PINS_R803_Update")
            R805 -> listOf("PINS_R805_Update")
            else -> listOf("PINS_" + this.name + "_Update")
        }
    }

    fun bootModeAdviceName(serial: String? = null): String {
        // Takes the first candidate name, falling back to an empty string if the list is empty.
        return bootModeAdviceNames(serial).firstOrNull() ?: ""
    }

    fun devicPulseWidthStep(): Int { //脉宽步进 默认 10 
           return 10
    }

    fun deviceAmplitudeVCoefficient(): Double {
        return 0.05
    }

    companion object {
        /**
         * The prefix tests sit inside the loop, so they run while the first entry, P401, is
         * examined. The order is: an exact match on "P401", then the prefixes, then exact matches
         * on the remaining entries. "36" returns G108R, and "PINS-R833X" returns R833 from its
         * prefix.
         */
        fun getPinsBLEDeviceType(value: String): PinsBLEDeviceType? {
            for (item in entries) { // PinsBLEDeviceType.entries
                if (item.rawValue == value) {
                    return item
                }
                // Names beginning with "TA0" map to T902, matching its serialPrefix; "GPRS"
                // likewise maps to G106RS.
                if (value.startsWith("TA0")) {
                    return PinsBLEDeviceType.T902
                }
                if (value.startsWith("GPRS")) {
                    return PinsBLEDeviceType.G106RS
                }
                if (value.startsWith("P401", ignoreCase = true)) {
                    return PinsBLEDeviceType.P401
                }
                if (value.startsWith("PINS-R833", ignoreCase = true)) {
                    return PinsBLEDeviceType.R833
                }

                // 广播名称 Pins_C701/C732 需按前缀匹配到 C701
                if (value.startsWith("Pins_C701", ignoreCase = true)) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取设备类型，当前失败广播名前缀是：Pins_C701，类型为C701")
                    return  PinsBLEDeviceType.C701
                }
            }
            return null
        }

        /**
         * Returns the first entry in declaration order whose raw value contains fuzzyValue, and
         * logs the match. Order decides ambiguous input: "1" returns P401 because "P401" contains
         * it, and "R80" returns R802.
         */
        fun fuzzyGetPinsBLEDeviceType(fuzzyValue: String): PinsBLEDeviceType? {
            for (item in entries) {
                if (item.rawValue.contains(fuzzyValue)) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "旧蓝牙组件绑定设备兼容新蓝牙组件：传入的设备deviceName:$fuzzyValue,返回的绑定设备类型:${item.name}")
                    return item
                }
            }
            return null
        }

        /// 根据设备名称匹配设备类型
        /// - Parameter deviceName: 设备名称
        /// - Returns: 设备类型
        fun getDeviceTypeByName(deviceName: String): PinsBLEDeviceType? {
            // Matches deviceName as a substring of the constant name or raw value, and the first
            // entry wins. "G102R" returns G102R before G102RS, and "G10" returns G101.
            for (item in entries) {
                if (item.name.contains(deviceName) || item.rawValue.contains(deviceName)) {
                    return item
                }
            }
            return null
        }

        /// 返回可以绑定的设备列表
        fun getBindAbleDeviceType(): List<PinsBLEDeviceType>{
            // Returns a new fixed list of nine bindable types.
            return listOf(C711, C703 , R851, C751, R822, R812, R832, R823, T902)
        }

        fun getBindAbleDeviceSnPrefix(sn: String): Boolean {
            // Compares only the first three characters, upper-cased, against eight three-character
            // prefixes, so "rl0123" matches R851's "RL0".
            if(sn.count() < 3){ return false }
            val startAtIndex = sn.substring(0, 3)
            val prefixs = listOf(C703.serialPrefix, C711.serialPrefix, R851.serialPrefix, C751.serialPrefix, R822.serialPrefix, R832.serialPrefix, R823.serialPrefix, R812.serialPrefix)
            return prefixs.contains(startAtIndex.uppercase())
        }

        fun getDeviceTypeBySerialPrefix(deviceSn:String): PinsBLEDeviceType? {
            // Serials shorter than three characters give null. Empty prefixes are filtered out
            // because every string starts with an empty string. "GBRS0012" matches both G102R
            // ("GBR") and G102RS ("GBRS"); neither supports BLE, so the longer prefix picks
            // G102RS.
            if(deviceSn.count() < 3) return null

            val map = entries.toTypedArray().filter { it.serialPrefix.isNotEmpty() &&  deviceSn.startsWith(it.serialPrefix, ignoreCase = true)}

            // A BLE-capable match wins, and otherwise the longest prefix wins, with declaration
            // order breaking ties. So a serial starting with "GMR0" resolves to G1010R rather than G104R.
            return map.firstOrNull{it.supportedBLE()} ?: map.maxByOrNull { it.serialPrefix.length }
        }

    }
}
