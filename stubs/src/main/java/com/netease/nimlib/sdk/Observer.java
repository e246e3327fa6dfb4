// Stand-in for the NetEase IM SDK's Observer (com.netease.nimlib.sdk): told of each event it is registered for.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
