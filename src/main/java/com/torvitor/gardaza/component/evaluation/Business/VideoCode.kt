/*
 * Integer codes that tell the list source apart from the capture source.
 */
package com.torvitor.gardaza.component.evaluation.Business

object VideoCode {
    //是否来自动作列表
    const val fromList = 1
    //是否来自捕捉动作
    const val fromCapture = 2
}
