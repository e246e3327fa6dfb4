package com.torvitor.gardaza.support.im.extension.Advice

import com.torvitor.gardaza.support.im.extension.AttachmentBean
import com.torvitor.gardaza.support.im.extension.DefaultAttachment

/**
 *  Describe：建议 消息类型
 */
class AdviceAttachment(bean: AttachmentBean<*>) : DefaultAttachment(bean) {

}
