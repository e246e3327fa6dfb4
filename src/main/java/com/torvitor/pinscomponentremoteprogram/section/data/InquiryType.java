package com.torvitor.pinscomponentremoteprogram.section.data;

/**
 * Annotation type that declares only the int constants 501, 502 and 503.
 */
public @interface InquiryType {
    int GRAPHIC = 501;
    int VIDEO = 502;
    int REMOTE = 503;
}
