/*
 * Event carrying a single flag that says whether checking is in progress.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data

data class UpdateCheckingEvent(val isChecking: Boolean)
