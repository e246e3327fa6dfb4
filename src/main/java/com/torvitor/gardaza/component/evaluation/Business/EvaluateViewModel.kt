/*
 * Exposes four Boolean LiveData flags, all starting false, which resetStates sets back to false.
 */
package com.torvitor.gardaza.component.evaluation.Business

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EvaluateViewModel : ViewModel() {
    val videoStates: MutableLiveData<Boolean> = MutableLiveData(false)
    val sportStates: MutableLiveData<Boolean> = MutableLiveData(false)
    val noSportStates: MutableLiveData<Boolean> = MutableLiveData(false)
    val noSoundRecord: MutableLiveData<Boolean> = MutableLiveData(false)

    // 重置所有状态
    fun resetStates() {
        // postValue can be called off the main thread but is applied later, so reads made right
        // after this method returns may still see the old values.
        videoStates.postValue(false)
        sportStates.postValue(false)
        noSportStates.postValue(false)
        noSoundRecord.postValue(false)
    }
}
