/*
 * Listener for one of three outcomes of a request: completion with a code string, cancellation, or
 * failure carrying the Throwable.
 */
package com.torvitor.gardaza.support.listerner;

public interface WeixinListener {
    /**
     * 调取成功
     */
    void onComplete(String code);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 失败
     */
    void onError(Throwable error);
}
