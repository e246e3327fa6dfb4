/*
 * Mutable holder of program parameters. Every field starts as null, so null marks a value that is
 * unset and keeps it distinct from zero or an empty name.
 */
package com.torvitor.pinsble.compents.pinBusiness

class PLSBasicParameterModel {

    var promsType: Int? = null
    var groupId: Int? = null
    var programId: Int? = null
    var programIdx: Int? = null
    var freq: Int? = null
    var amp: Int? = null

    var pw: Int? = null
    var therapyParam: Int? = null

    var programName: String? = null
    var groupName: String? = null

    var autoStimCtrl: Int? = null
    var pCtrlOpCode: Int? = null

}
