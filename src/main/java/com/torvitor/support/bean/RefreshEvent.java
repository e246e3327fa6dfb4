package com.torvitor.support.bean;

/**
 * Posted on the EventBus when a screen's data changed elsewhere and should be reloaded.
 */
public class RefreshEvent {
    public final boolean refresh;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
