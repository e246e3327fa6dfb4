/*
 * Gives each screen one mStateLiveData that the base fragments observe, plus two ways to run work
 * that post RequestState and then SuccessState or ErrorState to it. launch runs a block in
 * viewModelScope and reports only whether it threw. request wraps an HttpResponse call in a
 * LiveData that emits data only when the response reports success.
 */
package com.torvitor.gardaza.base.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.torvitor.network.HttpResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {


    /**
     * 通用的LiveData
     */
    val mStateLiveData = MutableLiveData<RequestActionEvent>()

    /**
     * 通用请求
     * @param block 请求信息
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Unit {
        viewModelScope.launch {
            // Any exception from block becomes ErrorState with level 0 and the exception's
            // message, which the fragments show only as the throttled toast.
            runCatching {
                mStateLiveData.value = RequestState
                block()
            }.onSuccess {
                mStateLiveData.value = SuccessState
            }.onFailure {
                mStateLiveData.value = ErrorState(0,it.message)
            }
        }
    }

    
    /**
     * 通用请求
     * @param block 请求信息
     * @return LiveData<T>
     */
    fun <T : Any> request(block: suspend LiveDataScope<T>.() -> HttpResponse<T>):LiveData<T> {
        return liveData {
            try {
                mStateLiveData.value = RequestState
                val response = block()
                // On failure, the server's error_level and message are passed through, so the
                // observing fragment chooses between dialog and toast.
                if (response.success){
                    mStateLiveData.value = SuccessState
                    emit(response.data)
                }else{
                    mStateLiveData.value = ErrorState(response.error_level ,response.message)
                }
            } catch (t: Throwable) {
                // Cancellation of the liveData block is rethrown instead of being reported as an
                // error to the UI.
                if (t is CancellationException) throw t
                mStateLiveData.value = ErrorState(0,t.message)
            }
        }
    }
}
