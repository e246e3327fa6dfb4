/*
 * Pairs any parser object with the raw IntArray it works on; both fields can be reassigned.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

class ParserInfo(parser: Any,origin: IntArray) {
    var parser = parser
    var origin = origin
}
