/*
 * Carries the identifiers for a connect request (doctor, patient, request and a joinpins patient
 * id) together with a millisecond timestamp set at construction. Fields a constructor does not
 * take stay 0 or null, and no constructor sets ErrorCode.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

/**
 * 连接数据
 */
public class ConnectBean {
    public int doctorId; //医生Id
    public int patientId; //患者Id
    public int requestId; //记录requestId
    public int ErrorCode; //错误码
    public long timestamp; //当前时间戳
    public String joinpinsPatientId; //joinpins患者Id

    public ConnectBean(int requestId) {
        this.requestId = requestId;
        // Milliseconds since the epoch at the time the object is built, not when it is sent.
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
        this.timestamp = System.currentTimeMillis();
    }

    public ConnectBean(int doctorId, int patientId, int requestId, String joinpinsPatientId) {
        this.doctorId = doctorId;
        this.patientId = patientId;
        this.requestId = requestId;
        this.timestamp = System.currentTimeMillis();
        this.joinpinsPatientId = joinpinsPatientId;
    }
}
