// Stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push): device id and tag binding.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    int DEVICE_TARGET = 1;

    String getDeviceId();

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);
}
