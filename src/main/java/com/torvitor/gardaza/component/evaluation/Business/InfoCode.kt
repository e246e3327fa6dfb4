/*
 * Holds a single integer constant, code, whose value is 1.
 */
package com.torvitor.gardaza.component.evaluation.Business

object InfoCode {
    const val code : Int = 1

}
