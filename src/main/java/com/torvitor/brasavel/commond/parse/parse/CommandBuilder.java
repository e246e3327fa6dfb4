/*
 * Assembles an outgoing byte command from a sequence of parameters. Each addParamInfo call records
 * the parameter's start at the running paramIndex and then advances paramIndex by the parameter's
 * length. build then writes every recorded parameter into a send array and wraps it, together with
 * a receive buffer, in a Command. All parameters must be added before build is called, because the
 * send array's size comes from paramIndex.
 */
package com.torvitor.brasavel.commond.parse.parse;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.parse.parse.impl.CommonParamInfo;
import com.torvitor.brasavel.listener.IResponceLengthCalculater;

import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
    List<IParamInfo> list;
    int offset;

    int paramIndex;
    int readTime;

    public CommandBuilder() {
        list = new ArrayList<>();
    }


    private byte[] build() {
        // The array is two bytes longer than the parameters, and those last two bytes are left
        // zero here; for example, three one-byte parameters give paramIndex 3 and a 5-byte array.
        byte send[] = new byte[paramIndex + 2];
        for (IParamInfo paramInfo : list) {
            paramInfo.setValue(send, offset);
        }
        return send;
    }

    public Command build(int size) {
        byte[] recive = new byte[size];
        Command command = new Command(build(), recive);
        // Without an explicit read time, the value is size times 16 with a floor of 1800: size 100
        // gives 1600, which is raised to 1800, while size 200 gives 3200. The result is stored in
        // the field, so later builds reuse it.
        if (readTime <= 0) {
            int i = size * 16;
            readTime = i;
            readTime = i <= 1800 ? 1800 : i;
        }
        command.setReadTime(readTime);
        return command;
    }


    public Command build(IResponceLengthCalculater responceLengthCalculater) {
        // The receive buffer is sized from the calculator's preload length, and the calculator is
        // attached to the command afterwards.
        Command command = build(responceLengthCalculater.preloadLength());
        command.setResponceLengthCalculater(responceLengthCalculater);
        return command;
    }


    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int addParamInfo(IParamInfo paramInfo) {
        paramInfo.setStart(paramIndex);
        list.add(paramInfo);
        paramIndex += paramInfo.getLength();
        return paramIndex;
    }

    public int addParamInfo(int paramValue) {
        return addParamInfo(paramValue, 1);
    }

    /**
     * Each byte becomes its own one-byte parameter; the method returns the new paramIndex, or 0
     * for an empty array.
     */
    public int addParamInfo(byte[] paramValue) {
        int index = 0;
        for (int i = 0; i < paramValue.length; i++) {
            index = addParamInfo(paramValue[i], 1);
        }
        return index;
    }

    public int addParamInfo(int paramValue, int length) {
        CommonParamInfo paramInfo = new CommonParamInfo(paramValue, length);
        paramInfo.setStart(paramIndex);
        list.add(paramInfo);
        paramIndex += paramInfo.getLength();
        return paramIndex;
    }

}
