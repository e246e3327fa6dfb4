/*
 * Shared logging constants: five severity levels as ordered ints, two lookup tables between each
 * level and its name, and fixed string tags.
 */
package com.torvitor.pins_android_log.config;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public interface LogConst {
    /**
     * Levels rise with severity, so code can filter with comparisons such as level >=
     * upload_level. Keep them 0..4 so they match both tables.
     */
    int verbose=0x00;
    int debug=0x01;
    int info=0x02;
    int warning=0x03;
    int error=0x04;
    /**
     * Interface fields are implicitly static final, but these collections are still mutable and
     * shared by every user. spareLevel.get returns null for an int outside 0..4, and mapLevel.get
     * returns null for an unknown name.
     */
    SparseArray<String> spareLevel = new SparseArray<String>() {
        {
            append(0, "verbose");
            append(1, "debug");
            append(2, "info");
            append(3, "warning");
            append(4, "error");
        }
    };
    Map<String, Integer> mapLevel = new HashMap<String, Integer>() {
        {
            put("verbose",0x00);
            put("debug",0x01);
            put("info",0x02);
            put("warning",0x03);
            put("error",0x04);
        }
    };

    /**
     * These are plain string tags with no link to the level tables.
     */
    String pdai_log="PdAiLOG";
    String charge_log="ChargeDataCollect";
    String ipg_update="IpgOnlineUpdate";
    String apply_card="ApplyCard";
    String control_update="PatientControllerOnlineUpdate";
    String ecg_log="ECGDataCollect";
    String eeg_log="EEGDataCollect";
    String require_error="RequireError";

    String page_path="PagePath";
    String request_network="RequestNetWork";

    String remote_control="V4RemoteProgram";

    String ipg_check="IpgDiagnostics";

    String ipg_restore_parameters="IpgRestoreParameters";

    String oss_manager="OSS";
}
