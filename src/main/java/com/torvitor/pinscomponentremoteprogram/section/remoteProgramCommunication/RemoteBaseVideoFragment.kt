/*
 * Abstract base for remote video fragments, leaving channel join and leave, encoder settings,
 * camera switching, finishing and setting orderSn and doctorId to subclasses.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication

import com.torvitor.pinscomponentremoteprogram.base.BaseNewFragment
import io.agora.rtc2.video.VideoEncoderConfiguration

abstract class RemoteBaseVideoFragment: BaseNewFragment() {
    abstract fun finishVideo()
    abstract fun joinChannel(channelName: Int)
    abstract fun leaveChannel()
    abstract fun setParam(param: VideoEncoderConfiguration)
    abstract fun switchCamera()
    abstract fun setRemoteData(orderSn: String, doctorId: Int)
}
