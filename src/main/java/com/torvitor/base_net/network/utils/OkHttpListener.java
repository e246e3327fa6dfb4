package com.torvitor.base_net.network.utils;

/**
 * Told of an error code that ends the session (the token is no longer valid).
 */
public interface OkHttpListener {
    void onErrorCode(int code);
}
