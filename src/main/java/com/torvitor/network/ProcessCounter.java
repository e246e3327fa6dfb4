package com.torvitor.network;

/**
 * base_net's request counter under this package's name.
 */
public class ProcessCounter extends com.torvitor.base_net.network.ProcessCounter {
}
