package com.torvitor.network;

/**
 * base_common's ProcessIndicator under this package's name.
 */
public interface ProcessIndicator extends com.torvitor.base_common.base.ProcessIndicator {
}
