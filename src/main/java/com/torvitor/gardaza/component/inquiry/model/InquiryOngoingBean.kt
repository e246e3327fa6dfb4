/*
 * Holds a single flag, false by default, that reports whether an inquiry is ongoing.
 */
package com.torvitor.gardaza.component.inquiry.model

data class InquiryOngoingBean(val ongoing_inquiry:Boolean = false)
