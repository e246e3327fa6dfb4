/*
 * Carries a version string, a release date and a list of ItemInsBody entries.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.torvitor.brasavel.business.ItemInsBody

data class UpdateIPGBean(
    val version: String,
    val releasedate: String,
    val ins_body: List<ItemInsBody>
)
