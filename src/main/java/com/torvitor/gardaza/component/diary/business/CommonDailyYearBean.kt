package com.torvitor.gardaza.component.diary.business

/**
 * One year group of the diary list: the year text and its rows.
 */
data class CommonDailyYearBean(val year: String, val childList: MutableList<CommonDailyItemBean>)
