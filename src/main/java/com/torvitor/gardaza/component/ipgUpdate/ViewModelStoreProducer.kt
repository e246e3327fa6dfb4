/*
 * Returns the activity's own viewModelStore on each call, so view models kept there live as long
 * as that activity's store.
 */
package com.torvitor.gardaza.component.ipgUpdate

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
