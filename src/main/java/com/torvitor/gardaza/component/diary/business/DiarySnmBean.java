/*
 * Holds one day of drinking and pee entries plus a day record, and moves them between Android
 * components as a Parcel. Each of the four classes writes its fields in writeToParcel and reads
 * them back in the same sequence in a protected Parcel constructor, reached through its static
 * CREATOR. The outer writeToParcel delegates to the nested types: the two lists go through
 * writeTypedList, which calls each element's writeToParcel, and the day record goes through
 * writeParcelable. Dates travel as epoch milliseconds with -1 standing for null, while the create
 * and update fields are plain values with no such mapping.
 */
package com.torvitor.gardaza.component.diary.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * The outer parcel carries the drinking and pee lists and then the day record, in that order.
 */
public class DiarySnmBean implements Parcelable {

    /**
     * May be null: writeTypedList writes -1 as the count for a null list, and createTypedArrayList
     * reads that back as null rather than as an empty list.
     */
    private List<DrinkingBean> drinking;
    /**
     * Same null handling as drinking; it sits second in the parcel, so reading it first would
     * parse the drinking data as pee entries.
     */
    private List<PeeBean> pee;
    /**
     * May be null; writeParcelable then writes no class name, and readParcelable returns null.
     */
    private DayinfoBean dayinfo;


    public DayinfoBean getDayinfo() {
        return dayinfo;
    }

    public void setDayinfo(DayinfoBean dayinfo) {
        this.dayinfo = dayinfo;
    }

    public List<DrinkingBean> getDrinking() {
        return drinking;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show up here and in
     * the next parcel.
     */
    public void setDrinking(List<DrinkingBean> drinking) {
        this.drinking = drinking;
    }

    public List<PeeBean> getPee() {
        return pee;
    }

    public void setPee(List<PeeBean> pee) {
        this.pee = pee;
    }

    /**
     * One drink entry. Its parcel holds all eleven fields in declaration order, with the two Date
     * fields as epoch milliseconds.
     */
    public static class DrinkingBean implements Parcelable {

        private int id;
        private String user_id;
        /**
         * Null is allowed; it is parceled as -1.
         */
        private Date time;
        private Date event_date;
        private String type;
        private int amount;
        private String note;
        /**
         * A plain long, written and read unchanged, so its default 0 stays 0 rather than becoming
         * null.
         */
        private long createdate;
        private String createuserid;
        private long updatedate;
        /**
         * An int here and in PeeBean, but a String in DayinfoBean; each class parcels it with the
         * matching writeInt or writeString.
         */
        private int updateuserid;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        public Date getEvent_date() {
            return event_date;
        }

        public void setEvent_date(Date event_date) {
            this.event_date = event_date;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.user_id);
            // getTime() gives epoch milliseconds, so a time 5000 ms after the epoch is written as
            // 5000; a null time becomes -1.
            dest.writeLong(this.time != null ? this.time.getTime() : -1);
            dest.writeLong(this.event_date != null ? this.event_date.getTime() : -1);
            dest.writeString(this.type);
            dest.writeInt(this.amount);
            dest.writeString(this.note);
            dest.writeLong(this.createdate);
            dest.writeString(this.createuserid);
            dest.writeLong(this.updatedate);
            dest.writeInt(this.updateuserid);
        }

        /**
         * Leaves every field at its Java default: 0 for numbers, null for strings and dates.
         */
        public DrinkingBean() {
        }

        /**
         * Called from CREATOR; it reads the values in writeToParcel's order, so a mismatch would
         * shift every later field.
         */
        protected DrinkingBean(Parcel in) {
            this.id = in.readInt();
            this.user_id = in.readString();
            long tmpTime = in.readLong();
            // Maps -1 back to null; any other value becomes a Date at that millisecond.
            this.time = tmpTime == -1 ? null : new Date(tmpTime);
            long tmpEvent_date = in.readLong();
            this.event_date = tmpEvent_date == -1 ? null : new Date(tmpEvent_date);
            this.type = in.readString();
            this.amount = in.readInt();
            this.note = in.readString();
            this.createdate = in.readLong();
            this.createuserid = in.readString();
            this.updatedate = in.readLong();
            this.updateuserid = in.readInt();
        }

        /**
         * Android looks up this static field by name when unparceling, and the outer constructor
         * also passes it to createTypedArrayList.
         */
        public static final Creator<DrinkingBean> CREATOR = new Creator<DrinkingBean>() {
            @Override
            public DrinkingBean createFromParcel(Parcel source) {
                return new DrinkingBean(source);
            }

            @Override
            public DrinkingBean[] newArray(int size) {
                // Lets Parcel allocate typed arrays; the slots start as null.
                return new DrinkingBean[size];
            }
        };

    }


    /**
     * One pee entry. All fifteen fields are parceled in declaration order, with dates as epoch
     * milliseconds and -1 for null.
     */
    public static class PeeBean implements Parcelable {


        private int id;
        private String user_id;
        private Date time;
        private Date event_date;
        private int amount;
        /**
         * The level and amount ints are stored as given; nothing here checks their range.
         */
        private int anxious_level;
        private int seep_amount;
        private int difficulty_level;
        private int drainage_amount;
        /**
         * Kept as text and parceled with writeString, so a null value survives the round trip.
         */
        private String interrupt;
        private String note;
        private long createdate;
        private String createuserid;
        private long updatedate;
        private int updateuserid;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }


        public Date getEvent_date() {
            return event_date;
        }

        public void setEvent_date(Date event_date) {
            this.event_date = event_date;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getAnxious_level() {
            return anxious_level;
        }

        public void setAnxious_level(int anxious_level) {
            this.anxious_level = anxious_level;
        }

        public int getSeep_amount() {
            return seep_amount;
        }

        public void setSeep_amount(int seep_amount) {
            this.seep_amount = seep_amount;
        }

        public int getDifficulty_level() {
            return difficulty_level;
        }

        public void setDifficulty_level(int difficulty_level) {
            this.difficulty_level = difficulty_level;
        }

        public int getDrainage_amount() {
            return drainage_amount;
        }

        public void setDrainage_amount(int drainage_amount) {
            this.drainage_amount = drainage_amount;
        }

        public String getInterrupt() {
            return interrupt;
        }

        public void setInterrupt(String interrupt) {
            this.interrupt = interrupt;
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.user_id);
            dest.writeLong(this.time != null ? this.time.getTime() : -1);
            dest.writeLong(this.event_date != null ? this.event_date.getTime() : -1);
            dest.writeInt(this.amount);
            dest.writeInt(this.anxious_level);
            dest.writeInt(this.seep_amount);
            dest.writeInt(this.difficulty_level);
            dest.writeInt(this.drainage_amount);
            dest.writeString(this.interrupt);
            dest.writeString(this.note);
            dest.writeLong(this.createdate);
            dest.writeString(this.createuserid);
            dest.writeLong(this.updatedate);
            dest.writeInt(this.updateuserid);
        }

        /**
         * Fields stay at their defaults: 0 for numbers, null for text and dates.
         */
        public PeeBean() {
        }

        /**
         * Reads in the same order writeToParcel writes; -1 in a date slot becomes null.
         */
        protected PeeBean(Parcel in) {
            this.id = in.readInt();
            this.user_id = in.readString();
            long tmpTime = in.readLong();
            this.time = tmpTime == -1 ? null : new Date(tmpTime);
            long tmpEvent_date = in.readLong();
            this.event_date = tmpEvent_date == -1 ? null : new Date(tmpEvent_date);
            this.amount = in.readInt();
            this.anxious_level = in.readInt();
            this.seep_amount = in.readInt();
            this.difficulty_level = in.readInt();
            this.drainage_amount = in.readInt();
            this.interrupt = in.readString();
            this.note = in.readString();
            this.createdate = in.readLong();
            this.createuserid = in.readString();
            this.updatedate = in.readLong();
            this.updateuserid = in.readInt();
        }

        /**
         * Required by the Parcelable contract, and passed to createTypedArrayList for the pee
         * list.
         */
        public static final Creator<PeeBean> CREATOR = new Creator<PeeBean>() {
            @Override
            public PeeBean createFromParcel(Parcel source) {
                return new PeeBean(source);
            }

            @Override
            public PeeBean[] newArray(int size) {
                return new PeeBean[size];
            }
        };
    }


    /**
     * Per-day record. Its parcel form carries id, user_id, replace_pad, the getup, sleep and event
     * dates, and the create and update fields, in that order.
     */
    public static class DayinfoBean implements Parcelable{


        /**
         * getup_time : 起床时间
         * sleep_time : 睡觉时间
         * replace_pad : 更换 尿垫 数量，单位：片
         * event_date : 当天了
         * createdate : 时间戳
         * createuserid : 录入人
         * updatedate : 时间戳
         * updateuserid : 更新人
         */

        private int id;
        private String user_id;
        private Date getup_time;
        private Date sleep_time;
        /**
         * A boxed Integer, so the count can be absent; the other numeric fields are primitives
         * that default to 0.
         */
        private Integer replace_pad;
        private Date event_date;
        private long createdate;
        private String createuserid;
        private long updatedate;
        /**
         * A String here, unlike the int updateuserid in the two entry classes, and parceled with
         * writeString to match.
         */
        private String updateuserid;

        /**
         * Reads in writeToParcel's order. replace_pad is read with readValue, so a null written is
         * read back as null. A -1 in a date slot means that Date was null.
         */
        protected DayinfoBean(Parcel in) {
            id = in.readInt();
            user_id = in.readString();
            // Read third, right after user_id, matching writeToParcel; the cast restores the boxed
            // Integer.
            replace_pad = (Integer) in.readValue(Integer.class.getClassLoader());
            long tmpGetup_time = in.readLong();
            getup_time = tmpGetup_time == -1 ? null : new Date(tmpGetup_time);
            long tmpSleep_time = in.readLong();
            sleep_time = tmpSleep_time == -1 ? null : new Date(tmpSleep_time);
            long tmpEvent_date = in.readLong();
            event_date = tmpEvent_date == -1 ? null : new Date(tmpEvent_date);
            createdate = in.readLong();
            createuserid = in.readString();
            updatedate = in.readLong();
            updateuserid = in.readString();
        }
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Date getGetup_time() {
            return getup_time;
        }

        public void setGetup_time(Date getup_time) {
            this.getup_time = getup_time;
        }

        public Date getSleep_time() {
            return sleep_time;
        }

        public void setSleep_time(Date sleep_time) {
            this.sleep_time = sleep_time;
        }

        public Integer getReplace_pad() {
            return replace_pad;
        }

        /**
         * Takes a primitive int, so this setter always stores a non-null count; null reaches the
         * field only through its default or the parcel.
         */
        public void setReplace_pad(int replace_pad) {
            this.replace_pad = replace_pad;
        }

        public Date getEvent_date() {
            return event_date;
        }

        public void setEvent_date(Date event_date) {
            this.event_date = event_date;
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
        /**
         * readParcelable reaches this field when DiarySnmBean is unparceled, after it resolves
         * this class's stored name.
         */
        public static final Creator<DayinfoBean> CREATOR = new Creator<DayinfoBean>() {
            @Override
            public DayinfoBean createFromParcel(Parcel in) {
                return new DayinfoBean(in);
            }

            @Override
            public DayinfoBean[] newArray(int size) {
                return new DayinfoBean[size];
            }
        };
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.user_id);
            // replace_pad is written with writeValue, so a null value is kept as null.
            dest.writeValue(this.replace_pad);
            // A null Date is written as -1 and is read back as null.
            dest.writeLong(this.getup_time != null ? this.getup_time.getTime() : -1);
            dest.writeLong(this.sleep_time != null ? this.sleep_time.getTime() : -1);
            dest.writeLong(this.event_date != null ? this.event_date.getTime() : -1);
            // createdate and updatedate are primitive longs and are written as they are, with no
            // -1 marker.
            dest.writeLong(this.createdate);
            dest.writeString(this.createuserid);
            dest.writeLong(this.updatedate);
            // The last value written; it must also stay the last read in the constructor.
            dest.writeString(this.updateuserid);
        }
    }

    /**
     * Starts with both lists and the day record null until the setters fill them.
     */
    public DiarySnmBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a list of two drinks this writes the count 2, then for each element a non-null
        // marker followed by its fields from DrinkingBean.writeToParcel.
        dest.writeTypedList(this.drinking);
        dest.writeTypedList(this.pee);
        dest.writeParcelable(this.dayinfo, flags);
    }

    protected DiarySnmBean(Parcel in) {
        // Must stay in the same order as writeToParcel: drinking first, then pee, then dayinfo.
        this.drinking = in.createTypedArrayList(DrinkingBean.CREATOR);
        this.pee = in.createTypedArrayList(PeeBean.CREATOR);
        // The class name stored by writeParcelable is resolved with this loader, and that class's
        // CREATOR then builds the record.
        this.dayinfo = in.readParcelable(DayinfoBean.class.getClassLoader());
    }

    /**
     * Entry point Android uses to rebuild the whole day bundle from a Parcel.
     */
    public static final Creator<DiarySnmBean> CREATOR = new Creator<DiarySnmBean>() {
        @Override
        public DiarySnmBean createFromParcel(Parcel source) {
            return new DiarySnmBean(source);
        }

        @Override
        public DiarySnmBean[] newArray(int size) {
            return new DiarySnmBean[size];
        }
    };
}
