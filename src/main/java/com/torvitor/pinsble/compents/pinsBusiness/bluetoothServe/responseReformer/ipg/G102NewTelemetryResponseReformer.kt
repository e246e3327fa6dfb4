package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ipg

/**
 * G102 新类型
 */
class G102NewTelemetryResponseReformer {

}
