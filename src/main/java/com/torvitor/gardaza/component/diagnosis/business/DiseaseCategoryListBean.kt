package com.torvitor.gardaza.component.diagnosis.business

/**
 * One disease category of the self-assessment scales (getCategoryList): its id, name and icon URL.
 * The id is nullable as the server sends it; the adapter requires it when a card is tapped.
 */
data class DiseaseCategoryListBean(var id: Int?, var name: String?, var icon: String?)
