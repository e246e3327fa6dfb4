/*
 * Parcelable wrapper around a single string id.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StartUpdateId(val id:String) : Parcelable
