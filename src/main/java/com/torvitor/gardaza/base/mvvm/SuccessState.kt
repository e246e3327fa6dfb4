/*
 * Singleton posted when a request succeeds, on which the base fragment calls dismissLoading.
 */
package com.torvitor.gardaza.base.mvvm

object SuccessState : RequestActionEvent()
