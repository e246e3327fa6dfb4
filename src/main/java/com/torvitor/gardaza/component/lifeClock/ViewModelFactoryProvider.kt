/*
 * Each invoke reads the activity's factory property again instead of caching it. This lets the
 * activity be passed where a factory-producing lambda is expected.
 */
package com.torvitor.gardaza.component.lifeClock

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Default [ViewModelProvider.Factory] provider configured with the [ComponentActivity]
 */
internal class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
