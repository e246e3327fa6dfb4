// Stand-in for the NetEase IM UIKit's UIKitOptions (com.netease.nim.uikit.api).
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
}
