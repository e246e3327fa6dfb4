/*
 * A private callback that ignores its Boolean argument and does nothing.
 */
package com.torvitor.gardaza.component.g106RS

private val onGetBdTimeZone: (Boolean) -> Unit =
    { _ -> }
