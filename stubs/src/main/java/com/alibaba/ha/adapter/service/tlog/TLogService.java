// Stand-in for Aliyun HA's TLogService (com.alibaba.ha.adapter.service.tlog): keeps the latest log lines in memory and
// writes them to the Android log.
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TLogService {
    private static final int MAX_LINES = 1000;
    private static final Deque<String> LINES = new ArrayDeque<>();

    public static void logi(String module, String tag, String msg) {
        keep("I", module, tag, msg);
        Log.i(tag, msg == null ? "null" : msg);
    }

    public static void loge(String module, String tag, String msg) {
        keep("E", module, tag, msg);
        Log.e(tag, msg == null ? "null" : msg);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    private static synchronized void keep(String level, String module, String tag, String msg) {
        if (LINES.size() == MAX_LINES) LINES.removeFirst();
        LINES.addLast(level + "/" + module + "/" + tag + ": " + msg);
    }
}
