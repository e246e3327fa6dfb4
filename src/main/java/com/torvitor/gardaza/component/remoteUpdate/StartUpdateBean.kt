/*
 * Parcelable request carrying optional device bytes, a firmware URL and signature, and one
 * UpdateItem.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.torvitor.brasavel.business.UpdateItem

/**
 * Parcelize only compiles this class if UpdateItem is a type it can write to a Parcel.
 */
@Parcelize
data class StartUpdateBean(
    val device_data: ByteArray?,
    val firmware_url: String,
    val firmware_sign: String,
    val ins_body: UpdateItem
) : Parcelable
