/*
 * Carries a parameter-recovery result: its code and message, instruction and reset bodies, device
 * model and serial, a summary, and the raw parameter bytes.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

import com.torvitor.pinsble.utils.toHexStringWithFormat

data class ParamRecoverData(
    val result_code: Int = 0,
    val result_msg: String = "",//接口返回值的解释
    val instruction_body:String = "",//下发指令报文
    val ipg_model:String = "",//IPG类型
    val ipg_sn:String = "",//IPG的SN
    val param_summry:String = "",//读参数结果的摘要
    val reset_ins_body:String = "",//重置参数的报文
    val param:ByteArray = byteArrayOf()//需要下发的参数byte码
) {
    /**
     * This replaces the data-class default so the ByteArray prints as formatted hex rather than an
     * array reference; reset_ins_body is not included.
     */
    override fun toString(): String {
        return "ParamRecoverData(result_code=$result_code, result_msg='$result_msg', instruction_body='$instruction_body', ipg_model='$ipg_model', ipg_sn='$ipg_sn', param_summry='$param_summry'), param=${param.toHexStringWithFormat()}"
    }
}
