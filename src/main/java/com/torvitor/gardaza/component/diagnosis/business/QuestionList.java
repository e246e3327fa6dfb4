/*
 * Holds one questionnaire record deserialized by Gson. Each @SerializedName fixes the JSON key, so
 * renaming a field does not change which key fills it. score is kept as text, and finish is an int
 * telling whether the questionnaire was completed.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class QuestionList implements Serializable {

    @SerializedName("id")
    public int id;

    /**
     * Arrives as a string, unlike the float score of AnswerListBean.
     */
    @SerializedName("score")
    public String score;

    @SerializedName("score_detail")
    public String score_detail;

    @SerializedName("createdate")
    public Date createdate;

    /**
     * 是否填写完整
     */
    @SerializedName("finish")
    public int finish;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setScore_detail(String score_detail) {
        this.score_detail = score_detail;
    }

    public String getScore_detail() {
        return score_detail;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getFinish() {
        return finish;
    }

}
