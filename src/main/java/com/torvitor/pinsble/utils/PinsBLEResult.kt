package com.torvitor.pinsble.utils

/**
 * success and failure change this same instance and return it, so calls can be chained. A result
 * of a narrower type stands for a wider one (PinsBLEResult<MutableMap<..>, E> where a
 * PinsBLEResult<Map<..>, E> is expected).
 */
class PinsBLEResult<out T, out R> {
    var resultInfo: @UnsafeVariance T? = null  // 返回的结果信息
    var error: @UnsafeVariance R? = null  // 返回的错误信息
    var isSuccess: Boolean = false  // 表示是否成功

    companion object {
        /**
         * Starts a result whose types are taken from where it is returned or assigned, so
         * init().failure(error = e) needs no type arguments.
         */
        fun init(): Untyped = Untyped
    }

    object Untyped {
        fun <T, R> success(resultInfo: T?): PinsBLEResult<T, R> = PinsBLEResult<T, R>().success(resultInfo)

        fun <T, R> failure(error: R?): PinsBLEResult<T, R> = PinsBLEResult<T, R>().failure(null, error)

        fun <T, R> failure(resultInfo: T? = null, error: R?): PinsBLEResult<T, R> =
            PinsBLEResult<T, R>().failure(resultInfo, error)
    }

    // 构造函数
    constructor()

    constructor(resultInfo: @UnsafeVariance T?, error: @UnsafeVariance R?, isSuccess: Boolean) {
        this.resultInfo = resultInfo
        this.error = error
        this.isSuccess = isSuccess
    }

    // 成功时设置结果
    fun success(resultInfo: @UnsafeVariance T?): PinsBLEResult<T, R> {
        this.resultInfo = resultInfo
        this.isSuccess = true
        this.error = null  // 成功时清空错误
        return this
    }

    // 只有错误时
    fun failure(error: @UnsafeVariance R?): PinsBLEResult<T, R> = failure(null, error)

    // 失败时设置错误
    fun failure(resultInfo: @UnsafeVariance T? = null, error: @UnsafeVariance R?): PinsBLEResult<T, R> {
        // resultInfo defaults to null, erasing any earlier value unless one is passed.
        this.resultInfo = resultInfo
        this.error = error
        this.isSuccess = false
        return this
    }
}
