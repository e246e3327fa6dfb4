/*
 * Builds and holds the connection-time profile of a stimulator from its handshake replies, along
 * with the parsed data that later commands produce. The byte-array init overloads and
 * updatePreHandByteArray work the same way. Each takes a raw reply and copies five bytes into
 * codes. It maps the first of those bytes to a device type and assembles a three-byte serial
 * number. It then reconciles that serial with the peripheral known to PinsBLE.shared and calls
 * reformProtocolVersion to set the protocol version, the security flag and the packet step length.
 * getHandShakeResule later picks which stored reply to return for each device type. Other methods
 * read and write dotted key paths inside reformedInfo and keep the exception event list in it
 * under event_record.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.KeyPathUtils
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.extractSerialFromBroadcastName
import kotlin.math.pow

class PinsBLEIpgInfo {
    /**
     * ipgType is lateinit, so handShakeResule and getHandShakeResule throw if read before an init
     * overload or updatePreHandByteArray has set it.
     */
    lateinit var ipgType: PinsBLEDeviceType // 刺激器类型
    var needSecurityAuth = false // 是否需要安全认证
    var serial = ""  // 刺激器sn
    /**
     * Five bytes: copyOfRange(1, 6) of the pre-handshake reply or copyOfRange(2, 7) of the confirm
     * reply. codes[0] selects the device type and codes[2..4] form the serial number, least
     * significant byte first.
     */
    var codes = ByteArray(0) // 刺激器序列号hex码
    /**
     * Until an init overload or updatePreHandByteArray stores a reply, the empty default makes
     * checkIpgSupportMonitorDataVersion return None and lets getHandShakeResule return an empty
     * array.
     */
    var preHandshakeResult= ByteArray(0)  // 预握手返回结果
        private set  // 仅可内部设置
    /**
     * The getter is renamed on the JVM because its default name, getHandShakeResule, would clash
     * with the method of that name below. Every read recomputes the choice.
     */
    @get:JvmName("handShakeResuleValue")
    val handShakeResule: ByteArray
        get() = getHandShakeResule()
    var confirmHandshakeResult= ByteArray(0)  // 确认握手返回结果
    /**
     * Filled only by updateExceptionLogs, which clears it first. Both updateParserInfo and
     * updateExceptionLogs write it into reformedInfo under event_record.
     */
    var mEventList : MutableList<Map<String, Any>> = mutableListOf() // 异常记录
    private var metaInfo = ByteArray(0) // 解析后的数据的源协议内容信息
    var communicationVersion = "" // 通信协议版本
    var deviceId = ""
    /**
     * Starts at 20. reformProtocolVersion sets 200 for several types, and for G107R it picks 20 or
     * 200 from a flag bit. A type it does not handle keeps whatever an earlier call left.
     */
    var stepLength = 20 // 单次拆包长度

    var parserInfo : Map<String,Any> = mapOf() // 数据反序列化后的容器
    /**
     * Root map for setValue, getValue, getSnInt and getGroupFromName. updateParserInfo replaces it
     * whole.
     */
    var reformedInfo : MutableMap<String,Any>  = mutableMapOf() // 解析后的数据
    var tempParserInfo : Map<String,Any>  = mapOf() // 临时的反序列化后的数据，用来做数据生成

    /**
     * Changed only through updateParserReportCache and clearParserReportCache, which resets it to
     * an empty string.
     */
    var parserReportinfo = "" // 设备当前上报状态
        private set // 仅可内部设置

    var schthyDetailValue1 : MutableList<List<String>> = mutableListOf()
    var schthyDetailValue2 : MutableList<List<String>> = mutableListOf()
    var schthy_value_1 : MutableMap<String,Any> = mutableMapOf()
    var schthy_value_2 : MutableMap<String,Any> = mutableMapOf()

    /**
     * Derived from byte 1 of the pre-handshake reply by checkIpgSupportMonitorDataVersion.
     */
    var monitorDataVersion: MonitorDataVersion = MonitorDataVersion.None // 刺激器支持的监测数据版本

    // 更新设备上报状态缓存
    fun updateParserReportCache(body: String) {
        this.parserReportinfo = body
    }

    // 清空设备上报状态缓存
    fun clearParserReportCache() {
        this.parserReportinfo = ""
    }

    /**
     * A reply under 20 bytes returns null and changes nothing. Past that check, the fixed offsets
     * used here are in range, and reformProtocolVersion applies its own per-type length checks.
     */
    fun init(preHandshakeResult: ByteArray):PinsBLEIpgInfo?{
        if(preHandshakeResult.size<20){
            return null
        }
        this.preHandshakeResult = preHandshakeResult

        this.codes = this.preHandshakeResult.copyOfRange(1, 6)

        val deviceEnableTypeValue = PinsBLEDeviceType.getPinsBLEDeviceType( this.codes.first().toString() )
        this.ipgType = deviceEnableTypeValue ?: PinsBLEDeviceType.PINS

        // Each byte is widened to 0..255, so a Byte of -1 becomes 255. The three bytes are read
        // little-endian: 0x01, 0x02, 0x03 give 1 + 2*256 + 3*65536 = 197121, which serialString
        // turns into the type's serial text.
        val a = if (this.codes[2] >= 0) this.codes[2].toInt() else (this.codes[2] + 256).toInt()
        val b = if (this.codes[3] >= 0) this.codes[3].toInt() else (this.codes[3] + 256).toInt()
        val c = if (this.codes[4] >= 0) this.codes[4].toInt() else (this.codes[4] + 256).toInt()

        // Taken from the reply just stored and before reformProtocolVersion runs. For the G126R
        // group, reformProtocolVersion computes it again.
        this.monitorDataVersion = this.checkIpgSupportMonitorDataVersion() // 先获取设备是否支持监测数据新版
        // 确定设备序列号，优先使用广播中携带的sn
        val sn = ipgType.serialString(a + b * 256 + c * 256 * 256)
        // With no known peripheral, the numeric serial is used as is. Otherwise the peripheral's
        // serialString, or its name when that is empty, goes to updateSerial together with the
        // handshake serial.
        val bluetoothIpg = PinsBLE.shared.bluetoothIpg //  获取外围设备信息
        if (bluetoothIpg == null) {
            serial = sn
        } else {
            var serial2 = bluetoothIpg .serialString
            serial2 = if (serial2.isEmpty() ) bluetoothIpg .name else serial2
            this.updateSerial(serial2,sn) // 置入通用方法进行处理
        }
        this.reformProtocolVersion(preHandshakeResult)
        return this
    }

    /**
     * Sets only the type, the serial and the security flag, parsing no bytes. Codes, protocol
     * version, step length and monitor data version keep their current values.
     */
    fun init(ipgType:PinsBLEDeviceType ,serial: String,isNeedSecurityAuth:Boolean): PinsBLEIpgInfo {
        this.ipgType = ipgType
        this.serial = serial
        this.needSecurityAuth = isNeedSecurityAuth
        return this
    }

    // 设备连接，双握手
    fun init(preHandshakeResult: ByteArray?,confirmHandshakeResule:ByteArray?,isConfirmHandshake:Boolean): PinsBLEIpgInfo? {
        // A failed length check returns null before any field changes: the pre-handshake reply
        // needs at least 20 bytes and the confirm reply at least 25.
        if(!isConfirmHandshake){
            // 初次握手，需要判断是否合法
            if (preHandshakeResult == null || preHandshakeResult.size < 20) {
                return null
            }
            this.preHandshakeResult = preHandshakeResult
            if(confirmHandshakeResule!=null){
                this.confirmHandshakeResult = confirmHandshakeResule
            }

            // In this branch a confirm reply passed in is stored, but codes still come from the
            // pre reply. monitorDataVersion is refreshed only if reformProtocolVersion handles the
            // type as part of the G126R group.
            this.codes = this.preHandshakeResult.copyOfRange(1, 6)
        }else{
            // 确认握手，需要判断是否合法
            if (confirmHandshakeResule == null || confirmHandshakeResule.size < 25) {
                return null
            }
            // Without a new pre-handshake reply, the one stored by an earlier call stays in place.
            if(preHandshakeResult != null) {
                this.preHandshakeResult = preHandshakeResult
                this.monitorDataVersion = this.checkIpgSupportMonitorDataVersion() // 先获取设备是否支持监测数据新版
            }
            this.confirmHandshakeResult = confirmHandshakeResule


            this.codes = this.confirmHandshakeResult.copyOfRange(2, 7)
        }

        val deviceEnableTypeValue = PinsBLEDeviceType.getPinsBLEDeviceType( this.codes.first().toString() )
        this.ipgType = deviceEnableTypeValue ?: PinsBLEDeviceType.PINS


        // Here the serial comes from codes[2..4], as in the one-argument init, because codes were
        // already taken from the matching offset.
        val a = if (this.codes[2] >= 0) this.codes[2].toInt() else (this.codes[2] + 256).toInt()
        val b = if (this.codes[3] >= 0) this.codes[3].toInt() else (this.codes[3] + 256).toInt()
        val c = if (this.codes[4] >= 0) this.codes[4].toInt() else (this.codes[4] + 256).toInt()

        // 确定设备序列号，优先使用广播中携带的sn
        val sn = ipgType.serialString(a + b * 256 + c * 256 * 256)
        val bluetoothIpg = PinsBLE.shared.bluetoothIpg //  获取外围设备信息
        if (bluetoothIpg == null) {
            serial = sn
        } else {
            var serial2 = bluetoothIpg .serialString
            serial2 = if (serial2.isEmpty() ) bluetoothIpg .name else serial2
            this.updateSerial(serial2,sn) // 置入通用方法进行处理
        }

        // Reads the stored pre-handshake reply, not the argument, so a confirm step without a new
        // pre reply takes its version from the earlier one.
        this.reformProtocolVersion(this.preHandshakeResult)

        return this
    }

    // 通过拿到的刺激器预握手的信息，确定当前连接的刺激器协议版本类型
    private fun reformProtocolVersion(preHandshakeResult: ByteArray){
        // Each branch reads fixed offsets of the pre-handshake reply. G122RS sets only stepLength,
        // T902 can only switch authentication on, and any type without a branch turns
        // authentication off.
        when(this.ipgType){
            //G108R
            PinsBLEDeviceType.G108R ->{
                if(this.ipgType.isSongjianVersion()){
                    this.communicationVersion = preHandshakeResult[12].toString()
                    this.needSecurityAuth = false
                }else{
                    // Bytes 11 and 12 are combined big-endian: 0x01 and 0x05 give 1*256 + 5 = 261,
                    // stored as "261".
                    val a = preHandshakeResult[11].toInt() * 256 + preHandshakeResult[12].toInt()
                    this.needSecurityAuth = true
                    this.communicationVersion = a.toString()
                }
                this.stepLength = 200
                PinsBLELogUtils.share.PinsBLELogWaring(message = "刺激器${this.ipgType.rawValue},通信协议版本：${this.communicationVersion},是否需要安全认证:${this.needSecurityAuth}")
            }
            //G122RS
            PinsBLEDeviceType.G122RS ->{
                this.stepLength = 200
            }

            //G107R
            PinsBLEDeviceType.G107R ->{
                // Leaves every field unchanged for a reply under 25 bytes, because bytes 23 and 24
                // are read below.
                if(preHandshakeResult.size<25){
                    return
                }
                val a= preHandshakeResult[8]
                val b= preHandshakeResult[23].toInt()
                val c= preHandshakeResult[24].toInt()

                // bit comes from PinsBLEUtils.getBit on byte 8, and the version text is "bit.b.c".
                // With bit 1, b 1 and c 1, b*10+c = 11, so authentication is required and the step
                // length is 200. With bit 0, authentication is off and packets stay at 20 bytes.
                val bit = PinsBLEUtils.getBit(a.toInt(),1)

                this.needSecurityAuth = (bit == 1 && (b*10+c)>=11)  // 110版开始，都需要填写验证头

                this.communicationVersion = "$bit.$b.$c"
                this.stepLength = if(bit == 1) 200 else 20

                val version = if(bit == 1) "是新版刺激器" else "不是新版刺激器"
                PinsBLELogUtils.share.PinsBLELogWaring(message = "刺激器${this.ipgType.rawValue},当前"+version+",通信协议版本：${this.communicationVersion},是否需要安全认证:${this.needSecurityAuth}，单次拆包长度:${this.stepLength}")
            }

            PinsBLEDeviceType.G126R, PinsBLEDeviceType.G151R,PinsBLEDeviceType.G151 , PinsBLEDeviceType.G1010R, PinsBLEDeviceType.G128R ,PinsBLEDeviceType.G136R, PinsBLEDeviceType.G115->{
                // Bytes 12 and 13 are read big-endian, so 0x00 and 0x0A give "10". These types
                // always require authentication.
                val a = preHandshakeResult[12].toInt() * 256 + preHandshakeResult[13].toInt()

                this.needSecurityAuth = true

                this.communicationVersion = a.toString()
                this.stepLength = 200
                this.monitorDataVersion = this.checkIpgSupportMonitorDataVersion() // 先获取设备是否支持监测数据新版

                PinsBLELogUtils.share.PinsBLELogWaring(message = "刺激器${this.ipgType.rawValue},通信协议版本：${this.communicationVersion},是否需要安全认证:${this.needSecurityAuth}")
            }
            //G106RS
            PinsBLEDeviceType.G106RS ->{
                // A reply under 32 bytes leaves every field unchanged for this type.
                if(preHandshakeResult.size>=32){
                    val a = preHandshakeResult[29].toInt()
                    val b= preHandshakeResult[30].toInt()
                    val c= preHandshakeResult[31].toInt()

                    val d = preHandshakeResult[8].toInt() * 100 + preHandshakeResult[9].toInt() * 10 + preHandshakeResult[10].toInt()  // 电量版比较
                    val e = a*100 + b*10 + c
                    // Equivalent to: a is not 2, and e is 103, or e is above 110, or e is 110 with
                    // d not 104. Version 1.1.0 with d = 104 needs no authentication, 1.1.1 (e =
                    // 111) does, and any version starting with 2 does not.
                    this.needSecurityAuth = !((a == 2) || !(e == 103 || e > 110 || (e == 110 && d != 104)))  // 110 版本，电量版为104时不需要进行安全认证
                    this.communicationVersion = "$a.$b.$c"
                    this.stepLength = 200
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "刺激器${this.ipgType.rawValue},通信协议版本：${this.communicationVersion},是否需要安全认证:${this.needSecurityAuth}，单次拆包长度:${this.stepLength}")
                }

            }
            PinsBLEDeviceType.T902 ->{
                // Switched on only when the bound device is also a T902. Otherwise the flag keeps
                // its earlier value.
                if(PinsBLE.shared.bindDevice?.type == PinsBLEDeviceType.T902 ){
                    this.needSecurityAuth = true
                }
            }
            else ->{
                this.needSecurityAuth = false
            }
        }
    }


    /**
     * 有些刺激器在连接时并不能获取到完整数据，需要获取足够数值之后，更新数据到刺激器信息中
     */
    fun updatePreHandByteArray(preHandshakeResult:ByteArray){
        // Repeats the one-argument init on a later reply but returns nothing. A reply under 20
        // bytes is ignored without error.
        if(preHandshakeResult.size<20){
            return
        }
        this.preHandshakeResult = preHandshakeResult

        this.codes = this.preHandshakeResult.copyOfRange(1, 6)

        val deviceEnableTypeValue = PinsBLEDeviceType.getPinsBLEDeviceType( this.codes.first().toString() )
        this.ipgType = deviceEnableTypeValue ?: PinsBLEDeviceType.PINS

        val a = if (this.codes[2] >= 0) this.codes[2].toInt() else (this.codes[2] + 256).toInt()
        val b = if (this.codes[3] >= 0) this.codes[3].toInt() else (this.codes[3] + 256).toInt()
        val c = if (this.codes[4] >= 0) this.codes[4].toInt() else (this.codes[4] + 256).toInt()

        this.monitorDataVersion = this.checkIpgSupportMonitorDataVersion() // 先获取设备是否支持监测数据新版

        // 确定设备序列号，优先使用广播中携带的sn
        val sn = ipgType.serialString(a + b * 256 + c * 256 * 256)
        val bluetoothIpg = PinsBLE.shared.bluetoothIpg //  获取外围设备信息
        if (bluetoothIpg == null) {
            serial = sn
        } else {

            var serial2 = bluetoothIpg .serialString
            serial2 = if (serial2.isEmpty() ) bluetoothIpg .name else serial2
            this.updateSerial(serial2,sn) // 置入通用方法进行处理
        }
        this.reformProtocolVersion(preHandshakeResult)
    }


    /**
     * The casts are unchecked, so both maps are stored as given. tempParserInfo is emptied, and
     * the current event list is written under event_record so the new reformedInfo carries it.
     */
    fun updateParserInfo(parserData: Map<String,Any?>,reformmedInfo:Map<String,Any?>){
        this.parserInfo = parserData as Map<String,Any>
        this.reformedInfo = reformmedInfo as MutableMap<String,Any>
        this.tempParserInfo = mapOf()   // 清空临时缓存
        KeyPathUtils.setValue(this.reformedInfo, "event_record", this.mEventList)
    }

    /**
     * The list is cleared first, so each call replaces the previous events. A missing, non-string
     * or empty result_body leaves the list empty, and event_record is still written.
     */
    fun updateExceptionLogs(parserData: Map<String,Any?>?){
        this.mEventList.clear()
        val result_body = parserData?.get("result_body")
        var description = result_body as? String
        description = description ?: ""

        PinsBLELogUtils.share.commandsLogOutput("异常事件"+parserData)
        if (description.isEmpty()) {
            KeyPathUtils.setValue(this.reformedInfo, "event_record", this.mEventList)
            return
        }

        val json = JSONObject.parseObject(description)  // 获取解析中分组
        val parser = json.get("parser")

        // Only a parser value that is a list is used; any other shape leaves the list empty. Each
        // element must be a map, or the cast fails.
        if (parser  != null && parser is List<*>) {
            for (item in parser) {
                this.mEventList.add(item as Map<String, Any>) // 添加异常内容
            }
        }
        KeyPathUtils.setValue(this.reformedInfo, "event_record", this.mEventList)
    }

    // 更新数据协议内容
    fun updateProtocolMetaInfo(protocolMetaInfo:ByteArray){
        this.metaInfo = protocolMetaInfo
    }
    /**
     * Returns the stored array itself, as last set by updateProtocolMetaInfo.
     */
    val protocolMetaInfo: ByteArray
        get() = this.metaInfo

    // 获取当前的设备sn
    fun getSnInt(): Int? {
        // A missing sn entry yields null, while an sn value that is not a map fails the cast. Its
        // origin is either an Int used directly or a list of byte values; any other type gives
        // null.
        val snData = this.reformedInfo["sn"] as Map<*, *>?
        var snInt: Int? = null

        val temp = snData?.get("origin")

        snInt = when (temp) {
            is Int -> {
                temp
            }
            is List<*> -> {
                var sum = 0
                // Element i is weighted by 256^i, so [16, 2] gives 16 + 2*256 = 528. Entries that
                // are not Int count as 0.
                for (i in temp.indices.reversed()) { // Reverse indices
                    val item = temp[i] as? Int
                    sum = (sum + (item ?: 0) * 256.0.pow(i.toDouble())).toInt()
                }
                sum
            }
            else -> null
        }
        return snInt
    }

    // 更新设备序列号
    fun updateSerial(broadcastName: String,serialSn:String = "") {
        // An empty serialSn falls back to the current serial. extractSerialFromBroadcastName then
        // derives the final serial from that value and the broadcast name.
        val sn = if(serialSn.length == 0) this.serial else  serialSn // 优先使用握手的sn
        this.serial = extractSerialFromBroadcastName(sn,broadcastName)
    }

    /**
     * 获取握手结果，根据不同的刺激器类型进行处理
     */
    fun getHandShakeResule():ByteArray{
        // G115 is not listed, so it reaches the else branch and gets the pre-handshake reply.
        when (this.ipgType){
            PinsBLEDeviceType.G1010R, PinsBLEDeviceType.G151R,PinsBLEDeviceType.G151, PinsBLEDeviceType.G126R, PinsBLEDeviceType.G128R,PinsBLEDeviceType.G136R
                -> {
                // 使用预握手结果
                return this.preHandshakeResult
            }
            PinsBLEDeviceType.G808R,PinsBLEDeviceType.G109R->{
                if(this.ipgType.isSongjianVersion()){
                    val data = this.confirmHandshakeResult
                    val recData = this.preHandshakeResult
                    val constInt = 13
                    // The confirm reply is modified in place, not copied. Pre bytes 13 and 14 go
                    // to confirm bytes 20 and 21, but only if the pre reply has at least 15 bytes
                    // and the confirm reply at least 22; otherwise the confirm reply is returned
                    // untouched. Repeated reads write the same bytes again.
                    if (recData.size < constInt + 2) {
                        return data
                    }
                    if (data.size < constInt + 2 + 7) {
                        return data
                    }
                    data [constInt + 7] = recData[constInt + 0]
                    data [constInt + 8] = recData[constInt + 1]
                    return data
                }else{
                    return this.confirmHandshakeResult
                }
            }
            PinsBLEDeviceType.G108R->{
                // Same byte copy as the G808R/G109R branch, but the other G108R case returns the
                // pre-handshake reply instead of the confirm reply.
                if(this.ipgType.isSongjianVersion()){
                    val data = this.confirmHandshakeResult
                    val recData = this.preHandshakeResult
                    val constInt = 13
                    if (recData.size < constInt + 2) {
                        return data
                    }
                    if (data.size < constInt + 2 + 7) {
                        return data
                    }
                    data [constInt + 7] = recData[constInt + 0]
                    data [constInt + 8] = recData[constInt + 1]
                    return data
                }else{
                    // 使用预握手结果
                    return this.preHandshakeResult
                }
            }
            PinsBLEDeviceType.G836R->{
                return this.confirmHandshakeResult
            }
            else -> {
                // 其他刺激器使用预握手结果
                return this.preHandshakeResult
            }
        }
    }

    // 根据路径设置值
    fun setValue(value: Any, keyPath: String): Boolean {
        // Each dot is one map level. Every key but the last must name an existing MutableMap;
        // otherwise the result is false with nothing changed, and missing levels are never
        // created. The last key is inserted or overwritten, so "a.b" on {a: {}} gives {a: {b:
        // value}} and true.
        val keys = keyPath.split(".")
        if (keys.isEmpty()) {
            return false
        }

        var currentData = this.reformedInfo
        for ((index, key) in keys.withIndex()) {
            if (index == keys.lastIndex) {
                currentData[key] = value
                return true
            }

            val next = currentData[key] ?: return false
            if (next is MutableMap<*, *>) {
                currentData = next as MutableMap<String, Any>
            } else {
                return false
            }
        }
        return false
    }

    // 根据路径获取数据
    fun getValue(keyPath: String): Any? {
        // Returns null as soon as a level is missing or not a map. A path with no dot reads one
        // top-level entry.
        val keys = keyPath.split(".")
        var currentData: Any? =  this.reformedInfo

        for (key in keys) {
            if (currentData is Map<*, *>) {
                currentData = currentData[key]
            } else {
                return null
            }
        }
        return currentData
    }

    // 通过组名字获取某个分组数据
    fun getGroupFromName(mGroupName :String) : Map<String,Any>?{
        // A missing or non-map groups.parser counts as empty, so an absent parser and an unknown
        // group name both give null.
        val data = getValue("groups.parser") as? Map<String,Any> ?: mapOf()
        return data[mGroupName] as? Map<String,Any>
    }

    // 判断当前设备是否支持单双色
    private fun checkIpgSupportMonitorDataVersion(): MonitorDataVersion {


        if(this.preHandshakeResult.size < 2){
            return MonitorDataVersion.None
        }

        // This is the same byte that codes[0] uses for the device type. 0x32 and 0x20 give V2.
        // 0x1D gives V2 when byte 29, read unsigned, is at least 2, V1 when it is lower, and None
        // when the reply is under 30 bytes. Any other value gives None.
        val version = this.preHandshakeResult[1]
        var dataVersion = MonitorDataVersion.None
        when (version) {
            0x32.toByte() -> {
                dataVersion = MonitorDataVersion.V2 //  头0x32 支持
            }
            0x1D.toByte() -> {
                if (this.preHandshakeResult.size < 30) {
                    dataVersion = MonitorDataVersion.None
                }
                else {
                    val data = this.preHandshakeResult.get(29).toInt()
                    if ((if (data < 0) data + 256 else data) >= 2){
                        dataVersion = MonitorDataVersion.V2
                    } else {
                        dataVersion = MonitorDataVersion.V1
                    }
                }
            }
            0x20.toByte() ->{
                dataVersion = MonitorDataVersion.V2
            }
            else -> {
                dataVersion = MonitorDataVersion.None
            }
        }
        return dataVersion
    }
}
