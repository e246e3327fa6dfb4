/*
 * Holds an optional parsed map and raw bytes that are never null.
 */
package com.torvitor.pinsble.compents.pinBusiness

class PLSIpgSelfDiagnosisModel {

    var parserData: Map<String, Any>? = null

    var paramData: ByteArray = ByteArray(0)

}
