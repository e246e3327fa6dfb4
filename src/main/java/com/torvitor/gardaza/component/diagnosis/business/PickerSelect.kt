/*
 * Holds picker options plus a selection, unit and choice value that callers may omit.
 */
package com.torvitor.gardaza.component.diagnosis.business

import java.util.ArrayList

/**
 * strItem cannot be reassigned, but its list contents can still change.
 */
data class PickerSelect(val strItem: ArrayList<String>, var strSelect: String = "",
                        var unit: String = "", var choice_value: String = "")
