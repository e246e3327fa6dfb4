/*
 * Subclasses AppServerConnectStateImp so that each app-server communication state change it
 * receives is written to the log as a tagged string.
 */
package com.torvitor.gardaza.component.g106RS

import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.gardaza.utils.LogUtils

class AppServerStateLogger : AppServerConnectStateImp() {
    override fun appServerCommunicationStateChange(states: AppServerCommunicationState) {
        LogUtils.log("RemoteWaitingRoomNewActivity=================：$states")
    }
}
