/*
 * A single, lazily created, synchronized instance gives shared access to one
 * PinsRemoteParseService.
 */
package com.torvitor.pinscomponentremoteprogram.pulser

/**
 * 简介：程控组件对外委托接口
 */
class RemoteProgram private constructor() {
    companion object {
        val instance: RemoteProgram by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RemoteProgram() }
    }

    val pinsRemoteParseService: PinsRemoteParseService by lazy {
        PinsRemoteParseService()
    }


}
