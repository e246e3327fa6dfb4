/*
 * Declares a class with no members, so instances hold no state.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.utils

class PinsBLERormerCalculationUtil {

}
