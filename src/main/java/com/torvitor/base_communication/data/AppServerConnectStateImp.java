package com.torvitor.base_communication.data;

/**
 * Told of every change of the broker connection.
 */
public abstract class AppServerConnectStateImp {
    public abstract void appServerCommunicationStateChange(AppServerCommunicationState state);
}
