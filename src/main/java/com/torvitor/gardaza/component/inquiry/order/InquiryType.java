/*
 * Limits annotated int values to three inquiry type codes, 501 to 503.
 */
package com.torvitor.gardaza.component.inquiry.order;

import androidx.annotation.IntDef;

@IntDef({InquiryType.GRAPHIC, InquiryType.VIDEO, InquiryType.REMOTE})
public @interface InquiryType {
    int GRAPHIC = 501;
    int VIDEO = 502;
    int REMOTE = 503;
}
