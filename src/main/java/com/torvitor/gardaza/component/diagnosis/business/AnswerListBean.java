/*
 * Holds one answer record from the server's answer list, as shown by the questionnaire record
 * list. module decides which fields the list uses. Above 211, the list shows scale_name and the
 * stored degree, and shows the score only when total_score is positive. Lower modules do not use
 * these fields.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;
import java.util.Date;

public class AnswerListBean implements Serializable {

    private int id;
    private int module;
    private float score;
    private String score_detail;
    private Date createdate;
    private int degree;
    private String scale_name;

    public String getScale_name() {
        return scale_name;
    }

    public void setScale_name(String scale_name) {
        this.scale_name = scale_name;
    }

    /**
     * Only checked for being positive, and only for modules above 211.
     */
    private int total_score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public String getScore_detail() {
        return score_detail;
    }

    public void setScore_detail(String score_detail) {
        this.score_detail = score_detail;
    }

    /**
     * Exposed as create_date although the field is createdate. The list both displays it and sends
     * it as the paging cursor for the next page.
     */
    public Date getCreate_date() {
        return createdate;
    }

    public void setCreate_date(Date createdate) {
        this.createdate = createdate;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }
}
