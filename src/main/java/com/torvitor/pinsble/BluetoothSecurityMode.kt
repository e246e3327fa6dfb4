package com.torvitor.pinsble

/// Bluetooth security feature mode.
enum class BluetoothSecurityMode(val rawValue: Int) {
  /**
   * The raw values run 0 to 2 in declaration order.
   */
  disable(0), /// Disable feature.
  serverConfig(1), /// Config feature by server level.
  deviceStatus(2) /// Config feature by device security status.
}
