package com.torvitor.pinscomponentremoteprogram.mq;

/**
 *
 * 通用自定义回调接口
 */
public interface CommonCallback<T> {

    /**
     * 结果返回
     *
     * @param result 任意返回数据
     */
    void callback(T result);

}
