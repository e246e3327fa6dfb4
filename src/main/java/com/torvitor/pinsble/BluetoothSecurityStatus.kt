package com.torvitor.pinsble

/// Bluetooth security status.
enum class BluetoothSecurityStatus(val rawValue: Int) {
  unknown(-1), /// Unknown status.
  off(0), /// Turn off.
  on(1) /// Turn on.
  ;

  companion object {
    fun fromRawValue(rawValue: Int): BluetoothSecurityStatus {
      // Any raw value other than -1, 0 or 1 falls back to unknown instead of throwing.
      return entries.firstOrNull { it.rawValue == rawValue } ?: unknown
    }
  }

  /**
   * null means unknown, so callers must handle it apart from false (off).
   */
  val enabled: Boolean?
    get() = when (this) {
      off -> false
      unknown -> null
      on -> true
    }
}
