package com.torvitor.gardaza.component.home.business

/**
 * The property name stays snake_case; any name-based field mapping relies on that spelling.
 */
data class UnreadBean(
    val unread_count: Int
)
