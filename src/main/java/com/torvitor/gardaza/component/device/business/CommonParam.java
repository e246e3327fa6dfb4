/*
 * Mutable holder for a named parameter set. It stores level (amp), pulse width and frequency, each
 * with a matching limit string, along with a probe contacts string and flags that say whether a
 * title, contacts and the width and frequency limits apply. Every value is a String stored exactly
 * as set, with no parsing or validation. Nothing checks that a value lies within its limit.
 * Getters and setters are plain field accessors.
 */
package com.torvitor.gardaza.component.device.business;

public class CommonParam {
    private String name;
    /**
     * nameP is kept separately from name, and nothing here links the two.
     */
    private String nameP;
    /**
     * Defaults to false, unlike the three flags below.
     */
    private boolean isHasTitle;
    private String probeContacts;
    //等级
    private String amp;
    //    脉冲宽度
    private String pluseWidth;
    //    频率
    private String fre;
    //    等级范围
    private String ampLimit;
    //    脉冲宽度范围
    private String pluseWidthLimit;
    //频率范围
    private String freLimit;
    /**
     * These default to true, so a new instance reports contacts, a width limit and a frequency
     * limit until a setter clears them.
     */
    private boolean isHasContacts=true;
    private boolean isHasPluseWidthLimit = true;
    private boolean isHasFreLimit = true;

    public boolean isHasPluseWidthLimit() {
        return isHasPluseWidthLimit;
    }

    public void setHasPluseWidthLimit(boolean hasPluseWidthLimit) {
        isHasPluseWidthLimit = hasPluseWidthLimit;
    }

    public boolean isHasFreLimit() {
        return isHasFreLimit;
    }

    public void setHasFreLimit(boolean hasFreLimit) {
        isHasFreLimit = hasFreLimit;
    }

    public boolean isHasContacts() {
        return isHasContacts;
    }

    public void setHasContacts(boolean hasContacts) {
        isHasContacts = hasContacts;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameP() {
        return nameP;
    }

    public void setNameP(String nameP) {
        this.nameP = nameP;
    }

    public boolean isHasTitle() {
        return isHasTitle;
    }

    public void setHasTitle(boolean hasTitle) {
        isHasTitle = hasTitle;
    }

    public String getProbeContacts() {
        return probeContacts;
    }

    public void setProbeContacts(String probeContacts) {
        this.probeContacts = probeContacts;
    }

    /**
     * Returned as stored, so units and number format depend on whoever set the value.
     */
    public String getAmp() {
        return amp;
    }

    public void setAmp(String amp) {
        this.amp = amp;
    }

    public String getPluseWidth() {
        return pluseWidth;
    }

    public void setPluseWidth(String pluseWidth) {
        this.pluseWidth = pluseWidth;
    }

    public String getFre() {
        return fre;
    }

    public void setFre(String fre) {
        this.fre = fre;
    }


    /**
     * The limit strings do not depend on amp, pluseWidth or fre, and no setter checks one against
     * another.
     */
    public String getAmpLimit() {
        return ampLimit;
    }

    public void setAmpLimit(String ampLimit) {
        this.ampLimit = ampLimit;
    }

    public String getPluseWidthLimit() {
        return pluseWidthLimit;
    }

    public void setPluseWidthLimit(String pluseWidthLimit) {
        this.pluseWidthLimit = pluseWidthLimit;
    }

    public String getFreLimit() {
        return freLimit;
    }

    public void setFreLimit(String freLimit) {
        this.freLimit = freLimit;
    }


}
