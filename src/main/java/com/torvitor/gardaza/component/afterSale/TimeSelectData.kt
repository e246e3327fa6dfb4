/*
 * One hour slot in the time popup list, with its selected state.
 */
package com.torvitor.gardaza.component.afterSale

data class TimeSelectData(val mTime: String, var mSelect: Boolean = false)
