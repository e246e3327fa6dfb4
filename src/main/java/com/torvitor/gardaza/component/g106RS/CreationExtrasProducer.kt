/*
 * Supplies ViewModel creation extras from the given producer when there is one, and otherwise from
 * the activity's defaults.
 */
package com.torvitor.gardaza.component.g106RS

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    /**
     * Only a null producer triggers the fallback.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
