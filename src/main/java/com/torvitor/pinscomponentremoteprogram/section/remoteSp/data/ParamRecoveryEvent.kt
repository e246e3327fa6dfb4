/*
 * Immutable value holding one Boolean flag that defaults to false, compared by value.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteSp.data

data class ParamRecoveryEvent(val finishActivity: Boolean = false)
