/*
 * A function object that returns the activity's viewModelStore on each invoke, for code that takes
 * a store-producing lambda.
 */
package com.torvitor.gardaza.component.lifeClock

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Default [ViewModelStore] provider configured with the [ComponentActivity]
 */
internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
