/*
 * Supplies ViewModel creation extras. It uses the caller's producer when one is given and
 * otherwise falls back to the activity's default extras.
 */
package com.torvitor.gardaza.component.ipgUpdate

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
