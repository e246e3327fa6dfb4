/*
 * Unchecked exception that carries the ProtocolEvent of a failed exchange; Command and
 * CommandResult treat a set exception as failure.
 */
package com.torvitor.brasavel.bluetooth;

import com.torvitor.base_log.log.LogUtils;

public class ProtocolException extends RuntimeException {
    ProtocolEvent protocolEvent;

    public ProtocolException(ProtocolEvent protocolEvent) {
        // The event is logged at construction even if the exception is never thrown, and a null
        // event fails here with NullPointerException.
        LogUtils.log("【通信错误】" + protocolEvent.name());
        this.protocolEvent = protocolEvent;
    }

    public ProtocolEvent getProtocolEvent() {
        return protocolEvent;
    }

    @Override
    public String toString() {
        return "ProtocolException{" +
                protocolEvent.name() +
                '}';
    }
}
