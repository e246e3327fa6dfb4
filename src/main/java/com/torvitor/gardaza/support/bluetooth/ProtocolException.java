/*
 * Unchecked exception that carries the ProtocolEvent behind a communication failure; the
 * constructor logs the event name, so every instance is logged even if never thrown.
 */
package com.torvitor.gardaza.support.bluetooth;

import com.torvitor.gardaza.utils.LogUtils;

public class ProtocolException extends RuntimeException {


    ProtocolEvent protocolEvent;

   public  ProtocolException(ProtocolEvent event){
        LogUtils.log("【通信错误】"+ event.name());
        this.protocolEvent=event;
    }

    public ProtocolEvent getProtocolEvent(){
        return this.protocolEvent;
    }

    @Override
    public String toString() {
        return "ProtocolException{" + protocolEvent.name() +"}";
    }
}
