// Stand-in for Aliyun push (com.alibaba.sdk.android.push): no push server here; the service keeps a device id made at
// init and the tags bound to each target, in memory, and answers its callbacks at once.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {
    private static final LocalPushService SERVICE = new LocalPushService();

    public static void init(Context context) {
        if (SERVICE.deviceId == null) SERVICE.deviceId = UUID.randomUUID().toString().replace("-", "");
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    static class LocalPushService implements CloudPushService {
        String deviceId;
        final Map<Integer, Set<String>> tags = new HashMap<>();

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public synchronized void bindTag(int target, String[] names, String alias, CommonCallback callback) {
            Set<String> set = tags.get(target);
            if (set == null) tags.put(target, set = new LinkedHashSet<>());
            set.addAll(Arrays.asList(names));
            if (callback != null) callback.onSuccess(String.join(",", set));
        }

        @Override
        public synchronized void unbindTag(int target, String[] names, String alias, CommonCallback callback) {
            Set<String> set = tags.get(target);
            if (set != null) set.removeAll(Arrays.asList(names));
            if (callback != null) callback.onSuccess(set == null ? "" : String.join(",", set));
        }
    }
}
