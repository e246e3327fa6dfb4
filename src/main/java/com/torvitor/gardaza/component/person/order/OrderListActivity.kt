package com.torvitor.gardaza.component.person.order

/**
 * These key strings share one prefix. Code that writes and reads a key must use the same value.
 */
const val TAB_INDEX = "com.torvitor.gardaza2.TAB_INDEX"

const val ORDER_STATUS = "com.torvitor.gardaza2.ORDER_STATUS"

const val ORDER_TYPES = "com.torvitor.gardaza2.ORDER_TYPES"
