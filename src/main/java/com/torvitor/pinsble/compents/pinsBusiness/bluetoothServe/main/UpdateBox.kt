/*
 * Groups an update's version and release date with three lists of UpdateItem steps.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

data class UpdateBox(
    val version: String,
    val releasedate: String,
    val password_normal: List<UpdateItem>,
    val password_default: List<UpdateItem>,
    val ins_body:  List<UpdateItem>
)
