package com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data

/**
 * One medicine entry of a record's adjusting_medicine JSON list: its name, dose and frequency.
 */
class DbsMidicineBean {
    var name: String? = null
    var dose: String? = null
    var freq: String? = null
}
