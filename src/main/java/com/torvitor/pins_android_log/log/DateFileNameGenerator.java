package com.torvitor.pins_android_log.log;

/**
 * xlog's generator that names log files by their date.
 */
public class DateFileNameGenerator extends com.elvishew.xlog.printer.file.naming.DateFileNameGenerator {
}
