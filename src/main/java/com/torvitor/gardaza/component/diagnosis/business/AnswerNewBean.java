/*
 * Holds one answered question, with its type code, name, statement, prompt, answer text and score,
 * as plain public fields.
 */
package com.torvitor.gardaza.component.diagnosis.business;

public class AnswerNewBean {

    /**
     * 题目的类型代码
     */
    public int sid;

    /**
     * 题目的名称
     */
    public String n;

    /**
     * 题目的叙述
     */
    public String q;

    /**
     * 题的提问
     */
    public String nt;

    /**
     * 针对提问的回答
     */
    public String a;

    /**
     * 这题的分數
     */
    public int s;
}
