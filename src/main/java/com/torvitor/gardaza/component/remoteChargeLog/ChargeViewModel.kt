/*
 * Holds the result of each preparation check as LiveData of CheckStates, together with an optional
 * ChargeError, so screens can observe and set them. resetTestState clears every field back to
 * NoAction or null. checkSuccess and checkEegSuccess turn the current values into one pass or
 * fail. Which permission field counts depends on isAndroid12().
 */
package com.torvitor.gardaza.component.remoteChargeLog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvitor.gardaza.utils.isAndroid12

class ChargeViewModel : ViewModel() {

    /**
     * Null means no error is recorded; resetTestState puts it back to null.
     */
    val chargeError = MutableLiveData<ChargeError?>(null)
    val networkTest = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val bluetoothTest = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val locationTest = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val locationPermission = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val whetherBindTest = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val tryBindTest = MutableLiveData<CheckStates>(CheckStates.NoAction)
    val bluetoothPermission = MutableLiveData<CheckStates>(CheckStates.NoAction)

    /**
     * postValue applies the values later on the main thread, so a checkSuccess call made on the
     * main thread right after this can still see the old states.
     */
    fun resetTestState() {
        chargeError.postValue(null)
        networkTest.postValue(CheckStates.NoAction)
        bluetoothTest.postValue(CheckStates.NoAction)
        locationTest.postValue(CheckStates.NoAction)
        whetherBindTest.postValue(CheckStates.NoAction)
        tryBindTest.postValue(CheckStates.NoAction)
        locationPermission.postValue(CheckStates.NoAction)
        bluetoothPermission.postValue(CheckStates.NoAction)
    }

    /**
     * Only Success passes; NoAction, Checking and Fail all give false, and once a condition fails
     * the rest are skipped. The Android 12 branch requires bluetoothPermission and ignores
     * locationPermission, and the other branch does the reverse. Example: on Android 12, with the
     * six required fields at Success and locationPermission still NoAction, the result is true.
     */
    fun checkSuccess(): Boolean {
        var allSuccess: Boolean
        if (isAndroid12()) {
            allSuccess = networkTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothTest.value == CheckStates.Success
            allSuccess = allSuccess && locationTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothPermission.value == CheckStates.Success
            allSuccess = allSuccess && whetherBindTest.value == CheckStates.Success
            allSuccess = allSuccess && tryBindTest.value == CheckStates.Success
            return allSuccess

        } else {
            allSuccess = networkTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothTest.value == CheckStates.Success
            allSuccess = allSuccess && locationTest.value == CheckStates.Success
            allSuccess = allSuccess && whetherBindTest.value == CheckStates.Success
            allSuccess = allSuccess && tryBindTest.value == CheckStates.Success
            allSuccess = allSuccess && locationPermission.value == CheckStates.Success
            return allSuccess
        }
    }

    /**
     * Applies, branch for branch, the same six conditions as checkSuccess.
     */
    fun checkEegSuccess(): Boolean {
        var allSuccess: Boolean
        if (isAndroid12()) {
            allSuccess = networkTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothTest.value == CheckStates.Success
            allSuccess = allSuccess && locationTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothPermission.value == CheckStates.Success
            allSuccess = allSuccess && whetherBindTest.value == CheckStates.Success
            allSuccess = allSuccess && tryBindTest.value == CheckStates.Success
            return allSuccess

        } else {
            allSuccess = networkTest.value == CheckStates.Success
            allSuccess = allSuccess && bluetoothTest.value == CheckStates.Success
            allSuccess = allSuccess && locationTest.value == CheckStates.Success
            allSuccess = allSuccess && whetherBindTest.value == CheckStates.Success
            allSuccess = allSuccess && tryBindTest.value == CheckStates.Success
            allSuccess = allSuccess && locationPermission.value == CheckStates.Success
            return allSuccess
        }
    }

}
