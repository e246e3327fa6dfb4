/*
 * Bundles six named instruction strings into one immutable value with data-class equality and
 * copy.
 */
package com.torvitor.gardaza.component.g106RS.business

data class InstructionMap(
    val StartGather: String,
    val StopGather: String,
    val SetSpeedGatherParam: String,
    val SetGatherParam: String,
    val EnterGatherMode: String,
    val EndControl: String
)
