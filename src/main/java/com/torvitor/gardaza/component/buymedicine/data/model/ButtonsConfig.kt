/*
 * Groups a mutable list of configured buttons with a description text.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class ButtonsConfig(
    var buttons: MutableList<Button>,
    var description: String
)
