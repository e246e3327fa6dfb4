/*
 * Pairs two Boolean flags, bought_medicine and consulting, in one value.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class MenueState(val bought_medicine : Boolean, val consulting : Boolean)
