/*
 * Holds one article's list-level fields as a mutable bean and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor flatten and rebuild the
 * nineteen private fields in one fixed order, and CREATOR is the entry point the platform calls to
 * rebuild instances from that stream. Getters and setters only copy values in and out. Nothing is
 * validated, so counts, flags and ids may hold any int, and the String fields may be null.
 */
package com.torvitor.gardaza.component.discovery.business;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleBean implements Parcelable {
    private int id;
    private int module;
    private int column_id;
    private String title;
    private String source;
    private String article_abstract;
    private int    order_weight;
    private int    read_count_show;
    private int    read_count;
    private String link_src;
    private String image_src;
    private int show_home;
    private int show_style;
    /**
     * createdate and publish_date are longs and go through writeLong/readLong, so they take
     * eight-byte slots while the int fields take four.
     */
    private long createdate;
    private int createuserid;
    /**
     * updateuserid is a String, while createuserid is an int, so it is written with writeString
     * and may be null.
     */
    private String updateuserid;
    private int collect_count;
    private long publish_date;
    private int publish_status;
    /**
     * Public and read or written directly, with no getter or setter, unlike the private fields
     * above.
     */
    public int keyword;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getArticle_abstract() {
        return article_abstract;
    }

    public void setArticle_abstract(String article_abstract) {
        this.article_abstract = article_abstract;
    }

    public int getOrder_weight() {
        return order_weight;
    }

    public void setOrder_weight(int order_weight) {
        this.order_weight = order_weight;
    }

    public int getRead_count_show() {
        return read_count_show;
    }

    public void setRead_count_show(int read_count_show) {
        this.read_count_show = read_count_show;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public String getLink_src() {
        return link_src;
    }


    public void setLink_src(String link_src) {
        this.link_src = link_src;
    }

    public String getImage_src() {
        return image_src;
    }

    public void setImage_src(String image_src) {
        this.image_src = image_src;
    }

    public int getShow_home() {
        return show_home;
    }

    public void setShow_home(int show_home) {
        this.show_home = show_home;
    }

    public int getShow_style() {
        return show_style;
    }

    public void setShow_style(int show_style) {
        this.show_style = show_style;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public int getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(int createuserid) {
        this.createuserid = createuserid;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public void setPublish_date(long publish_date) {
        this.publish_date = publish_date;
    }

    public long getPublish_date() {
        return publish_date;
    }

    public void setPublish_status(int publish_status) {
        this.publish_status = publish_status;
    }

    public int getPublish_status() {
        return publish_status;
    }

    /**
     * Android finds this field through reflection by its exact name when unmarshalling, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ArticleBean> CREATOR = new Creator<ArticleBean>() {
        @Override
        public ArticleBean createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must read the values in the same order
            // writeToParcel wrote them.
            return new ArticleBean(in);
        }

        @Override
        public ArticleBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the caller fills it.
            return new ArticleBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no special objects, such as file descriptors, are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values have no names, only positions, so this sequence of write calls is the
        // format. Adding, removing or reordering a field here without the matching change in the
        // constructor below shifts every later read. For example, swapping title and source makes
        // each arrive in the other's field.
        dest.writeInt(this.id);
        dest.writeInt(this.module);
        dest.writeInt(this.column_id);
        // writeString accepts null and readString returns null for it, so null strings survive the
        // round trip.
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.article_abstract);
        dest.writeInt(this.order_weight);
        dest.writeInt(this.read_count_show);
        dest.writeInt(this.read_count);
        dest.writeString(this.link_src);
        dest.writeString(this.image_src);
        dest.writeInt(this.show_home);
        dest.writeInt(this.show_style);
        dest.writeLong(this.createdate);
        dest.writeInt(this.createuserid);
        dest.writeString(this.updateuserid);
        dest.writeInt(this.collect_count);
        dest.writeLong(this.publish_date);
        dest.writeInt(this.publish_status);
    }

    /**
     * Leaves every field at its default, 0 for numbers and null for strings, until setters fill
     * it.
     */
    public ArticleBean() {
    }

    /**
     * Consumes the parcel from its current position, so it only works on data produced by
     * writeToParcel above, read back in the same order.
     */
    protected ArticleBean(Parcel in) {
        this.id = in.readInt();
        this.module = in.readInt();
        this.column_id = in.readInt();
        this.title = in.readString();
        this.source = in.readString();
        this.article_abstract = in.readString();
        this.order_weight = in.readInt();
        this.read_count_show = in.readInt();
        this.read_count = in.readInt();
        this.link_src = in.readString();
        this.image_src = in.readString();
        this.show_home = in.readInt();
        this.show_style = in.readInt();
        this.createdate = in.readLong();
        this.createuserid = in.readInt();
        this.updateuserid = in.readString();
        this.collect_count = in.readInt();
        this.publish_date = in.readLong();
        this.publish_status = in.readInt();
    }
}
