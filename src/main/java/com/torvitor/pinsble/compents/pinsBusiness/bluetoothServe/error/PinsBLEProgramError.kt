/*
 * Enumerates the failures the BLE programming flow can report, and the errorCode getter maps each
 * constant to a pair of an eight-digit code string and a Chinese description. The first two digits
 * group the codes: 01 for Bluetooth setup and transport, 02 for network and the parsing service,
 * 03 for business rules, 04 for local logs, 05 for remote mode and 09 for user cancellation. The
 * nine Bluetooth state constants return the same pairs as PinsBLEStateError, so both enums report
 * identical codes for those states.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

/**
 * Constants are declared in a different order than the errorCode branches, so ordinal or values()
 * order says nothing about code order. A new constant also needs a branch in errorCode, because
 * the when expression must cover every constant to compile.
 */
enum class PinsBLEProgramError: PinsBLEError {

    connectParamsError,
    scanTimeout,
    deviceNotConnect,
    connectionFail,

    disconnectionFail,
    discoverServiceFail,
    discoverCharacteristicFail,
    serviceNotInit,



    characteristicNotInit,

    changeMTUFail,
    notifyCharacteristicFail,
    changeBLEConnectionIntervalFail,

    passwordError,

    retryTimeout,
    commandSourceEmpty,
    commandCancel,
    crcCheckingFailed,
    otherCheckingFailed,


    answerBackCodeError,
    answerBackCodeErrorCrc,
    answerBackCodeErrorDeviceChange,
    answerBackCodeErrorIPGTimeOut,
    answerBackCode0x89,
    answerBackCode0x8A,
    answerBackCode0x8B,
    answerBackCodeUnknown,
    bleUnsupported,
    bleNotInit,
    blePoweredOff,
    bleUnauthorized,
    noScanPermission,
    noConnectPermission,
    noCoarseLocationPermission,
    noFineLocationPermission, bleReseting,
    notBindDevice,
    factoryNotInit,
    notSupportStimulator,
    shakeHandResponseError,
    openIpgCommandError,
    notCacheIPGInfo,
    responseError,
    responseDataEmpty,
    serverException,
    parserError,
    paramCommandError,
    unKnownError,
    ipgBleAddressError,
    errorSecurityAuth,
    pairingFail,
    limitError,
    schthyChange,
    notExternalCoil,
    userCancel,
    controllerDisConnnect,
    ipgDisConnect,
    isCommunicating,
    remoteCommandParserError,
    netWorkError,
    IPGChange,
    schthyStimChange,
    otherDeviceConnected,
    emptyLog,
    emptyChargeLog,

    ipgScanTimeOut,

    returnError,
    emptyResult,
    IPGCommunicationProtocolNotInit,
    serviceOrCharacteristicNotFind,
    parameterRange,
    eosLowBatter,
    paramterterExceedsLimit,

    sessionIdChange,
    customError,
    electrodeNotConfigured,
    enterRemoteModeFail,
    reconnectIpgFail;
    /**
     * This overload takes a PinsBLEError rather than Any and forwards to the body PinsBLEError
     * gives it, so the comparison rule lives in that interface. equals(Any?) stays the enum's
     * identity check.
     */
    override fun equals(error: PinsBLEError):Boolean {
        return super<PinsBLEError>.equals(error)
    }

    /**
     * The getter is rebuilt on every read by an exhaustive when, so each call creates a new Pair.
     * first is the code and second the description; for example, blePoweredOff yields 01120005
     * with the text for Bluetooth switched off.
     */
    override val errorCode: Pair<String, String>
        get() = when(this){
            /// --------------------------01 和蓝牙建立联系过程中--------------------------
            /// 状态检查
            bleUnsupported -> "01120003" to "蓝牙不支持"
            bleNotInit -> "01120001" to "蓝牙未初始化"
            blePoweredOff -> "01120005" to "蓝牙开关关闭"
            bleUnauthorized -> "01120004" to "蓝牙未授权"
            noScanPermission -> "01120006" to "没有扫描权限"
            noConnectPermission -> "01120008" to "没有蓝牙连接权限"
            noCoarseLocationPermission -> "01120009" to "没有粗略定位权限"
            noFineLocationPermission -> "01120010" to "没有精确定位权限"
            // bleReseting takes 01120002 although it is declared last among the state constants.
            // The state codes run 01120001 to 01120010, and no branch gives 01120007.
            bleReseting -> "01120002" to "蓝牙重置"
            /// 扫描
            scanTimeout -> "01000001" to "扫描设备超时连接设备超时"
            /// 连接
            connectParamsError -> "01110002" to "连接前发现体外设备MAC地址/设备id为空"
            // connectionFail shares the 01000 series with the scan, discovery, subscription, MTU
            // and connection-interval failures, numbered 01000001 to 01000009.
            connectionFail -> "01000002" to "连接设备系统回调失败"
            /// 获取服务列表
            discoverServiceFail -> "01000003" to "获取服务列表失败"
            /// 获取特征列表
            discoverCharacteristicFail -> "01000004" to "获取服务下的特征列表失败"
            serviceNotInit -> "01000005" to "服务未初始化"
            characteristicNotInit -> "01000006" to "特征未初始化"
            /// 特征订阅
            notifyCharacteristicFail -> "01000007" to "特征订阅失败"
            changeMTUFail -> "01000008" to "修改MTU失败"
            ///修改BLE间隔
            changeBLEConnectionIntervalFail -> "01000009" to "修改BLE连接间隔失败"
            /// 输错密码
            passwordError -> "01010001" to "密码错误"
            /// 不支持的刺激器型号
            notSupportStimulator -> "01020001" to "不支持的刺激器型号"
            /// 校验错误
            otherCheckingFailed -> "01060001" to "指令返回数据其他校验域失败"
            /// 断开
            controllerDisConnnect -> "01140001" to "控制器断连"
            // 01140002 marks the stimulator link dropping, beside 01140001 for the controller and
            // 01140003 for a device found unconnected before sending.
            ipgDisConnect -> "01140002" to "刺激器断连"
            /// 连接设备失败
            deviceNotConnect -> "01140003" to "发指令前发现设备未连接"

            /// --------------------------02 蓝牙交互异常--------------------------
            /// 应答码错误
            answerBackCodeError -> "01130001" to "应答码错误0x82/0x8282，通信超时"
            // The 01130 series maps answer-back codes from the device, and the descriptions name
            // the raw byte values, such as 0x83/0x8383 for a command CRC error. 01130007 covers
            // any answer code not listed here.
            answerBackCodeErrorCrc -> "01130002" to "应答码错误0x83/0x8383，指令crc校验错误"
            answerBackCodeErrorIPGTimeOut -> "01130003" to "应答码错误0x84,200协议IPG没有收到期望长度指令数据"
            answerBackCode0x89 -> "01130004" to "应答码错误0x8989,充电器绑定模式发送了透传或者充电器指令"
            answerBackCode0x8A -> "01130005" to "300应答码错误0x8A8A，充电器在非绑定模式发了0x50交换设备信息,200协议应答码0x8A,IPG收到的指令错误"
            answerBackCode0x8B -> "01130006" to "应答码错误0x8B8B,手机或充电器删除了配对信息"
            answerBackCodeUnknown -> "01130007" to "未知应答码"
            ///  超时
            retryTimeout -> "01160001" to "没有收到数据或者收到的数据长度不够"
            /// 未知错误
            unKnownError -> "01170000" to "未知错误"
            // returnError and emptyResult repeat the names and descriptions of
            // PinsBLESemaphoreError's constants but carry 01170001 and 01170002 instead of
            // 00000001 and 00000002. The reported code therefore depends on which enum is used.
            returnError -> "01170001" to "创建阻塞失败，返回null"
            emptyResult -> "01170002" to "取消所有阻塞，返回空结果emptyResult"
            IPGCommunicationProtocolNotInit -> "01170003" to "IPG通信协议未初始化"
            commandSourceEmpty -> "01170004" to "指令序列为空，发指令前的校验"
            shakeHandResponseError -> "01170005" to "调用解析服务前，发现ipgInfo里没有缓存的握手数据"
            parserError -> "01170006" to "数据解析错误,300协议数据解包失败"
            // paramCommandError sits among the 0117 entries yet returns a 03 code, so grouping by
            // prefix places it with the business errors.
            paramCommandError -> "03000002" to "本地组装的编程指令错误"
            openIpgCommandError -> "01170008" to "从指令工厂获取的激活蓝牙指令为空"
            ipgBleAddressError -> "01170009" to "激活蓝牙返回数据，解析的蓝牙地址为空"
            serviceOrCharacteristicNotFind -> "01170010" to "读写数据时,没在本地的特征列表中找到对应的服务或者特征"
            enterRemoteModeFail -> "05000001" to "进入远程模式失败"
            ///  取消
            commandCancel -> "01170013" to "外部主动取消指令写入"
            disconnectionFail -> "01170012" to "断连失败"
            /// crc校验失败
            crcCheckingFailed -> "01150001" to "crc校验失败"
            ///错误格式
            responseError -> "01160002" to "返回数据错误"
            ///安全认证失败
            errorSecurityAuth -> "01180001" to "安全认证失败"
            ///配对失败
            pairingFail -> "01180002" to "配对失败"
            // answerBackCodeErrorDeviceChange shares the 0106 series with otherCheckingFailed
            // rather than joining the 01130 answer-code series.
            answerBackCodeErrorDeviceChange -> "01060002" to "应答码错误0x8484,300协议体外设备接收IPG指令校验错误(型号不对)"

            /// --------------------------03 业务逻辑--------------------------

            /// 到达上下限
            limitError -> "03000001" to "到达上下限"
            // Three parsing-service results map to the 03 group: msg_code 33 gives 03000015,
            // msg_code 32 gives 03000014 and status 0x22 gives 03000008.
            paramterterExceedsLimit -> "03000015" to "解析服务返回msg_code为33,参数超出范围"
            parameterRange -> "03000008" to ".患者控制器编程，解析服务返回的status == 0x22,参数达到边界"
            ///执行一次定时刺激
            schthyStimChange -> "03000006" to "定时刺激引起当前刺激状态变化"
            sessionIdChange -> "03000013" to "sessionId发生变化"

            IPGChange -> "03000003" to "切换刺激器"
            ///刺激器连接了其它设备
            otherDeviceConnected -> "03000004" to "其它设备连接了刺激器"

            ///执行一次定时刺激 采样
            schthyChange -> "03000005" to "定时刺激引起当前程序组变化"

            ///用户逻辑
            customError -> "03000020" to "解析服务返回校验类错误"

            // -- 用户取消
            userCancel -> "09000001" to "用户主动取消通信流程"
            //04 本地log验证
            /// 本地log为空
            emptyLog -> "04000001" to "无闭环检测数据日志数据"
            emptyChargeLog -> "04000002" to "无充电日志数据"

            /// --------------------------09 无法归类错误--------------------------
            remoteCommandParserError -> "01070003" to "PC端下发指令，json数据格式错误"

            ///IPG蓝牙扫描超时
            ipgScanTimeOut -> "01080001" to "IPG扫描超时"
            // ipgScanTimeOut and reconnectIpgFail form the 01080 series, separate from the general
            // 01000001 scan timeout.
            reconnectIpgFail -> "01080002" to "重连刺激器蓝牙失败"
            /// 上一条指令未执行完成
            isCommunicating -> "01090001" to "上一条指令未执行完成"
            ///刺激器基础信息
            notCacheIPGInfo -> "01100001" to "没有缓存刺激器信息"
            ///刺激器指令工厂未创建
            factoryNotInit -> "01100002" to "发指令前，发现刺激器指令工厂未创建"
            ///患者控制器未绑定
            notBindDevice -> "01110001" to "没有绑定设备"

            /// 没有外接线圈
            notExternalCoil -> "03000007" to "没有外接线圈"

            // The 02 group covers network and parsing-service failures: 02010004 for the network,
            // 02010002 for a service exception and 02010003 for empty data or missing fields.
            netWorkError -> "02010004" to "网络异常"

            serverException -> "02010002" to "解析服务异常"
            responseDataEmpty -> "02010003" to "解析服务返回的数据为空，获取返回数据中的某些字段为空"

            eosLowBatter -> "03000014" to "解析服务返回msg_code为32，EOS低电量"
            ///没有配置电极
            electrodeNotConfigured -> "03000021" to "没有配置电极"
        }
}
