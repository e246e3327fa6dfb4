package com.torvitor.gardaza.component.myDoctor.personalService

/**
 * Intent key under which callers pass the order id as a Long.
 */
const val EXTRA_ORDER_ID = "com.torvitor.gardaza2.EXTRA_ORDER_ID"
