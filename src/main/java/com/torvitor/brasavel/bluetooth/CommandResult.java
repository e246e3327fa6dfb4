/*
 * Collects the outcome of one operation: a list of response chunks, their concatenation, and the
 * ProtocolException that ended it, if any. No exception means success.
 */
package com.torvitor.brasavel.bluetooth;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 操作指令结果信息
 */
public class CommandResult {
    List<byte[]> commandResult = new ArrayList<>();
    byte[] resultZip;

    /**
     * 状态消息相关
     */
    ProtocolException protocolException;

    public ProtocolException getProtocolException() {
        return protocolException;
    }

    public void setProtocolException(ProtocolException protocolException) {
        this.protocolException = protocolException;
    }

    /**
     * 结果信息
     */
    public List<byte[]> getCommandResult() {
        return commandResult;
    }

    public void setCommandResultList(List<byte[]> resultList) {
        // Appends to the existing list instead of replacing it.
        commandResult.addAll(resultList);
    }

    public void addCommandResult(byte[] result) {
        commandResult.add(result);
    }

    public byte[] getResultZip() {
        return resultZip;
    }

    public void addResultZip(byte[] resultZip) {
        // ArrayUtils.addAll copies both arrays into a new one and treats null as empty. The first
        // call therefore starts the buffer, and later bytes are appended in call order.
        this.resultZip = ArrayUtils.addAll(this.resultZip, resultZip);
    }

    public ProtocolEvent getProtocolEvent() {
        if (protocolException == null) return null;
        return protocolException.getProtocolEvent();
    }

    public boolean doneSucess() {
        return protocolException == null;
    }

    public boolean doneError() {
        return protocolException != null;
    }
}
