/*
 * Serializes operations per combined key through single-permit semaphores kept in a shared map.
 * Lookup and creation run under requireMutex, and the acquire happens after that lock is left.
 * Releasing and removal run under releaseMutex, which is a separate lock.
 */
package com.torvitor.pinsble.utils

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlin.LazyThreadSafetyMode

class PinsBLESemaphoreBlockingManager : CoroutineScope by MainScope() {
    companion object {  // static
        val instance: PinsBLESemaphoreBlockingManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PinsBLESemaphoreBlockingManager()
        }
    }

    /**
     * Keys have the form key + '_' + information, so key "A" with information "write" is stored as
     * "A_write".
     */
    var semaphoreMap: MutableMap<String, Semaphore> = ConcurrentHashMap()
    val requireMutex = Mutex()
    val releaseMutex = Mutex()

    suspend fun addOperation(job: Deferred<Boolean>, key: String, information: String): Unit? =
        requireMutex.withLock {
            val key_ext = key + '_' + information
            // Both the lookup and the insert happen under requireMutex, so concurrent callers with
            // the same combined key get the same semaphore.
            val semaphore: Semaphore? = when (semaphoreMap.containsKey(key_ext)) {
                true -> semaphoreMap[key_ext]
                else -> Semaphore(1).also {
                    semaphoreMap[key_ext] = it
                }
            }
            semaphore
        }.let { semaphore ->
            // Takes the only permit of this key's Semaphore(1). If await throws, the permit
            // stays taken.
            semaphore?.acquire()
            job.await()
            // Waits until releaseSignal hands the permit back for this key
            semaphore?.acquire()
        }

    /**
     * This variant only takes the permit. The first caller for a key returns at once, and a later
     * caller suspends until releaseSignal or releaseAllSignal.
     */
    suspend fun addOperation(key: String, information: String): Unit? =
        requireMutex.withLock {
            val key_ext = key + '_' + information
            val semaphore: Semaphore? = when (semaphoreMap.containsKey(key_ext)) {
                true -> semaphoreMap[key_ext]
                else -> Semaphore(1).also {
                    semaphoreMap[key_ext] = it
                }
            }
            semaphore
        }.let { semaphore ->
            semaphore?.acquire()
        }

    suspend fun releaseSignal(key: String, information: String) {
        releaseMutex.withLock {
            val key_ext = key + '_' + information
            when (semaphoreMap.containsKey(key_ext)) {
                true -> {
                    semaphoreMap[key_ext]?.let {
                        // The permit is released only when it is taken, because a Semaphore(1)
                        // rejects a release beyond its permit count.
                        when (it.availablePermits) {
                            0 -> it.release()
                            else -> {}
                        }
                    }
                    // The entry is dropped either way, so the next addOperation for this key
                    // creates a new semaphore.
                    semaphoreMap.remove(key_ext)
                }
                false -> {}
            }
        }
    }

    suspend fun releaseAllSignal() {
        releaseMutex.withLock {
            semaphoreMap.forEach { (_, value) ->
                value.release()
            }
            semaphoreMap.clear()
        }
    }
}
