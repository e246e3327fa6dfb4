package com.torvitor.network;

/**
 * The server's response envelope, the same as base_net's.
 */
public class HttpResponse<T> extends com.torvitor.base_net.network.HttpResponse<T> {
}
