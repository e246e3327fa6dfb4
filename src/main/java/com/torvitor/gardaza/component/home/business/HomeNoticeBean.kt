/*
 * A read-only notice record, made Parcelable by the Parcelize plugin so it can be put into a
 * Bundle or Intent.
 */
package com.torvitor.gardaza.component.home.business

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class HomeNoticeBean(
        val id: Int,
        val user_id: String,
        val key: String,
        val value: String,
        val rank: String,
        val createdate: Long
) : Parcelable
