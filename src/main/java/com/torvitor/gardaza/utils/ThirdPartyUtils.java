/*
 * Registers and unregisters EventBus subscribers only when needed, and reads the Walle channel
 * from the application instance.
 */
package com.torvitor.gardaza.utils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.torvitor.gardaza.MainApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方类库相关工具：EventBus 注册、渠道号读取
 *
 */
public class ThirdPartyUtils {

    public static void registerEvent(Object eventListener) {
        if (EventBus.getDefault().isRegistered(eventListener)) return;

        EventBus.getDefault().register(eventListener);
    }

    public static void unRegisterEvent(Object eventListener){
        // Calling this for an object that was never registered does nothing.
        if (EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().unregister(eventListener);
        }
    }

    public static String getChannel(){
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(MainApplication.INSTANCE);
        // When no channel info is found, the method returns an empty string.
        if(channelInfo!=null){
            return channelInfo.getChannel();
        }else {
            return "";
        }

    }
}
