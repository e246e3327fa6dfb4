/*
 * Function object that returns the activity's default ViewModelProvider.Factory on each call, so
 * it can stand wherever a factory producer lambda is expected.
 */
package com.torvitor.gardaza.component.ipgUpdate

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
