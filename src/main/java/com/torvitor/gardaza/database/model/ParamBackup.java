/*
 * Serializable record that pairs a raw byte[] parameter block with an int model code, a patient id
 * and a creation time; the fields are public, so callers may bypass the accessors.
 */
package com.torvitor.gardaza.database.model;

import java.io.Serializable;
import java.util.Date;

public class ParamBackup implements Serializable {

    /**
     * Pinned so that instances serialized earlier still deserialize after compatible edits to the
     * class.
     */
    private static final long serialVersionUID = -2894497426656327943L;
    public Date createDate;
    public byte[] param;
    public int model;
    public String patientId;

    public ParamBackup() {
    }

    /**
     * Stamps createDate with the current time; the array is stored by reference, so later writes
     * to it show through.
     */
    public ParamBackup(byte[] param, int model, String patientId) {
        this.param = param;
        this.model = model;
        this.patientId = patientId;
        createDate = new Date();
    }

    /**
     * Uses the caller's date as given, null included, instead of the current time.
     */
    public ParamBackup(Date createDate, byte[] param, int model, String patientId) {
        this.createDate = createDate;
        this.param = param;
        this.model = model;
        this.patientId = patientId;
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
}
