// Stand-in for the NetEase IM SDK's AbortableFuture (com.netease.nimlib.sdk): a request future that can be dropped.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
