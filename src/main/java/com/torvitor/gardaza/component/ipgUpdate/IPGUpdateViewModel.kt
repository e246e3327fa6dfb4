/*
 * Holds one observable state for each step of an IPG update check sequence, plus a nullable error,
 * so a screen can observe each step while other code sets them. Every state starts as NoAction,
 * and resetTestState posts them all back to that start. Two aggregate checks read the current
 * values synchronously and pass only when every step they need equals Success. Which steps they
 * need depends on isAndroid12() and on whether the download path or the update-info path is being
 * judged.
 */
package com.torvitor.gardaza.component.ipgUpdate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvitor.gardaza.utils.isAndroid12

class IPGUpdateViewModel : ViewModel() {

    /**
     * Null means no error is recorded; it starts null and resetTestState posts null again.
     */
    val updateError = MutableLiveData<IPGUpdateError?>(null)

    /**
     * Each step state starts at NoAction and is a public MutableLiveData, so code outside this
     * class can set it.
     */
    val networkTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val bluetoothTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val locationTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val locationPermission = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val bluetoothPermission = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val tryBindTest =MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val getInfoTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val downLoadTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val checkPackageTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)
    val checkSave = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)

    /**
     * Counted only by lifeClockCheckSuccess, while checkSave is counted by neither check.
     */
    val updateInfoTest = MutableLiveData<IPGUpdateStates>(IPGUpdateStates.NoAction)

    fun resetTestState() {

        // postValue hands the change to the main thread later, so a value read right after this
        // call, including by the checks below, can still show the old states.
        updateError.postValue(null)

        networkTest.postValue(IPGUpdateStates.NoAction)
        bluetoothTest.postValue(IPGUpdateStates.NoAction)
        locationTest.postValue(IPGUpdateStates.NoAction)
        locationPermission.postValue(IPGUpdateStates.NoAction)
        bluetoothPermission.postValue(IPGUpdateStates.NoAction)

        tryBindTest.postValue(IPGUpdateStates.NoAction)

        getInfoTest.postValue(IPGUpdateStates.NoAction)

        downLoadTest.postValue(IPGUpdateStates.NoAction)

        checkPackageTest.postValue(IPGUpdateStates.NoAction)

        checkSave.postValue(IPGUpdateStates.NoAction)

        updateInfoTest.postValue(IPGUpdateStates.NoAction)
    }

    fun checkSuccess(): Boolean {
        // The isAndroid12() branch needs bluetoothPermission and the other needs
        // locationPermission instead. For example, with every step at Success except checkSave and
        // updateInfoTest at NoAction, both branches return true.
        return if (isAndroid12()) {
            networkTest.value == IPGUpdateStates.Success &&
                    bluetoothTest.value == IPGUpdateStates.Success &&
                    bluetoothPermission.value == IPGUpdateStates.Success &&
                    tryBindTest.value == IPGUpdateStates.Success &&
                    getInfoTest.value == IPGUpdateStates.Success &&
                    locationTest.value == IPGUpdateStates.Success &&
                    downLoadTest.value == IPGUpdateStates.Success &&
                    checkPackageTest.value == IPGUpdateStates.Success
        } else {
            networkTest.value == IPGUpdateStates.Success &&
                    bluetoothTest.value == IPGUpdateStates.Success &&
                    locationTest.value == IPGUpdateStates.Success &&
                    tryBindTest.value == IPGUpdateStates.Success &&
                    getInfoTest.value == IPGUpdateStates.Success &&
                    downLoadTest.value == IPGUpdateStates.Success &&
                    checkPackageTest.value == IPGUpdateStates.Success &&
                    locationPermission.value == IPGUpdateStates.Success
        }
    }

    /**
     * Unlike checkSuccess, this ignores downLoadTest and checkPackageTest and requires
     * updateInfoTest, with the same permission split on isAndroid12().
     */
    fun lifeClockCheckSuccess(): Boolean {
        return if (isAndroid12()) {
            networkTest.value == IPGUpdateStates.Success &&
                    bluetoothTest.value == IPGUpdateStates.Success &&
                    bluetoothPermission.value == IPGUpdateStates.Success &&
                    tryBindTest.value == IPGUpdateStates.Success &&
                    getInfoTest.value == IPGUpdateStates.Success &&
                    locationTest.value == IPGUpdateStates.Success &&
                    updateInfoTest.value == IPGUpdateStates.Success
        } else {
            networkTest.value == IPGUpdateStates.Success &&
                    bluetoothTest.value == IPGUpdateStates.Success &&
                    locationTest.value == IPGUpdateStates.Success &&
                    tryBindTest.value == IPGUpdateStates.Success &&
                    getInfoTest.value == IPGUpdateStates.Success &&
                    locationPermission.value == IPGUpdateStates.Success &&
                    updateInfoTest.value == IPGUpdateStates.Success
        }
    }

}
