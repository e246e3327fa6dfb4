/*
 * Holds a mutable list of ButtonsConfig entries plus an env string.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class ToatalConfig(
    var buttonsConfig: List<ButtonsConfig>,
    var env: String
)
