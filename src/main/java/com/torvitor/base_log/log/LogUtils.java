/*
 * Routes every XLog call to four outputs: logcat, a daily log file under the app's external DCIM
 * files directory, the LogStorePrinter singleton, and a printer that forwards INFO and above to
 * TLogService. init has to run before the static helpers here are used, since those go through
 * PinsLog rather than through this class. The helpers only delegate.
 */
package com.torvitor.base_log.log;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import com.alibaba.ha.adapter.service.tlog.TLogService;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.torvitor.base_log.logFile.LogStorePrinter;

import java.util.Objects;

public class LogUtils {
    public static final String MODEL = "APP";

    /**
     * The PINS_LOG tag set here is the tag each printer receives with every record.
     */
    public static void init(Application application, String logPath) {
        LogConfiguration config = new LogConfiguration.Builder()
                .tag("PINS_LOG")
                .build();
        Printer androidPrinter = new AndroidPrinter();
        // A new file is started per date by DateFileNameGenerator, old files are never backed up,
        // and each line is flattened as "[date level/tag]: message".
        Printer filePrinter = new FilePrinter.Builder(getSdcardPath(application, logPath))
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .logFlattener(new PatternFlattener("[{d} {l}/{t}]: {m}"))
                .build();
        try {
            // An IllegalStateException thrown by XLog.init is caught and dropped, so init still
            // returns normally.
            XLog.init(config,
                    androidPrinter,
                    filePrinter,//一个文件存储日志
                    LogStorePrinter.getInstance(),//日志上传到服务器的Printer
                    new Printer() {//把 INFO/WARN/ERROR 级别的日志转发到 TLog
                        @Override
                        public void println(int logLevel, String tag, String msg) {
                            // WARN and ERROR both go to loge and INFO goes to logi, all under the
                            // MODEL module name; any other level, such as DEBUG or VERBOSE, is not
                            // forwarded.
                            switch (logLevel) {
                                case Log.ERROR:
                                case Log.WARN:
                                    TLogService.loge(MODEL, tag, msg);
                                    break;
                                case Log.INFO:
                                    TLogService.logi(MODEL, tag, msg);
                                    break;
                            }
                        }
                    });
        } catch (IllegalStateException e) {

        }
    }

    public static void e(String tag, Throwable throwable) {
        PinsLog.e(tag, throwable);
    }

    public static void log(Object msg) {
        PinsLog.log(msg);
    }

    /**
     * 上报错误日志
     */
    public static void reportLog(Throwable throwable) {
        PinsLog.reportLog(throwable);
    }

    /**
     * logPath is appended as-is, so it must start with a separator, as in "/logs" giving
     * ".../DCIM/logs". requireNonNull throws NullPointerException when external storage gives no
     * directory.
     */
    public static String getSdcardPath(Application application, String logPath) {
        ContextWrapper wrapper = new ContextWrapper(application);
        return Objects.requireNonNull(wrapper.getExternalFilesDir(Environment.DIRECTORY_DCIM)).getAbsolutePath() + logPath;
    }
}
