/*
 * Holds one appointment time slot for a doctor. @SerializedName maps the snake_case JSON keys onto
 * camelCase fields. A list can mix real slots with header rows, which are built through the
 * boolean constructor. Slots sort by start time through compareTo.
 */
package com.torvitor.pinscomponentremoteprogram.section.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * doctor_id	医生id
 * id	int
 * end_date	结束时间
 * start_date	开始时间
 * total_size	int	总数
 * usage_size	int	使用数
 */
public class AppointmentDoctorTimeListBean implements Serializable, Comparable<AppointmentDoctorTimeListBean> {
    /**
     * Flags a header row; the no-argument constructor leaves it false.
     */
    private boolean isTitle;
    private int id;

    @SerializedName("doctor_id")
    private int doctorId;

    @SerializedName("start_date")
    private Date startDate;

    @SerializedName("end_date")
    private Date endDate;

    @SerializedName("total_size")
    private int totalSize;

    @SerializedName("usage_size")
    private int usageSize;

    private boolean iaAppointment;

    public AppointmentDoctorTimeListBean() {
    }

    public AppointmentDoctorTimeListBean(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getUsageSize() {
        return usageSize;
    }

    public void setUsageSize(int usageSize) {
        this.usageSize = usageSize;
    }

    public boolean getIsAppointment() {
        return iaAppointment;
    }

    public void setIsAppointment(boolean iaAppointment) {
        this.iaAppointment = iaAppointment;
    }

    /**
     * Orders slots by startDate in ascending order. Example: a start of 1000 ms against 2000 ms
     * gives a negative result, so the earlier slot comes first. If either startDate is null,
     * getTime throws NullPointerException.
     */
    @Override
    public int compareTo(AppointmentDoctorTimeListBean o) {
        return NumberUtils.compare(startDate.getTime(), o.startDate.getTime());
    }
}
