/*
 * Enumerates message kinds, each carrying a fixed integer code from 1 to 4.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

enum class MsgType(val value: Int) {
	displayResolution(1),
	changeResolution(2),
	appInBackGround(3),
	callIn(4)
}
