/*
 * Mutable holder of group id, program id and data, all nullable.
 */
package com.torvitor.pinsble.compents.pinBusiness

class PLSprogramOnOffModel {

    var groupId: Int? = null

    var programId: Int? = null

    var data: Int? = null

}
