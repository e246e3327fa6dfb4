/*
 * Supplies CreationExtras for view model creation. It takes them from the given producer when one
 * exists and returns non-null, and otherwise uses the activity's defaults.
 */
package com.torvitor.gardaza.component.lifeClock

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?,
                                      private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
