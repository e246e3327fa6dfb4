/*
 * Serializable holder for a comment's two integer scores, note text and long date.
 */
package com.torvitor.gardaza.component.videoInquiry.business;

import java.io.Serializable;

public class CommentBean implements Serializable {
    public int comment_score1;
    public int comment_score2;
    public String comment_note;
    public long comment_date;
}
