package com.torvitor.gardaza.component.afterSale.model

/**
 * The pickup hour slots, one an hour from 8:00; slot i starts at hour i + 8.
 */
object TimeDefault {
    val mTimeList = listOf(
        "08:00-09:00", "09:00-10:00", "10:00-11:00", "11:00-12:00", "12:00-13:00", "13:00-14:00",
        "14:00-15:00", "15:00-16:00", "16:00-17:00", "17:00-18:00", "18:00-19:00", "19:00-20:00"
    )
}
