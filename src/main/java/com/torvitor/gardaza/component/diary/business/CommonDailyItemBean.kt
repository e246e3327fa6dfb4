package com.torvitor.gardaza.component.diary.business

/**
 * One row of the diary list: the entry's time in ms, its text, and the attack and medicine counts
 * (only the epilepsy diary fills these; the others pass 0).
 */
data class CommonDailyItemBean(
    val event_date: Long,
    val title: String,
    val effect_number: Int,
    val medicine_number: Int
)
