package com.torvitor.base_communication.data;

public enum AppServerCommunicationState {
    connected, connecting, disconnected
}
