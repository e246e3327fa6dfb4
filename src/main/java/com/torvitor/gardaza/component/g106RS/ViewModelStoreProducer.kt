/*
 * Supplies the activity's ViewModelStore as a function, fetched again each time it is invoked.
 */
package com.torvitor.gardaza.component.g106RS

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
