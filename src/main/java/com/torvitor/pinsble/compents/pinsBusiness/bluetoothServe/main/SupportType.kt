/*
 * Two-state flag: allSupport versus notAllSupport.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

enum class SupportType {
    allSupport,
    notAllSupport
}
