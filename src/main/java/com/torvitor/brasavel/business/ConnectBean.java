/*
 * Carries a connection request: each constructor stores the request ID and stamps timestamp with
 * the current wall-clock milliseconds, optionally adding doctor, patient and joinpins patient IDs.
 */
package com.torvitor.brasavel.business;

public class ConnectBean {
    public int ErrorCode;
    public int doctorId;
    public int patientId;
    public int requestId;
    public long timestamp;
    public String joinpinsPatientId;

    /**
     * Doctor and patient IDs stay 0 and joinpinsPatientId stays null here; no constructor sets
     * ErrorCode, so it starts at 0.
     */
    public ConnectBean(int requestId) {
        this.requestId = requestId;
        timestamp = System.currentTimeMillis();
    }

    public ConnectBean(int requestId, String joinpinsPatientId) {
        this.requestId = requestId;
        timestamp = System.currentTimeMillis();
        this.joinpinsPatientId = joinpinsPatientId;
    }

    public ConnectBean(int doctorId, int patientId, int requestId) {
        this.doctorId = doctorId;
        this.patientId = patientId;
        this.requestId = requestId;
        timestamp = System.currentTimeMillis();
    }


    public ConnectBean(int doctorId, int patientId, int requestId, String joinpinsPatientId) {
        this.doctorId = doctorId;
        this.patientId = patientId;
        this.requestId = requestId;
        timestamp = System.currentTimeMillis();
        this.joinpinsPatientId = joinpinsPatientId;
    }
}
