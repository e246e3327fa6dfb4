/*
 * Holds one request/response exchange: the serialized command bytes, a response buffer whose
 * length sets the read timeout, start and end times, and the exception that ended it. The static
 * newCommand factories serialize a PStruct and size the buffer from a fixed length, from a
 * response struct's length, or from a calculator's preload value. Only the response-struct form
 * keeps the struct, so only that form lets deserialize() later bind the filled buffer to it. A
 * command counts as successful whenever no ProtocolException has been set on it.
 */
package com.torvitor.brasavel.bluetooth;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.listener.IResponceLengthCalculater;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.base_common.utils.SystemTools;

import java.util.List;

/**
 * 操作指令相关信息
 */
public class Command {
    byte[] commandData;//命令数据
    int commandLength;//命令长度
    byte[] responseData;//指令返回值
    int responseLength;//指令返回长度
    /**
     * The constructor sets this read timeout, and setReadTime can override it.
     */
    int readTime;//读的超时时间
    IResponceLengthCalculater responceLengthCalculater;

    /**
     * 状态消息相关
     */
    ProtocolException protocolException;

    private Command() {
    }

    /**
     * Gives null buffers and zero lengths and read time, for callers that fill in the fields
     * through setters.
     */
    public static Command buildEmptyCommand() {
        return new Command();
    }

    public static Command newCommand(PStruct commandStruct, int responseLength) {
        byte[] command = commandStruct.serialize();
        byte[] response = new byte[responseLength];
        return new Command(command, response);
    }

    public static Command newCommand(PStruct commandStruct, PStruct responseStruct) {
        // The buffer is sized from responseStruct.length(), and the struct is kept so
        // deserialize() can fill it.
        Command command = newCommand(commandStruct, responseStruct.length());
        command.responseStruct = responseStruct;
        return command;
    }

    public static Command newCommand(PStruct commandStruct, IResponceLengthCalculater responceLengthCalculater) {
        byte[] command = commandStruct.serialize();
        // The buffer is sized from preloadLength(), which is a starting length rather than a final
        // one.
        byte[] response = new byte[responceLengthCalculater.preloadLength()];
        return new Command(command, response);
    }

    public Command(byte[] commandData, byte[] responseData) {
        // Both lengths are taken from the arrays, so a null array throws NullPointerException
        // here.
        this(commandData, commandData.length, responseData, responseData.length);
    }

    private Command(byte[] commandData, int commandLength, byte[] responseData, int responseLength) {
        this.commandData = commandData;
        this.commandLength = commandLength;
        this.responseData = responseData;
        this.responseLength = responseLength;
        // The timeout is 16 per response byte with a floor of 1800: a responseLength of 50 gives
        // 800, which is raised to 1800, while 200 gives 3200.
        readTime = responseLength * 16;
        if (readTime < 1800) readTime = 1800;//最低阀值
    }

    public byte[] getCommandData() {
        return commandData;
    }

    public void setCommandData(byte[] commandData) {
        this.commandData = commandData;
    }

    public int getCommandLength() {
        return commandLength;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public int getResponseLength() {
        return responseLength;
    }

    public void setResponseLength(int responseLength) {
        // Changing the length here neither recomputes readTime nor resizes responseData.
        this.responseLength = responseLength;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public IResponceLengthCalculater getResponceLengthCalculater() {
        return responceLengthCalculater;
    }

    public void setResponceLengthCalculater(IResponceLengthCalculater responceLengthCalculater) {
        this.responceLengthCalculater = responceLengthCalculater;
    }

    /**
     * 结果信息
     */
    List<byte[]> commandResult;
    PStruct responseStruct;

    public List<byte[]> getCommandResult() {
        return commandResult;
    }

    public void setCommandResult(List<byte[]> commandResult) {
        this.commandResult = commandResult;
    }

    /**
     * 指令描述信息
     */
    String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription(int resId) {
        // The resource id is resolved to text through the application context at the time of the
        // call.
        this.description = SystemTools.getApplication().getString(resId);
    }

    public ProtocolEvent getProtocolEvent() {
        if (protocolException == null) return null;
        return protocolException.getProtocolEvent();
    }

    public void deserialize() {
        // Does nothing for commands built without a response struct; call it only after
        // responseData holds the reply.
        if (responseStruct != null) {
            responseStruct.setSource(responseData);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    long startTime;
    long endTime;

    public long getStartTime() {
        return startTime;
    }

    /**
     * Also true before the command has run, because success only means that no exception has been
     * set.
     */
    public boolean doneSucess() {
        return protocolException == null;
    }

    public boolean doneError() {
        return protocolException != null;
    }

    public ProtocolException getProtocolException() {
        return protocolException;
    }

    public void setProtocolException(ProtocolException protocolException) {
        this.protocolException = protocolException;
    }

    @Override
    public String toString() {
        // Command bytes are printed as hex; the response bytes and the description are left out.
        return "操作指令信息{" +
                "protocolException=" + protocolException +
                ", readTime=" + readTime +
                ", commandData=" + MyAPIs.toHexString(commandData) +
                ", commandLength=" + commandLength +
                ", responseLength=" + responseLength +
                '}';
    }
}
