/*
 * Holds observable update-check state: an optional error, initially null, and four check stages
 * that each start at CheckState.NoAction and can be reset together.
 */
package com.torvitor.gardaza.component.remoteUpdate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateViewModel: ViewModel() {
    val updateError = MutableLiveData<UpdateError?>(null)

    val connectionTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val deviceInfoTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val downloadTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val validTest = MutableLiveData<CheckState>(CheckState.NoAction)

    /**
     * LiveData's value setter must be called on the main thread, so this reset is only valid from
     * there.
     */
    fun resetTestState() {
        connectionTest.value = CheckState.NoAction
        deviceInfoTest.value = CheckState.NoAction
        downloadTest.value = CheckState.NoAction
        validTest.value = CheckState.NoAction
    }
}
