/*
 * Holds the base URLs for remote-parser network calls and the environment they belong to, shared
 * through one lazily created instance. switchEnvironment stores the environment and calls the
 * matching config method, which overwrites both URLs and sets the environment again. The default
 * field values match releaseConfig.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network

import com.torvitor.base_common.base.Environment
import kotlin.LazyThreadSafetyMode

class PinsBleSettingUtils {
    //正式环境
    var mainUrl = "https://api.example/app/"

    //正式环境
    var remotectrlUrl = "https://api.example/"

    //当前环境
    var environment: Environment = Environment.ProductionEnvironment

    companion object {
        /**
         * The instance is created once, on first access, under a lock; the mutable fields
         * themselves are not synchronized.
         */
        val share: PinsBleSettingUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PinsBleSettingUtils()
        }
    }

    fun switchEnvironment(environment: Environment) {
        this.environment = environment
        // For any environment other than the three listed, the new value is stored but both URLs
        // keep their previous values.
        when (this.environment) {
            Environment.DevEnvironment -> {
                this.devConfig()
            }

            Environment.TestEnvironment -> {
                this.testConfig()
            }

            Environment.ProductionEnvironment -> {
                this.releaseConfig()
            }

            else -> {}
        }
    }

    //正式环境
    fun releaseConfig() {
        this.mainUrl = "https://api.example/app/"
        this.remotectrlUrl = "https://api.example/"
        this.environment = Environment.ProductionEnvironment
    }

    //测试环境
    fun testConfig() {
        this.mainUrl = "http://staging.example/"
        this.remotectrlUrl = "http://remote-staging.example/"
        this.environment = Environment.TestEnvironment
    }

    // 开发环境
    fun devConfig() {
        this.mainUrl = "https://devserver.example:10000/dev/app-log-in/"
        this.remotectrlUrl = "http://remote-staging.example/"
        this.environment = Environment.DevEnvironment
    }

}
