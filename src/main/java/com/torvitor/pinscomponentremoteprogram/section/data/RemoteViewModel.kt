/*
 * Holds the state of one remote check as LiveData: a checking flag, an optional charge error and
 * seven per-check states that all start at NoAction. resetTestState returns the charge error and
 * every check to those starting values, leaving isChecking as it is. checkSuccess and CheckFail
 * then judge the outcome from whatever the checks currently hold.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvitor.pinscomponentremoteprogram.utils.isAndroid12

class RemoteViewModel : ViewModel() {
    /*是否正在进行远程检测*/
    val isChecking: MutableLiveData<Boolean> = MutableLiveData(true)

    /*收费类型*/
    val chargeError: MutableLiveData<ChargeError?> = MutableLiveData(null)

    /*远程检测-网络*/
    val networkTest: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-蓝牙*/
    val bluetoothTest: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-位置信息*/
    val locationTest: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-位置权限*/
    val locationPermission: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-是否绑定过*/
    val whetherBindTest: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-是否同意检测*/
    val tryBindTest: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    /*远程检测-蓝牙权限*/
    val bluetoothPermission: MutableLiveData<RemoteCheckState> = MutableLiveData(RemoteCheckState.NoAction)

    fun resetTestState() {
        // postValue applies the null later on the main thread, while the .value writes below apply
        // at once and must run on the main thread.
        chargeError.postValue(null)
        networkTest.value = RemoteCheckState.NoAction
        bluetoothTest.value = RemoteCheckState.NoAction
        locationTest.value = RemoteCheckState.NoAction
        whetherBindTest.value = RemoteCheckState.NoAction
        tryBindTest.value = RemoteCheckState.NoAction
        locationPermission.value = RemoteCheckState.NoAction
        bluetoothPermission.value = RemoteCheckState.NoAction
    }

    fun checkSuccess(): Boolean {
        // Success hinges only on whetherBindTest; NoAction or Fail there gives false, whatever the
        // other checks hold.
        return whetherBindTest.value == RemoteCheckState.Success
    }

    fun CheckFail(): Boolean {
        // On Android 12 a Fail in bluetoothPermission counts and locationPermission is ignored;
        // below it the reverse holds. tryBindTest never counts. For example, if only
        // locationPermission is Fail, the result is false on Android 12 and true otherwise.
        return if (isAndroid12()) {
            networkTest.value == RemoteCheckState.Fail ||
                    bluetoothTest.value == RemoteCheckState.Fail ||
                    locationTest.value == RemoteCheckState.Fail ||
                    whetherBindTest.value == RemoteCheckState.Fail ||
                    bluetoothPermission.value == RemoteCheckState.Fail
        } else {
            networkTest.value == RemoteCheckState.Fail ||
                    bluetoothTest.value == RemoteCheckState.Fail ||
                    locationTest.value == RemoteCheckState.Fail ||
                    whetherBindTest.value == RemoteCheckState.Fail ||
                    locationPermission.value == RemoteCheckState.Fail
        }
    }


}
