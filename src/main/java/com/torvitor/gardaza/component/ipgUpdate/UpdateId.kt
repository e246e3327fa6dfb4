/*
 * Wraps a single integer id in a data class compared by value.
 */
package com.torvitor.gardaza.component.ipgUpdate

data class UpdateId(val id:Int)
