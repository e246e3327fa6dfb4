/*
 * Empty internal class that only code in the same module can construct.
 */
package com.torvitor.pinsble.compents.pinBusiness

internal class PinsBLEParserServiceTelemetryResponseReformerReformData2 internal constructor()
