package com.torvitor.base_common.base

/**
 * Sealed with three singletons, so a `when` needs no else branch.
 */
sealed class Environment {
    object DevEnvironment : Environment()
    object TestEnvironment : Environment()
    object ProductionEnvironment : Environment()
}
