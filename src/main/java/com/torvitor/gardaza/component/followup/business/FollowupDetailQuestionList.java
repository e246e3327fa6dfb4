/*
 * Adds a score and a score detail string to the subtask record.
 */
package com.torvitor.gardaza.component.followup.business;

public class FollowupDetailQuestionList extends FolloupSubRecord {
    public int score;
    public String score_detail;
}
