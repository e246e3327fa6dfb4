package com.torvitor.pinscomponentremoteprogram.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus registration helpers for the module's screens.
 */
public class ThirdPartyUtils {

    public static void unRegisterEvent(Object eventListener) {
        if (EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().unregister(eventListener);
        }
    }
}
