/*
 * Holds the G102 telemetry decoded from the device and writes it back as program commands.
 * loadData passes the received bytes to the Telemeter, and runParamRecovery then sends base
 * program 0, base program 1 and the special program in that order. Each command is built with
 * CommandBuilder, executed through commandService and returned, and recovery stops at the first
 * one whose doneError reports failure.
 */
package com.torvitor.brasavel.commond.device.g102;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g102.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.utils.MyAPIs;

/**
 * g102指令解析
 */
public class G102Pulser extends BasePulser {
    /**
     * Shared state: getModel, both command builders and, through ProtocolFactory,
     * G102ParamParser.isVoltageMode all read it, so its current values are what recovery sends.
     */
    public Telemeter telemeter = new Telemeter();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] source, byte[] bytes2) {
        telemeter.setSource(source);
    }


    @Override
    public Command runParamRecovery() {
        Command cmd;
        if ((cmd = baseProgram(0)).doneError())
            return cmd;
        if ((cmd = baseProgram(1)).doneError())
            return cmd;
        return specProgram();
    }


    private Command baseProgram(int index) {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G102ConstData.CMD_BASEPRO);
        //当G102工作在恒压模式时，头字节的bit7为0; 恒流模式则bit7为1.
        //bit0, bit1中的值为1或2:因为程序A,B
        int head = G102ParamParser.isVoltageMode() ? MyAPIs.setBit0(0, 7) : MyAPIs.setBit1(0, 7);
        builder.addParamInfo(head + index + 1);

        builder.addParamInfo((telemeter.amplitude[index].intValue()));
        builder.addParamInfo((telemeter.frequency.intValue()));
        builder.addParamInfo((telemeter.pulseWidth[index].intValue()));
        // Index 0 takes bit 7 of the shared time byte and index 1 takes bit 6.
        builder.addParamInfo((telemeter.shellAndSoftstartTime.bitValue(7 - index)));
        builder.addParamInfo((telemeter.electorPolarity[index].intValue()));
        /****扩展字节****/
        builder.addParamInfo(telemeter.amplitudeTopBottom[index].intValue(), 2);
        builder.addParamInfo((telemeter.frequencyTop.intValue()));
        builder.addParamInfo((telemeter.frequencyBottom.intValue()));
        builder.addParamInfo(telemeter.pulseWidthTopBottom[index].intValue(), 2);
        // build(3) and execute both run before the return, so the caller can check doneError on
        // the result.
        Command cmd = builder.build(3);
        commandService.execute(cmd);
        return cmd;
    }

    private Command specProgram() {
        CommandBuilder cmd = new CommandBuilder();
        cmd.addParamInfo(G102ConstData.CMD_SPECPRO);
        // The flag word, including the mode bit 14, goes back unchanged, and the limits of both
        // programs are repeated after the clock.
        cmd.addParamInfo(telemeter.flag.intValue(), 2);
        cmd.addParamInfo((telemeter.loopOpenTime.intValue()));
        cmd.addParamInfo((telemeter.loopIntervalTime.intValue()));
        cmd.addParamInfo((telemeter.autoStartTime.intValue()));
        cmd.addParamInfo((telemeter.autoStopTime.intValue()));
        cmd.addParamInfo((telemeter.shellAndSoftstartTime.intValue()));
        /******扩展*******/
        cmd.addParamInfo(telemeter.clock.intValue(), 2);
        cmd.addParamInfo(telemeter.amplitudeTopBottom[0].intValue(), 2);
        cmd.addParamInfo(telemeter.amplitudeTopBottom[1].intValue(), 2);
        cmd.addParamInfo(telemeter.pulseWidthTopBottom[0].intValue(), 2);
        cmd.addParamInfo(telemeter.pulseWidthTopBottom[1].intValue(), 2);
        cmd.addParamInfo((telemeter.frequencyTop.intValue()));
        cmd.addParamInfo((telemeter.frequencyBottom.intValue()));
        Command command = cmd.build(3);
        commandService.execute(command);
        return command;
    }

    @Override
    public int getAckLength() {
        return G102ConstData.ACK_LENGTH;
    }
}
