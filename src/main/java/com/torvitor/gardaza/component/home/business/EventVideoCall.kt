/*
 * Bundles a doctor id with video call content in one immutable object.
 */
package com.torvitor.gardaza.component.home.business

import com.torvitor.gardaza.support.im.extension.VideoCallContent

class EventVideoCall(
        val doctorId : String,
        val videoCallContent: VideoCallContent
)
