/*
 * Marks an attachment bean as a video call record for the call view holder.
 */
package com.torvitor.gardaza.support.im.extension.agora

import com.torvitor.gardaza.support.im.extension.AttachmentBean
import com.torvitor.gardaza.support.im.extension.DefaultAttachment

class AgoraVideoCallAttachment(bean: AttachmentBean<*>) :
    DefaultAttachment(bean)
