/*
 * Holds observable state for a series of checks, each a CheckState LiveData starting at NoAction,
 * plus a nullable ChargeError. resetTestState returns them to the start, checkSuccess judges from
 * the bind check alone, and CheckFail reports whether any counted check failed; neither verdict
 * reads tryBindTest or isChecking.
 */
package com.torvitor.gardaza.component.remoteProgram

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvitor.gardaza.component.remoteChargeLog.ChargeError
import com.torvitor.gardaza.utils.isAndroid12

class RemoteCheckViewModel : ViewModel() {
    val isChecking = MutableLiveData(true)
    val chargeError = MutableLiveData<ChargeError?>(null)
    val networkTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val bluetoothTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val locationTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val whetherBindTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val tryBindTest = MutableLiveData<CheckState>(CheckState.NoAction)
    val locationPermission = MutableLiveData<CheckState>(CheckState.NoAction)
    val bluetoothPermission = MutableLiveData<CheckState>(CheckState.NoAction)

    /**
     * Check fields use setValue, so call this on the main thread; chargeError is cleared via
     * postValue and may keep its old value briefly.
     */
    fun resetTestState() {
        chargeError.postValue(null)
        networkTest.value = CheckState.NoAction
        bluetoothTest.value = CheckState.NoAction
        locationTest.value = CheckState.NoAction
        whetherBindTest.value = CheckState.NoAction
        tryBindTest.value = CheckState.NoAction
        locationPermission.value = CheckState.NoAction
        bluetoothPermission.value = CheckState.NoAction
    }

    /**
     * Returns true even while other checks are NoAction or Fail.
     */
    fun checkSuccess(): Boolean {
        return whetherBindTest.value == CheckState.Success
    }

    fun CheckFail(): Boolean {
        // When isAndroid12() is true, bluetoothPermission counts and locationPermission is
        // ignored; otherwise the reverse. NoAction and Checking never count as failure.
        return if(isAndroid12()) {
            networkTest.value == CheckState.Fail ||
        bluetoothTest.value == CheckState.Fail ||
                locationTest.value == CheckState.Fail ||
        whetherBindTest.value == CheckState.Fail ||
                bluetoothPermission.value == CheckState.Fail
        }else{
            networkTest.value == CheckState.Fail ||
                    bluetoothTest.value == CheckState.Fail ||
                    locationTest.value == CheckState.Fail ||
                    whetherBindTest.value == CheckState.Fail ||
                    locationPermission.value == CheckState.Fail
        }
    }
}
