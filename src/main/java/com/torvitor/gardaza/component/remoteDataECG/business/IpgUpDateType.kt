package com.torvitor.gardaza.component.remoteDataECG.business

/**
 * Holds two string keys, each equal to its own constant name.
 */
object IpgUpDateType {
    const val ipgUpdateVersion = "ipgUpdateVersion"
    const val ipgUpdateLifeClock = "ipgUpdateLifeClock"
}
