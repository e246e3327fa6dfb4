/*
 * Holds one stored parameter backup: a raw parameter blob plus model, patient, device and body
 * strings, keyed by its creation time. The shorter constructors stamp createDate with the current
 * time for new records. The full constructor takes every value as given and is the one the DAO
 * uses to rebuild rows. The no-argument constructor leaves the key null.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb.model;

import java.io.Serializable;
import java.util.Date;

public class ParamBackup implements Serializable {

    /**
     * Fixed so that serialized copies stay readable while the fields keep compatible types.
     */
    private static final long serialVersionUID = -2894497426656327943L;

    public Date createDate;
    public byte[] param;
    public int model;
    public String patientId;
    public String deviceSn;
    public String insBody;
    /**
     * Defaults to false under every constructor except the full one, which can set it to null; a
     * null is stored as a NULL column.
     */
    public Boolean select = false;

    public ParamBackup(byte[] param, int model, String patientId) {
        this.param = param;
        this.model = model;
        this.patientId = patientId;

        // The current time becomes the primary key, so two backups built in the same millisecond
        // share a key.
        createDate = new Date();
    }

    public ParamBackup(byte[] param, int model, String patientId, String deviceSn, String insBody) {
        this.param = param;
        this.model = model;
        this.patientId = patientId;
        this.deviceSn = deviceSn;
        this.insBody = insBody;

        createDate = new Date();
    }

    public String reset_ins_body;

    public ParamBackup(byte[] param, int model, String patientId, String deviceSn, String insBody, String reset_ins_body) {
        this.param = param;
        this.model = model;
        this.patientId = patientId;
        this.deviceSn = deviceSn;
        this.insBody = insBody;
        this.reset_ins_body=reset_ins_body;

        createDate = new Date();
    }

    public ParamBackup() {
    }

    /**
     * Takes createDate as given, so a row read from the table keeps its stored key instead of
     * getting a new timestamp.
     */
    public ParamBackup(Date createDate, byte[] param, int model, String patientId, String deviceSn, String insBody,String reset_ins_body, Boolean select) {
        this.createDate = createDate;
        this.param = param;
        this.model = model;
        this.patientId = patientId;
        this.deviceSn = deviceSn;
        this.insBody = insBody;
        this.reset_ins_body=reset_ins_body;
        this.select = select;
    }


    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public byte[] getParam() {
        return param;
    }

    public void setParam(byte[] param) {
        this.param = param;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getInsBody() {
        return insBody;
    }

    public void setInsBody(String insBody) {
        this.insBody = insBody;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public void setReset_ins_body(String reset_ins_body) {
        this.reset_ins_body=reset_ins_body;
    }
    /**
     * Returns the same field as getReset_ins_body, which is the getter the DAO reads through.
     */
    public String getReset_Ins_body() {
        return reset_ins_body;
    }
    public String getReset_ins_body() {
        return reset_ins_body;
    }
}
