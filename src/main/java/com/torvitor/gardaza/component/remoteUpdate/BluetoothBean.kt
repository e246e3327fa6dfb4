/*
 * Parcelable value holding a Bluetooth device name and address, either of which may be null.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BluetoothBean(val name: String?, val address: String?): Parcelable
