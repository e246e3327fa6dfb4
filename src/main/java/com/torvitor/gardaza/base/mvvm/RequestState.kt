/*
 * Singleton posted when a request starts, on which the base fragment calls showLoading.
 */
package com.torvitor.gardaza.base.mvvm

object RequestState : RequestActionEvent()
