/*
 * An immutable pair of a name and its collection_plan string.
 */
package com.torvitor.gardaza.component.g106RS.business

data class EegSetting(val name: String, val collection_plan: String)
