/*
 * Mutable holder of three nullable Int values, all initially null.
 */
package com.torvitor.pinsble.compents.pinBusiness

class PLSChargePodsExtModel {

    var operationType: Int? = null //命令操作类型

    var data: Int? = null //命令下发值

    var chargePods: Int? = null //充电端子

}
