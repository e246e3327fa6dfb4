/*
 * One home-page banner: the adapter shows img_url and opens href_url on tap.
 */
package com.torvitor.gardaza.component.home.business

data class BannerBean(
        val id: Long,
        val title: String?,
        val img_url: String?,
        val href_url: String?,
        val createdata: Long
)
