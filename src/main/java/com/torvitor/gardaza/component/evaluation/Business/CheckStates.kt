/*
 * Sealed, so a when over both objects needs no else branch.
 */
package com.torvitor.gardaza.component.evaluation.Business

sealed class CheckStates {

    //不一致
    object mNoCompete : CheckStates()

    //一致
    object mCompete : CheckStates()
}
