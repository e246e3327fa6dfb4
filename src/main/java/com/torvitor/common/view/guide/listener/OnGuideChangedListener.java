package com.torvitor.common.view.guide.listener;

import com.torvitor.common.view.guide.Controller;

/**
 * Told when a guide appears and when it is removed.
 */
public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
