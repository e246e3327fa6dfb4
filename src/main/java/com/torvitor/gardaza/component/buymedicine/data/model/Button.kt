/*
 * Describes one configurable button: its title, icon and separate page targets per platform.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class Button(
    var android_page_url: String,
    var icon_url: String,
    var ios_page_url: String,
    var title: String
)
