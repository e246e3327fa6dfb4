/*
 * Carries one appointment's full detail, with one nested comment record and a list of operation
 * records, as an Android Parcelable so the whole object can be passed between components. The
 * getters and setters only store and return fields, with no checks. Each of the three types writes
 * its fields into a Parcel in writeToParcel and rebuilds them in a protected Parcel constructor
 * reached through its static CREATOR. The outer bean nests the other two inside its own parcel, so
 * all three read/write sequences must be kept in step whenever a field is added, removed or
 * retyped.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentDetailBean implements Parcelable {

    private String doctor_name;
    private String doctor_face_url;
    private String patient_name;
    private String patient_face_url;
    private String hospital_name;
    /**
     * May be null; the parcel code records a null marker for it and reads null back.
     */
    private CommentBean comment;
    private int id;
    private String patient_id;
    private int doctor_id;
    private int timeset_id;
    /**
     * A Date, unlike the long createdate, updatedate and deletedate, and the only field parceled
     * with a -1 sentinel standing for null.
     */
    private Date appointment_date;
    private String appointment_time;
    private String telephone;
    private String note;
    private int appointment_type;
    private int appointment_state;
    private long createdate;
    private String createuserid;
    private long updatedate;
    private String updateuserid;
    private int delete_flag;
    private long deletedate;
    /**
     * May be null while the bean is filled through setters, but after a trip through a Parcel it
     * is never null, because the Parcel constructor always allocates a new list before reading
     * into it.
     */
    private List<OperationsBean> operations;
    private int hospital_id;
    private int pinsmed_id;

    public int getPinsmed_id() {
        return pinsmed_id;
    }

    public void setPinsmed_id(int pinsmed_id) {
        this.pinsmed_id = pinsmed_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getDoctor_face_url() {
        return doctor_face_url;
    }

    public void setDoctor_face_url(String doctor_face_url) {
        this.doctor_face_url = doctor_face_url;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getPatient_face_url() {
        return patient_face_url;
    }

    public void setPatient_face_url(String patient_face_url) {
        this.patient_face_url = patient_face_url;
    }

    public int getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(int hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getTimeset_id() {
        return timeset_id;
    }

    public void setTimeset_id(int timeset_id) {
        this.timeset_id = timeset_id;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so changing the result changes
     * this bean too.
     */
    public Date getAppointment_date() {
        return appointment_date;
    }

    public void setAppointment_date(Date appointment_date) {
        this.appointment_date = appointment_date;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getAppointment_type() {
        return appointment_type;
    }

    public void setAppointment_type(int appointment_type) {
        this.appointment_type = appointment_type;
    }

    public int getAppointment_state() {
        return appointment_state;
    }

    public void setAppointment_state(int appointment_state) {
        this.appointment_state = appointment_state;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public long getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(long updatedate) {
        this.updatedate = updatedate;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }

    public int getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    public long getDeletedate() {
        return deletedate;
    }

    public void setDeletedate(long deletedate) {
        this.deletedate = deletedate;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing items through the result
     * changes this bean.
     */
    public List<OperationsBean> getOperations() {
        return operations;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setOperations(List<OperationsBean> operations) {
        this.operations = operations;
    }

    /**
     * Rating record nested in the outer bean, with three int scores, a note and its own audit
     * fields; it is written inline by the outer writeToParcel through writeParcelable.
     */
    public static class CommentBean implements Parcelable {
        /**
         * appointment_id : 0
         * user_id : string
         * score1 : 0
         * score2 : 0
         * score3 : 0
         * note : string
         * createdate : 0
         * createuserid : string
         * updatedate : 0
         * updateuserid : string
         */

        private int appointment_id;
        private String user_id;
        private int score1;
        private int score2;
        private int score3;
        private String note;
        private long createdate;
        private String createuserid;
        private long updatedate;
        private String updateuserid;

        public int getAppointment_id() {
            return appointment_id;
        }

        public void setAppointment_id(int appointment_id) {
            this.appointment_id = appointment_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getScore1() {
            return score1;
        }

        public void setScore1(int score1) {
            this.score1 = score1;
        }

        public int getScore2() {
            return score2;
        }

        public void setScore2(int score2) {
            this.score2 = score2;
        }

        public int getScore3() {
            return score3;
        }

        public void setScore3(int score3) {
            this.score3 = score3;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public long getCreatedate() {
            return createdate;
        }

        public void setCreatedate(long createdate) {
            this.createdate = createdate;
        }

        public String getCreateuserid() {
            return createuserid;
        }

        public void setCreateuserid(String createuserid) {
            this.createuserid = createuserid;
        }

        public long getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(long updatedate) {
            this.updatedate = updatedate;
        }

        public String getUpdateuserid() {
            return updateuserid;
        }

        public void setUpdateuserid(String updateuserid) {
            this.updateuserid = updateuserid;
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are in the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ten fields in declaration order with writeInt, writeString and writeLong;
            // a Parcel keeps no field names, so the constructor below must read back in exactly
            // this order with matching types, or every later value shifts.
            dest.writeInt(this.appointment_id);
            dest.writeString(this.user_id);
            dest.writeInt(this.score1);
            dest.writeInt(this.score2);
            dest.writeInt(this.score3);
            dest.writeString(this.note);
            dest.writeLong(this.createdate);
            dest.writeString(this.createuserid);
            dest.writeLong(this.updatedate);
            dest.writeString(this.updateuserid);
        }

        public CommentBean() {
        }

        /**
         * Mirror of writeToParcel: each read takes the next value from the Parcel, so the sequence
         * must match it one for one.
         */
        protected CommentBean(Parcel in) {
            this.appointment_id = in.readInt();
            this.user_id = in.readString();
            this.score1 = in.readInt();
            this.score2 = in.readInt();
            this.score3 = in.readInt();
            this.note = in.readString();
            this.createdate = in.readLong();
            this.createuserid = in.readString();
            this.updatedate = in.readLong();
            this.updateuserid = in.readString();
        }

        /**
         * Android finds this public static field by name through reflection when unparceling, for
         * example from the outer bean's readParcelable, so it must keep its name and modifiers.
         */
        public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
            @Override
            public CommentBean createFromParcel(Parcel source) {
                return new CommentBean(source);
            }

            @Override
            public CommentBean[] newArray(int size) {
                // Lets Parcel create a typed CommentBean array for array reads; all slots start as
                // null.
                return new CommentBean[size];
            }
        };
    }

    /**
     * One entry of the outer bean's operations list, carrying its own appointment_state, note and
     * audit fields; it is parceled like CommentBean but through the outer writeList and readList.
     */
    public static class OperationsBean implements Parcelable {
        /**
         * id : 0
         * appointment_id : 0
         * user_id : string
         * appointment_state : 0
         * note : string
         * createdate : 0
         * createuserid : string
         * updatedate : 0
         * updateuserid : string
         * delete_flag : 0
         * deletedate : 0
         */

        private int id;
        private int appointment_id;
        private String user_id;
        private int appointment_state;
        private String note;
        private long createdate;
        private String createuserid;
        private long updatedate;
        private String updateuserid;
        private int delete_flag;
        private long deletedate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getAppointment_id() {
            return appointment_id;
        }

        public void setAppointment_id(int appointment_id) {
            this.appointment_id = appointment_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getAppointment_state() {
            return appointment_state;
        }

        public void setAppointment_state(int appointment_state) {
            this.appointment_state = appointment_state;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public long getCreatedate() {
            return createdate;
        }

        public void setCreatedate(long createdate) {
            this.createdate = createdate;
        }

        public String getCreateuserid() {
            return createuserid;
        }

        public void setCreateuserid(String createuserid) {
            this.createuserid = createuserid;
        }

        public long getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(long updatedate) {
            this.updatedate = updatedate;
        }

        public String getUpdateuserid() {
            return updateuserid;
        }

        public void setUpdateuserid(String updateuserid) {
            this.updateuserid = updateuserid;
        }

        public int getDelete_flag() {
            return delete_flag;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }

        public long getDeletedate() {
            return deletedate;
        }

        public void setDeletedate(long deletedate) {
            this.deletedate = deletedate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes all eleven fields in declaration order; the Parcel constructor below reads
            // the same order with the same int, String and long calls.
            dest.writeInt(this.id);
            dest.writeInt(this.appointment_id);
            dest.writeString(this.user_id);
            dest.writeInt(this.appointment_state);
            dest.writeString(this.note);
            dest.writeLong(this.createdate);
            dest.writeString(this.createuserid);
            dest.writeLong(this.updatedate);
            dest.writeString(this.updateuserid);
            dest.writeInt(this.delete_flag);
            dest.writeLong(this.deletedate);
        }

        public OperationsBean() {
        }

        /**
         * Reads the values back in exactly the order writeToParcel wrote them; any mismatch
         * misaligns every later field.
         */
        protected OperationsBean(Parcel in) {
            this.id = in.readInt();
            this.appointment_id = in.readInt();
            this.user_id = in.readString();
            this.appointment_state = in.readInt();
            this.note = in.readString();
            this.createdate = in.readLong();
            this.createuserid = in.readString();
            this.updatedate = in.readLong();
            this.updateuserid = in.readString();
            this.delete_flag = in.readInt();
            this.deletedate = in.readLong();
        }

        /**
         * Needed when the outer readList rebuilds list entries, since the Parcel locates this
         * field through the class loader it is given.
         */
        public static final Creator<OperationsBean> CREATOR = new Creator<OperationsBean>() {
            @Override
            public OperationsBean createFromParcel(Parcel source) {
                return new OperationsBean(source);
            }

            @Override
            public OperationsBean[] newArray(int size) {
                return new OperationsBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Zero means none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is not declaration order: hospital_id comes right after patient_face_url
        // and pinsmed_id comes last, and the Parcel constructor follows this same sequence, so a
        // new field has to go in at the same position in both places.
        dest.writeString(this.doctor_name);
        dest.writeString(this.doctor_face_url);
        dest.writeString(this.patient_name);
        dest.writeString(this.patient_face_url);
        dest.writeInt(this.hospital_id);
        dest.writeString(this.hospital_name);
        // Writes the CommentBean's class name and then lets it write its own fields; a null
        // comment is written as a null marker instead.
        dest.writeParcelable(this.comment, flags);
        dest.writeInt(this.id);
        dest.writeString(this.patient_id);
        dest.writeInt(this.doctor_id);
        dest.writeInt(this.timeset_id);
        // Parcel has no Date write, so the time in milliseconds goes in as a long, with -1 when
        // the date is null; a date at 1000 ms is written as 1000 and read back as new Date(1000).
        dest.writeLong(this.appointment_date != null ? this.appointment_date.getTime() : -1);
        dest.writeString(this.appointment_time);
        dest.writeString(this.telephone);
        dest.writeString(this.note);
        dest.writeInt(this.appointment_type);
        dest.writeInt(this.appointment_state);
        dest.writeLong(this.createdate);
        dest.writeString(this.createuserid);
        dest.writeLong(this.updatedate);
        dest.writeString(this.updateuserid);
        dest.writeInt(this.delete_flag);
        dest.writeLong(this.deletedate);
        // writeList writes the size and then each element with a type tag, so each OperationsBean
        // writes itself; a null list is written with size -1.
        dest.writeList(this.operations);
        dest.writeInt(this.pinsmed_id);
    }

    public AppointmentDetailBean() {
    }

    /**
     * Rebuilds a bean from a Parcel written by writeToParcel above, reading field by field in the
     * same order.
     */
    protected AppointmentDetailBean(Parcel in) {
        this.doctor_name = in.readString();
        this.doctor_face_url = in.readString();
        this.patient_name = in.readString();
        this.patient_face_url = in.readString();
        this.hospital_id = in.readInt();
        this.hospital_name = in.readString();
        // The class loader lets the Parcel resolve CommentBean from the class name written by
        // writeParcelable and find its CREATOR.
        this.comment = in.readParcelable(CommentBean.class.getClassLoader());
        this.id = in.readInt();
        this.patient_id = in.readString();
        this.doctor_id = in.readInt();
        this.timeset_id = in.readInt();
        // The date arrives as a long, and the -1 sentinel is turned back into null; any other
        // value becomes a new Date with those milliseconds.
        long tmpAppointment_date = in.readLong();
        this.appointment_date = tmpAppointment_date == -1 ? null : new Date(tmpAppointment_date);
        this.appointment_time = in.readString();
        this.telephone = in.readString();
        this.note = in.readString();
        this.appointment_type = in.readInt();
        this.appointment_state = in.readInt();
        this.createdate = in.readLong();
        this.createuserid = in.readString();
        this.updatedate = in.readLong();
        this.updateuserid = in.readString();
        this.delete_flag = in.readInt();
        this.deletedate = in.readLong();
        // readList appends to the list it is given, so it needs a fresh list here; if the writer
        // had a null list (size -1), no items are read and this stays empty instead of null.
        this.operations = new ArrayList<OperationsBean>();
        in.readList(this.operations, OperationsBean.class.getClassLoader());
        this.pinsmed_id = in.readInt();
    }

    /**
     * Looked up by name when this bean is read from a Parcel or Bundle, and calls the protected
     * constructor above.
     */
    public static final Parcelable.Creator<AppointmentDetailBean> CREATOR = new Parcelable.Creator<AppointmentDetailBean>() {
        @Override
        public AppointmentDetailBean createFromParcel(Parcel source) {
            return new AppointmentDetailBean(source);
        }

        @Override
        public AppointmentDetailBean[] newArray(int size) {
            return new AppointmentDetailBean[size];
        }
    };
}
