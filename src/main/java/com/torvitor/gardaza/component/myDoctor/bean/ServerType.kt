/*
 * Groups integer type codes as compile-time constants; only scsType exists.
 */
package com.torvitor.gardaza.component.myDoctor.bean

object ServerType {
    const val scsType = 1
}
