/*
 * Sealed root of request events, so a when over them must cover RequestState, SuccessState and
 * ErrorState.
 */
package com.torvitor.gardaza.base.mvvm

sealed class RequestActionEvent
