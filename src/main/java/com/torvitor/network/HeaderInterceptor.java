package com.torvitor.network;

/**
 * base_net's header interceptor under this package's name.
 */
public abstract class HeaderInterceptor extends com.torvitor.base_net.network.HeaderInterceptor {
}
