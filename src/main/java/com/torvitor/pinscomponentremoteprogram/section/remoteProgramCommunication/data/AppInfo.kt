/*
 * Mutable holder for three integer fields, each starting at zero.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data

class AppInfo {
	var patient_id = 0       //病人ID
	var func_robot = 0
	var msg_type = 0
}
