package com.torvitor.utils;

/**
 * base_net's shared OkHttpClient under this package's name.
 */
public class OkHttpTools extends com.torvitor.base_net.network.utils.OkHttpTools {
}
