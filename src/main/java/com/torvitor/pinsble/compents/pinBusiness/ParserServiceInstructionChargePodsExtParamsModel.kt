package com.torvitor.pinsble.compents.pinBusiness

// 充放电命令额外参数
class ParserServiceInstructionChargePodsExtParamsModel: ParserServiceInstructionParamsBaseModel() {
    /// <summary>
    /// 充电时的数据 或者 放电的时机
    /// </summary>
    var data: Int  = 0

    /**
     * Defaults to 0, like data and chargePods, until the caller sets it.
     */
    var operatorType: Int  = 0

    var chargePods: Int = 0
}
