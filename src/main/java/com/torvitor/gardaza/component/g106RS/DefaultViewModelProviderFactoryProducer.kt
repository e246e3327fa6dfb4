/*
 * Supplies the activity's default ViewModel factory as a function, read again each time it is
 * invoked.
 */
package com.torvitor.gardaza.component.g106RS

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class DefaultViewModelProviderFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
