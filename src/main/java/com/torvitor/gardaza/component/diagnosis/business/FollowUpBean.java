/*
 * Holds one follow-up questionnaire record for a patient, with its scale id and name, answer
 * detail, total score, creation time, creator, id and note, as public fields.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;
import java.util.Date;

public class FollowUpBean implements Serializable {
    /**
     * 患者编号
     */
    public String patient_id;
    /**
     * 量表id
     */
    public int question_module;
    /**
     * 量表名称
     */
    public String question_label;
    /**
     * 多个问题答案项目
     */
    public String score_detail;
    /**
     *量表总分
     */
    public int score;
    /**
     *创建时间
     */
    public Date createdate;
    /**
     * 建立者id
     */
    public String createuserid;
    /**
     * 题目id
     */
    public int id;
    /**
     * 问卷备注
     */
    public String note;
}
