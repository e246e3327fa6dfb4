package com.torvitor.base_common.base;

/**
 * A screen that can show and close a progress indicator while requests run.
 */
public interface ProcessIndicator {
    void processShow();

    void processClose();
}
