/*
 * Static facade over XLog that can also pass each log() message to one registered
 * UploadLogListener.
 */
package com.torvitor.pins_android_log.log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.torvitor.pins_android_log.config.UploadLogListener;

public class PinsLog {

    public static void init(String tag,Printer... printers){
        LogConfiguration config = new LogConfiguration.Builder()
                .tag(tag)
                .build();

        try {
            XLog.init(config,printers);
        }catch (IllegalStateException e){

        }
    }

    public static void e(String tag, Throwable e) {
        XLog.i(tag, e);
    }

    /**
     * The listener runs on the caller's thread before the message is written. It receives the raw
     * Object, not formatted text.
     */
    public static void log(final Object msg){
        if (uploadLogListener!=null){
            uploadLogListener.uploadListener(msg);
        }
        XLog.i(msg);
    }

    /**
     * Single static slot: setting a listener replaces the previous one, and
     * removeUploadLogListener stops forwarding.
     */
    public static UploadLogListener uploadLogListener;
    public static void setUploadLogListener(UploadLogListener listener){
        uploadLogListener=listener;
    }

    public static void removeUploadLogListener(){
        uploadLogListener=null;
    }

    public static void reportLog(Throwable e){

    }
}
