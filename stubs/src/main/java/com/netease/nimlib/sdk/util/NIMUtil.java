// Stand-in for the NetEase IM SDK's NIMUtil (com.netease.nimlib.sdk.util).
package com.netease.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;

public class NIMUtil {

    /** True in the app's main process, whose name is the package name. */
    public static boolean isMainProcess(Context context) {
        String process = Application.getProcessName();
        return process == null || process.equals(context.getPackageName());
    }
}
