/*
 * Lists app variants, each carrying the string identifier stored in its appType property.
 */
package com.torvitor.base_log.logFile

enum class AppType(val appType: String) {
     jp_patient("jp-patient"),
     jp_doctor("jp-doctor"),
     jp_assistant("jp-assistant"),
     s505("s505"),
     s503("s503"),
     s506("s506"),
     s507_android("s507"),
     s508_android("s508"),
     s509("s509"),
     st506("st506")
}
