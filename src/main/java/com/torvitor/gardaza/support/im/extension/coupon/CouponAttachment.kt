/*
 * Marks an attachment bean as a coupon message, distinct from other DefaultAttachment types.
 */
package com.torvitor.gardaza.support.im.extension.coupon

import com.torvitor.gardaza.support.im.extension.AttachmentBean
import com.torvitor.gardaza.support.im.extension.DefaultAttachment

class CouponAttachment(bean: AttachmentBean<*>) :
    DefaultAttachment(bean)
