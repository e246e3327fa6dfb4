/*
 * Declares an empty class with no members, supertype or constructor arguments.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ipg

class G102TelemetryResponseReformer {


}
