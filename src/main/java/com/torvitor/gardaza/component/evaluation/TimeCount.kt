/*
 * Callback contract that receives a minute and a second count.
 */
package com.torvitor.gardaza.component.evaluation

interface TimeCount {
    fun getTime(menute: Int, second: Int)
}
