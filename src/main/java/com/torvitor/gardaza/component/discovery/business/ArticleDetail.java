/*
 * Carries the full record of one article as a plain mutable bean with no behavior beyond field
 * access. The record includes its content, a collect id, a deletion flag and timestamps. Unlike
 * ArticleBean it is not Parcelable, so it cannot be put into an Intent or Bundle as is. Many
 * fields share names with ArticleBean but some differ in type, so values cannot be copied across
 * blindly.
 */
package com.torvitor.gardaza.component.discovery.business;

public class ArticleDetail {

    /**
     * updatedate is a String, while createdate and deletedate are longs, so moving between them
     * needs explicit parsing or formatting.
     */
    private String updatedate;

    private int delete_flg;
    /**
     * Typed as Object, so callers must check the runtime type before using it. The getter does no
     * conversion.
     */
    private Object article_content;
    private long deletedate;
    /**
     * collect_id exists only here, not in ArticleBean.
     */
    private int collect_id;
    private int id;
    private int module;
    private int column_id;
    private String title;
    private String source;
    private String article_abstract;
    private int order_weight;
    private int read_count_show;
    private int read_count;
    private String link_src;
    private String image_src;
    private int show_home;
    private int show_style;
    private long createdate;
    private int createuserid;
    /**
     * An int here but a String in ArticleBean, so copying between the two classes needs a
     * conversion.
     */
    private int updateuserid;
    private int collect_count;
    private int publish_status;
    /**
     * publish_date and keyword are public with no getters or setters, so callers read and write
     * them directly. ArticleBean has accessors for publish_date.
     */
    public long publish_date;
    public int keyword;

    /**
     * Returns whatever object was last stored, or null if nothing was set.
     */
    public Object getArticle_content() {
        return article_content;
    }

    public void setArticle_content(Object article_content) {
        this.article_content = article_content;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(int collect_id) {
        this.collect_id = collect_id;
    }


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

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public int getUpdateuserid() {
        return updateuserid;
    }

    public void setUpdateuserid(int updateuserid) {
        this.updateuserid = updateuserid;
    }

    /**
     * delete_flg and deletedate are stored independently. Nothing here ties one to the other, so
     * for example the flag can be set while deletedate stays 0.
     */
    public int getDelete_flg() {
        return delete_flg;
    }

    public void setDelete_flg(int delete_flg) {
        this.delete_flg = delete_flg;
    }

    public long getDeletedate() {
        return deletedate;
    }

    public void setDeletedate(long deletedate) {
        this.deletedate = deletedate;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }


    public int getPublish_status() {
        return publish_status;
    }

    public void setPublish_status(int publish_status) {
        this.publish_status = publish_status;
    }

}
