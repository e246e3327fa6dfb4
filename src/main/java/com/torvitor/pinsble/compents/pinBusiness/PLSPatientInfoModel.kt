package com.torvitor.pinsble.compents.pinBusiness

/**
 * The patient's information as it is written to the stimulator; the parser service reads it from
 * the telemetry data the instruction carries.
 */
class PLSPatientInfoModel
