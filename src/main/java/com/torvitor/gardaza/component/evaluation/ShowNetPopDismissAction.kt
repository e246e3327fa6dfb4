/*
 * Wraps a PopupWindowSubmit as a no-argument function that dismisses it when invoked.
 */
package com.torvitor.gardaza.component.evaluation

internal class ShowNetPopDismissAction(private val submit: PopupWindowSubmit) : Function0<Unit> {
    override fun invoke() {
        submit.dismiss()
    }
}
