/*
 * String keys for passing a tab index, an order status and order types between screens, plus two
 * keys private to this file.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

const val TAB_INDEX = "com.torvitor.gardaza2.TAB_INDEX"
const val ORDER_STATUS = "com.torvitor.gardaza2.ORDER_STATUS"
const val ORDER_TYPES = "com.torvitor.gardaza2.ORDER_TYPES"
private const val EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE"
private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
