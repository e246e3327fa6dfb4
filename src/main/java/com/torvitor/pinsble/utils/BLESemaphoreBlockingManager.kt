package com.torvitor.pinsble.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Process-wide singleton through shared. Its own launches run on MainScope, and
 * releaseAllSemaphore cancels that scope's jobs.
 */
class BLESemaphoreBlockingManager: CoroutineScope by MainScope() {

    companion object {
        val shared = BLESemaphoreBlockingManager()
    }

    /**
     * Every map is keyed by semphoreType + operationIdentifier as a plain concatenation, so
     * ("ab","c") and ("a","bc") share the key "abc".
     */
    private val semaphoreMap = ConcurrentHashMap<String, Semaphore>()
    private val semaphoreClearMap = ConcurrentHashMap<String, Boolean>()
    private val resultMap = ConcurrentHashMap<String, Any>()

    /**
     * Keyed by semphoreType alone, so each type holds only the start time of its latest new wait,
     * whatever the identifier.
     */
    private val timestampMap = ConcurrentHashMap<String, Long>()

    /**
     * @Description 添加操作
     * @param semphoreType:String - 信号量类型
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param block:CoroutineScope.() -> Unit - 待进行的操作，在该操作中进行所有 通讯步骤 最后的回调在 wait (信号量保持) 下面
     * @param operationIdentifier:String - 操作标识符(当前重复性的操作需要独立,例如:两种读取一机多读串联时会同线程exec ，但第二个会被第一个阻塞，这样就成了同步的)
     * @return Boolean - return false as existing Semphore, Return true as new Semphore be created
     */
    suspend fun addOperation(
        semphoreType: String,
        operationIdentifier:String,
        shouldClearSemaphoreCache: Boolean = true,
        block: suspend CoroutineScope.() -> Unit
    ): Boolean {
        var isNewSemaphore = true
        // coroutineScope returns only after the launched child finishes, so this call waits for
        // block and for wait's acquire.
        coroutineScope {
            launch {
                // The semaphore is created before block sends anything, so an answer that a
                // callback hands to setResult before this thread reaches wait still releases it.
                val created = createSemaphore(semphoreType, shouldClearSemaphoreCache, operationIdentifier)
                block()
                isNewSemaphore =  wait(semphoreType, operationIdentifier, shouldClearSemaphoreCache, created)
            }
        }

        return isNewSemaphore
    }

    /**
     * @Description 添加操作,并等待结果，返回结果
     * @param semphoreType:String - 信号量类型
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param block:CoroutineScope.() -> Unit - 待进行的操作，在该操作中进行所有 通讯步骤 最后的回调在 wait (信号量保持) 下面
     * @param operationIdentifier:String - 操作标识符(当前重复性的操作需要独立,例如:两种读取一机多读串联时会同线程exec ，但第二个会被第一个阻塞，这样就成了同步的)
     * @return T? - 操作结果，信号量已存在时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> syncAddOperation(
        semphoreType: String,
        operationIdentifier:String,
        shouldClearSemaphoreCache: Boolean = true,
        block: suspend CoroutineScope.() -> Unit
    ): T? {
        var result: T? = null

        val booleanValue =  addOperation(semphoreType, operationIdentifier , shouldClearSemaphoreCache, block)
        // A false result means another caller already holds this key's semaphore, so no result is
        // read for this caller.
        if (booleanValue) {
            result = getTargetResult(semphoreType, operationIdentifier) as T?
        }else {
            return null
        }

        return result
    }

    /**
     * @Description 添加延迟操作
     * @param semphoreType:String - 信号量类型
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param block:CoroutineScope.() -> Unit - 待进行的操作，在该操作中进行所有 通讯步骤 最后的回调在 wait (信号量保持) 下面
     */
    fun addOperationAsyncAfter(semphoreType: String,
                                        operationIdentifier:String,
                                        deadline: Long,
                                        shouldClearSemaphoreCache:Boolean = true,
                                        block: suspend CoroutineScope.() -> Unit): Job {

        return launch {
            delay(deadline)
            // As in addOperation, the semaphore is created before block sends anything, so an
            // answer handed to setResult before this job reaches wait still releases it.
            val created = createSemaphore(semphoreType, shouldClearSemaphoreCache, operationIdentifier)
            block()
            wait(semphoreType, operationIdentifier, shouldClearSemaphoreCache, created)
        }
    }

    /**
     * @Description 添加延迟操作 同步等待结果
     * @param semphoreType:String - 信号量类型
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param block:CoroutineScope.() -> Unit - 待进行的操作，在该操作中进行所有 通讯步骤 最后的回调在 wait (信号量保持) 下面
     * @param deadline: Long  单位毫秒
     * @param operationIdentifier:String - 操作标识符(当前重复性的操作需要独立,例如:两种读取一机多读串联时会同线程exec ，但第二个会被第一个阻塞，这样就成了同步的)
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> syncAddOperationAfter(
        semphoreType: String,
        operationIdentifier: String,
        deadline: Long,
        shouldClearSemaphoreCache: Boolean = true,
        block: suspend CoroutineScope.() -> Unit
    ): T? {
        val job = addOperationAsyncAfter(semphoreType, operationIdentifier, deadline, shouldClearSemaphoreCache, block)
        // Blocks the calling thread until the delayed job (on the main thread) has run and its
        // wait has been released, then reads the result; call it from a worker thread.
        runBlocking { job.join() }
        return getTargetResult(semphoreType, operationIdentifier) as T?
    }

    fun getTargetResult(semphoreType: String, operationIdentifier: String): Any? {

        synchronized(this) {
            // The result is read and removed under one lock, so it is handed out once and a second
            // call returns null.
            val key = semphoreType + operationIdentifier
            val retData = resultMap.get(key)
            resultMap.remove(key)
            return retData
        }
    }

    /**
     * @Description 本次操作运行回调的结果，必须于任务开始前通过addOperation 创建
     * @param result:Any - 任意格式 在接收端强转
     * @param semphoreType:String - 相同的信号量类型
     * @param operationIdentifier:String - (类似socketid，请求id ，通讯id 等非信号量类型的)避免结果存储错误的id
     * @return void
     */
    fun setResult(result: Any, semphoreType: String, operationIdentifier: String) {
        synchronized(this) {
            val key = semphoreType + operationIdentifier
            // The result is stored before the release below, so a waiter woken by that release
            // finds it in resultMap.
            resultMap.set(key, result)

            // This removes the key from semaphoreMap, so a later wait on the same key creates a
            // fresh semaphore.
            releaseSignal(semphoreType, operationIdentifier)
        }
    }

    /**
     * @Description 任务结束后调用下面 释放所有的任务信号量
     * @param Result - 统一释放的结果
     */
    fun releaseAllSemaphore(result: PinsBLEResult<Any?, PinsBLEError>) {

        PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name,
            "释放所有信号量", linkedMapOf())

        synchronized(this) {

            //取消所有的异步任务
            coroutineContext.cancelChildren()

            // Each pending key gets the same shared result and one permit, which wakes a thread
            // blocked in wait.
            semaphoreMap.keys.forEach { key ->
                resultMap[key] = result
                semaphoreMap[key]?.release()
            }
            //释放定时器
            PinsBleTimer.shared.removeAllTask()
            // The results stay for the woken waiters, which read them once this lock is free.
            semaphoreMap.clear()
            semaphoreClearMap.clear()
        }
    }

    /**
     * @Description 任务结束后调用下面 重置所有的任务信号量
     * @param void
     */

    fun resetSemaphore() {
        // This clears results, semaphores and flags; timestampMap is kept.
        resultMap.clear()
        semaphoreMap.clear()
        semaphoreClearMap.clear()
    }

    fun releaseSemaphore(semphoreType: String, operationIdentifier:String, result: Any) {
        val key = (semphoreType + operationIdentifier)
        val semaphore = semaphoreMap[key]
        semaphore?.release()

        setResult(result, semphoreType, operationIdentifier)
    }

    //MARK:- Private Funcations

    /**
     * @Description 本次操作运行结束,并尝试阻塞该线程停留在本次调用中，这里接受全局定义的信号量类型，在子线程调用，否则阻塞主线程
     * @param semphoreType:String - 信号量类型，在主线程会阻塞
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param operationIdentifier:String - 操作标识符
     * @return Boolean - return false as existing Semphore， Return true as new Semphore be created
     */
    private fun wait(semphoreType: String, operationIdentifier: String, shouldClearSemaphoreCache: Boolean,
                     created: Pair<Boolean, Semaphore> = createSemaphore(semphoreType, shouldClearSemaphoreCache, operationIdentifier)): Boolean  {
        // Semaphore(0) has no permits, so acquire blocks this thread until setResult,
        // releaseSemaphore or releaseAllSemaphore releases it.
        val (isNew, newSemaphore) = created
        // Only the caller that created the semaphore blocks. A caller finding an existing one
        // returns false at once.
        if (isNew) {
            timestampMap[semphoreType] = System.currentTimeMillis()
            newSemaphore.acquire()
        }
        return isNew
    }


    /**
     * @Description 释放信号量
     * @param semphoreType:String
     * @param operationIdentifier:String
     * @return void
     */
    private fun releaseSignal(semphoreType: String, operationIdentifier: String) {
        val semaphore = semaphoreMap.get(semphoreType + operationIdentifier)

        semaphoreMap.remove(semphoreType + operationIdentifier)

        semaphore?.release()
    }


    /**
     * @Description 通过key 获取信号量
     * @param semphoreType:String - 信号量类型
     * @param operationIdentifier:String - 操作标识符
     * @return Semaphore?
     */
    private fun getSemaphore(semphoreType: String, operationIdentifier: String): Semaphore? {
        synchronized(this) {
            return semaphoreMap.get(semphoreType + operationIdentifier)
        }
    }


    /**
     * @Description 创建信号量
     * @param semphoreType:String - 信号量类型
     * @param shouldClearSemaphoreCache:Boolean - 是否清除信号量缓存
     * @param operationIdentifier:String - 操作标识符(当前重复性的操作需要独立,例如:两种读取一机多读串联时会同线程exec ，但第二个会被第一个阻塞，这样就成了同步的)
     * @return Boolean - return false as existing Semphore， Return true as new Semphore be created
     */
    private fun createSemaphore(semphoreType: String, shouldClearSemaphoreCache: Boolean, operationIdentifier: String): Pair<Boolean, Semaphore> {
        synchronized(this) {
            // Check and insert happen under one lock, so two concurrent calls on one key create a
            // single semaphore.
            if (!semaphoreMap.containsKey(semphoreType + operationIdentifier)) {
                val newSemaphore = Semaphore(0)
                semaphoreMap[semphoreType + operationIdentifier] = newSemaphore
                semaphoreClearMap[semphoreType + operationIdentifier] =  shouldClearSemaphoreCache
                return Pair(true, newSemaphore)
            } else {
                PinsBLELogUtils.share.PinsBLELog(
                    object {}.javaClass.enclosingMethod?.name,
                    "信号量已存在，无需创建:$semphoreType$operationIdentifier",
                    linkedMapOf("info" to "SemphoreTyp($semphoreType，operationIdentifier($operationIdentifier")
                )
                return Pair(false, semaphoreMap[semphoreType + operationIdentifier]!!)
            }
        }
    }



    /**
     * @Description 删除信号量
     * @param semphoreType:String - 信号量类型
     * @param operationIdentifier:String - 操作标识符
     * @return void
     */
    private fun removeSemaphore(semphoreType: String, operationIdentifier: String) {
        synchronized(this) {
            semaphoreMap.remove(semphoreType + operationIdentifier)
        }
    }
}
