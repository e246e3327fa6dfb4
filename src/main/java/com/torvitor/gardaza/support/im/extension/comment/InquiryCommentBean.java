/*
 * Serializable payload whose inquiry_id InquiryCommentViewHolder passes to InquiryMarkActivity.
 */
package com.torvitor.gardaza.support.im.extension.comment;

import java.io.Serializable;

public class InquiryCommentBean implements Serializable {
    public int inquiry_id;
}
