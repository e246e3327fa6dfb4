/*
 * Wraps PinsLog. init sets up three printers: daily files in a PINS log directory on the sdcard
 * path, LogStorePrinter, and a lambda that forwards INFO, WARN and ERROR entries to TLogService.
 * The methods e, log and reportLog pass straight through to PinsLog.
 */
package com.torvitor.gardaza.utils;

import android.util.Log;

import com.alibaba.ha.adapter.service.tlog.TLogService;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.torvitor.pins_android_log.log.DateFileNameGenerator;
import com.torvitor.pins_android_log.log.PinsLog;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;

public class LogUtils {

    /**
     * Module name passed as the first argument to every TLogService call.
     */
    public static final String MODEL = "APP";

    public static void init() {

        // DateFileNameGenerator names the files, NeverBackupStrategy never rotates them, and each
        // line is written as date, level/tag, then message.
        PinsLog.init("PINS_LOG",
                new FilePrinter.Builder(FileUtils.getSdcardPath("/PINS/PinsLife2/log/"))
                        .fileNameGenerator(new DateFileNameGenerator())
                        .backupStrategy(new NeverBackupStrategy())
                        .logFlattener(new PatternFlattener("{d} {l}/{t}: {m}"))
                        .build()
                , LogStorePrinter.getInstance(),
                (Printer) (logLevel, tag, msg) -> {

                    // DEBUG and VERBOSE match no case and are not sent to TLogService, while WARN
                    // shares the error channel with ERROR.
                    switch (logLevel) {
                        case Log.INFO:
                            TLogService.logi(MODEL, tag, msg);
                            break;
                        case Log.WARN:
                        case Log.ERROR:
                            TLogService.loge(MODEL, tag, msg);
                            break;
                    }

                }
        );

    }


    public static void e(String tag, Throwable throwable) {
        PinsLog.e(tag, throwable);
    }

    public static void log(Object message) {
        PinsLog.log(message);
    }

    public static void reportLog(Throwable throwable) {
        PinsLog.reportLog(throwable);
    }
}
