/*
 * Sets up the app-wide XLog logger and offers static shortcuts that forward to PinsLog. init sends
 * each record to logcat, to dated files under the app's external DCIM files directory, to the
 * LogStorePrinter singleton, and to a printer that passes info, warning and error records to
 * TLogService. If XLog.init throws an IllegalStateException, it is caught, so init still returns
 * normally.
 */
package com.torvitor.pins_android_log.log;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.alibaba.ha.adapter.service.tlog.TLogService;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;

import java.io.File;
import java.util.Objects;

public class LogUtils {

    /**
     * Module name passed as the first argument of every TLogService call.
     */
    public static final String MODEL = "APP";

    public static void init(Application application, String project_name){
        LogConfiguration config = new LogConfiguration.Builder()
                .tag("PINS_LOG")
                .build();

        Printer androidPrinter = new AndroidPrinter();

        Printer filePrinter = new FilePrinter
                .Builder(getSdcardPath(application,project_name))
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .logFlattener(new PatternFlattener("[{d} {l}/{t}]: {m}"))
                .build();

        try {
            // getInstance creates the LogStorePrinter singleton on first use. Its constructor runs
            // the first initLogStore with the default settings.
            XLog.init(config, androidPrinter, filePrinter,LogStorePrinter.getInstance(),new Printer(){

                @Override
                public void println(int level,String tag,String msg){
                    // Only INFO, WARN and ERROR reach TLogService. VERBOSE and DEBUG match no case
                    // and are not forwarded.
                    switch (level){
                        case LogLevel.INFO:
                            TLogService.logi(MODEL,tag,msg);
                            break;
                        case LogLevel.ERROR:
                        case LogLevel.WARN:
                            TLogService.loge(MODEL,tag,msg);
                            break;
                    }

                }
            });
        }catch (IllegalStateException e){

        }


    }
    public static void e(String tag,Throwable e){
        PinsLog.e(tag,e);
    }
    public static void log(Object msg){
        PinsLog.log(msg);
    }

    public static void reportLog(Throwable e){
        PinsLog.reportLog(e);
    }

    /**
     * project_name is appended without a separator, so it should start with one. For example, a
     * directory of /x/files/DCIM with project_name /pins gives /x/files/DCIM/pins. When shared
     * storage is unavailable, getExternalFilesDir returns null and requireNonNull throws.
     */
    public static String getSdcardPath(Application application, String project_name) {
        Context c = new ContextWrapper(application);
        File f=c.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        Objects.requireNonNull(f);
        return f.getAbsolutePath()+project_name;
    }
}
