/*
 * Plain message record whose two constructors both stamp timestamp with the wall-clock time in
 * milliseconds at creation.
 */
package com.torvitor.gardaza.component.remotectrl.business;

public class AppMsgInfo {
    public int requestId;
    public int ErrorCode;
    public String MsgString;
    public long timestamp;
    public int doctorId;
    public int patientId;

    /**
     * With this form, doctorId and patientId stay 0, and ErrorCode and MsgString keep their
     * defaults (0 and null).
     */
    public AppMsgInfo(int requestId) {
        this.requestId = requestId;
        this.timestamp = System.currentTimeMillis();
    }

    public AppMsgInfo(int doctorId, int patientId, int requestId) {
        this.doctorId = doctorId;
        this.patientId = patientId;
        this.requestId = requestId;
        this.timestamp = System.currentTimeMillis();
    }
}
