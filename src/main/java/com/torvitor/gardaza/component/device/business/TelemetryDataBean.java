/*
 * Public-field record of one telemetry entry. It holds a serial, model, result, parser, source,
 * device, note, user, patient name, chief id, creation dates, logical-delete fields, a score and
 * notices. It is Serializable, so it can be passed in an Intent or Bundle.
 */
package com.torvitor.gardaza.component.device.business;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TelemetryDataBean implements Serializable {

    public int tele_id;
    public int tele_stimid;
    public String serial;
    public int tele_model;
    public  String tele_result;
    public  String tele_parser;
    public  String tele_source;
    public  String tele_device;
    public  String tele_note;
    public  String user_id;

    public Date tele_createdate;

    public  String tele_patientname;
    public int trmtchief_id;

    public Date createdate;

    public int logical_delete;
    public Date logical_delete_time;
    /**
     * Integer rather than int, so an unset score stays null and prints as "null" in toString,
     * while the int fields default to 0.
     */
    public Integer score;
    public List<String> notices;

    /**
     * Lists every field. Strings are quoted, while dates, score and notices use their own
     * toString. The output includes tele_patientname, so anything that logs it carries the
     * patient's name.
     */
    @Override
    public String toString() {
        return "TelemetryDataBean{" +
                "tele_id=" + tele_id +
                ", tele_stimid=" + tele_stimid +
                ", serial='" + serial + '\'' +
                ", tele_model=" + tele_model +
                ", tele_result='" + tele_result + '\'' +
                ", tele_parser='" + tele_parser + '\'' +
                ", tele_source='" + tele_source + '\'' +
                ", tele_device='" + tele_device + '\'' +
                ", tele_note='" + tele_note + '\'' +
                ", user_id='" + user_id + '\'' +
                ", tele_createdate=" + tele_createdate +
                ", tele_patientname='" + tele_patientname + '\'' +
                ", trmtchief_id=" + trmtchief_id +
                ", createdate=" + createdate +
                ", logical_delete=" + logical_delete +
                ", logical_delete_time=" + logical_delete_time +
                ", score=" + score +
                ", notices=" + notices +
                '}';
    }
}
