/*
 * Shared BLE constants live in the companion object: string keys, numeric intervals and limits, an
 * error code, a source code, connection event names and fixed UUIDs. The class holds no instance
 * state, so callers read each value through the class name.
 */
package com.torvitor.pinsble

import java.util.UUID

class PinsBLEConfig {

    companion object {

        /**
         * 描述符的 uuid 蓝牙底层完全固定
         */
        val CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

      /**
       * As const vals, these strings are copied into callers at compile time, so a changed value
       * reaches other modules only after they are rebuilt.
       */
      const val KEY_KEY_NOT_NEED_AUTHENTICATION = "KEY_NOT_NEED_AUTHENTICATION"

        const val KEY_SEMAPHORE_REQUEST = "KEY_SEMAPHORE_REQUEST"
        const val KEY_SEMAPHORE_INTERVAL = "KEY_SEMAPHORE_INTERVAL"
        const val KEY_SEMAPHORE_MTU = "KRY_KEY_SEMAPHORE_MTU"
        const val KEY_SEMAPHORE_SERVICE = "KEY_SEMAPHORE_SERVICE"
        const val KEY_SUBSCRIB_CHARACTER = "KEY_SUBSCRIB_CHARACTER"
        const val KEY_SEMAPHORE_DISCONNECT = "KEY_SEMAPHORE_DISCONNECT"
        const val KEY_SEMAPHORE_CONNECT = "KEY_SEMAPHORE_CONNECT"
        const val KEY_CHANGE_CONNECT_TIME = "KEY_CHANGE_CONNECT_TIME"
        const val KEY_SEMAPHORE_READ = "KEY_SEMAPHORE_READ"
      const val RECHANGE_CHANGE = "RECHANGE_CHANGE"
      const val KEY_RETRY_CONNECT = "KEY_RETRY_CONNECT"
      const val REIPG_CONN = "REIPG_CONN"


        //切换时间间隔
        const val connect_internal = 25

        // 循环读特征值间隔时间
        val READ_TIME_SLEEP = 20
        /**
         * READ_TIME_SLEEP and DEVICE_MAX_MTU are plain vals, not const, so callers read them at
         * runtime through the companion instead of having them inlined.
         */
        val DEVICE_MAX_MTU = 250
      const val ERROR_133 = 133

      const val CODE_SOURCE_ANDROID = 3

      /**
       * These are connect and disconnect event names for the IPG and the recharger.
       */
      const val IPG_CONN = "IpgConn"

      const val IPG_DISCONN = "IpgDisConn"
      const val RECHARGER_DISCONN = "RechargerDisConn"
      const val RECHARGER_CONN = "RechargerConn"



      //花毛读特征
      val readCharacterUUID_Huamao = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    }
}
