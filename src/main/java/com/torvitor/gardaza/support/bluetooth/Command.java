/*
 * Describes one Bluetooth request/response exchange. It holds the serialized command bytes and a
 * preallocated response buffer whose length sets how many bytes are expected. It also holds a read
 * timeout derived from that length, and the outcome. Factories build it from a PStruct command
 * plus a fixed response length, a response PStruct, or a length calculater. Setters let the
 * executing side record the response, the timing and any ProtocolException. deserialize() then
 * passes the bytes to the response PStruct. Success means only that no ProtocolException was
 * recorded.
 */
package com.torvitor.gardaza.support.bluetooth;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.parse.IResponceLengthCalculater;
import com.torvitor.gardaza.support.command.parse.struct.PStruct;

import java.util.List;

/**
 * 命令实体类
 *
 */
public class Command {
    /**
     * 操作描述
     */
    String description;
    /**
     * 命令数据
     */
    byte[] commandData;
    /**
     * 实际命令长度
     */
    int commandLength;
    /**
     * 响应数据
     */
    byte[] responseData;
    /**
     * 响应长度
     */
    int responseLength;
    /**
     * 读取时间，毫秒，按响应长度计算，最少1800
     */
    int readTime;

    /**
     * 响应内容列表
     */
    List<byte[]> commandResult;

    IResponceLengthCalculater responceLengthCalculater;
    ProtocolException protocolException;

    PStruct responseStruct;

    /**
     * 操作开始时间
     */
    long startTime;
    /**
     * 操作结束时间
     */
    long endTime;


    private Command() {

    }

    /**
     * 不指定命令和应答长度，协议拆包时可能需要
     *
     * @return
     */
    public static Command buildEmptyCommand() {
        // Goes through the no-argument constructor, so every field keeps its default, including
        // null commandData and a readTime of 0.
        return new Command();
    }

    public static Command newCommand(PStruct commandStruct, int responseLength) {
        byte[] commandByte = commandStruct.serialize();
        // The response buffer is allocated at the expected size. For example, 20 bytes give a
        // readTime of 20*8*2 = 320 ms, which is raised to the 1800 ms floor.
        return new Command(commandByte, new byte[responseLength]);
    }

    public static Command newCommand(PStruct commandStruct, PStruct responseStruct) {
        // Sizes the buffer from responseStruct.length() and keeps the struct, so that
        // deserialize() can later hand it the response bytes.
        Command command = newCommand(commandStruct, responseStruct.length());
        command.responseStruct = responseStruct;
        return command;
    }

    public static Command newCommand(PStruct commandStruct, IResponceLengthCalculater calculater) {
        byte[] commandByte = commandStruct.serialize();
        // Allocates only the calculater's preload length. This factory does not store the
        // calculater on the command.
        return new Command(commandByte, new byte[calculater.preloadLength()]);
    }


    /**
     * 操作指令
     *
     * @param commandData 命令数组
     * @param responseData  响应内容
     */

    public Command(byte[] commandData, byte[] responseData) {
        // Both lengths come from the arrays themselves, so a null array throws here.
        this(commandData, commandData.length, responseData, responseData.length);
    }

    private Command(byte[] commandData, int commandLength, byte[] responseData, int responseLength) {
        this.commandData = commandData;
        this.commandLength = commandLength;
        this.responseData = responseData;
        this.responseLength = responseLength;
        // readTime allows 16 ms per expected response byte, with an 1800 ms floor. 100 bytes give
        // 1600 ms, raised to 1800; 200 bytes give 3200 ms. It is computed only here, so
        // setResponseLength and setResponseData leave it unchanged.
        readTime = this.responseLength * 8 * 2;
        if (readTime < 1800) {
            readTime = 1800;
        }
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

    public List<byte[]> getCommandResult() {
        return commandResult;
    }

    public void setCommandResult(List<byte[]> commandResult) {
        this.commandResult = commandResult;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription(int resId) {
        // Resolves the string resource through the application context at the time of the call.
        this.description = SystemTools.getApplication().getString(resId);
    }

    public ProtocolEvent getProtocolEvent() {
        if(protocolException==null){
            return null;
        }
        return protocolException.getProtocolEvent();
    }

    public void deserialize() {
        // For commands built without a responseStruct this does nothing. Otherwise the struct
        // receives whatever array responseData holds right now.
        if(responseStruct!=null){
            responseStruct.setSource(responseData);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean doneSucess() {
        // A command that was never run also counts as successful, since protocolException starts
        // as null.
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
        // Only commandData is shown, as hex; the response bytes, description and timing are left
        // out.
        return "操作指令信息{" +
                "protocolException=" + protocolException +
                ", readTime=" + readTime +
                ", commandData=" + MyAPIs.toHexString(commandData) +
                ", commandLength=" + commandLength +
                ", responseLength=" + responseLength +
                '}';
    }
}
