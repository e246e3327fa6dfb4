/*
 * Collects the outcome of running a set of commands. It keeps each response in order, a combined
 * byte array built by appending chunks, and a single ProtocolException that marks the whole set as
 * failed. Success means only that no exception is held.
 */
package com.torvitor.gardaza.support.bluetooth;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 命令集执行结果
 *
 */
public class CommandResult {
    ProtocolException protocolException;
    List<byte[]> commandResult = new ArrayList<>();
    byte[] resultZip;

    public ProtocolException getProtocolException() {
        return protocolException;
    }

    public void setProtocolException(ProtocolException protocolException) {
        this.protocolException = protocolException;
    }

    public List<byte[]> getCommandResult() {
        return commandResult;
    }

    public void setCommandResultList(List<byte[]> commandResultList) {
        // Appends every element to the current list; results added earlier are kept.
        this.commandResult.addAll(commandResultList);
    }

    public void addCommandResult(byte[] commandResult) {
        this.commandResult.add(commandResult);
    }

    public byte[] getResultZip() {
        return resultZip;
    }

    public void addResultZip(byte[] resultZip) {
        // ArrayUtils.addAll copies both arrays into a new one and treats a null side as empty, so
        // the first call just copies the chunk. Chunks of 3 and then 5 bytes give an 8-byte array.
        this.resultZip = ArrayUtils.addAll(this.resultZip, resultZip);
    }

    public ProtocolEvent getProtocolEvent() {
        if (protocolException == null) {
            return null;
        }
        return protocolException.getProtocolEvent();
    }

    public boolean doneSucess() {
        return protocolException == null;
    }
    public boolean doneError() {
        return protocolException != null;
    }
}
