/*
 * Drives a G101 pulser: loadData parses a telemetry frame into the shared Telemeter, and
 * runParamRecovery builds two parameter frames from those parsed values and sends them through the
 * inherited CommandService. The base parameters go first; the special parameters are sent only if
 * the base command reports no error. loadData must run before recovery, and setCommandService
 * before any frame is sent.
 */
package com.torvitor.brasavel.commond.device.g101;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g101.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

public class G101Pulser extends BasePulser {

    public Telemeter telemeter = new Telemeter();

    @Override
    public int getModel() {
        // Reads the model from the last parsed telemetry, not from the CommandService as the base
        // class does.
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] data, byte[] ack) {
        // The ack array is not used; only the telemetry bytes are parsed.
        telemeter.setSource(data);
    }

    /********
     * 发送命令,让设备参数恢复到APP当前的配置
     ********/
    @Override
    public Command runParamRecovery() {
        Command base = baseProgram();
        if (base.doneError()) {
            return base;
        }

        return specProgram();
    }

    // 恢复基础参数
    private Command baseProgram() {
        // Parameters are added in a fixed order led by CMD_BASEPRO, ending with the six top/bottom
        // limits taken from the telemetry.
        CommandBuilder builder = new CommandBuilder();
        //基本参数设置
        builder.addParamInfo(G101ConstData.CMD_BASEPRO);
        //幅度
        builder.addParamInfo(telemeter.amplitude.intValue());
        //频率
        builder.addParamInfo(telemeter.frequency.intValue());
        //脉宽
        builder.addParamInfo(telemeter.pulseWidth.intValue());

        builder.addParamInfo(telemeter.shellAndSoftstartTime.bitValue(6));
        //电极极性
        builder.addParamInfo(telemeter.electorPolarity.intValue());
        //数据上下限
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());

        Command command = builder.build(3);
        return commandService.execute(command);
    }


    //恢复特殊参数
    private Command specProgram() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G101ConstData.CMD_SPECPRO);
        // flag and clock pass 2 as the extra argument, matching their Int(2) width in Telemeter;
        // the soft-start value sent is the low four bits of shellAndSoftstartTime, so 0x4A sends
        // 0x0A.
        builder.addParamInfo(telemeter.flag.intValue(), 2);
        //闭环开启时间
        builder.addParamInfo(telemeter.loopOpenTime.intValue());
        //闭环间隔时间
        builder.addParamInfo(telemeter.loopIntervalTime.intValue());
        //自动启动时间
        builder.addParamInfo(telemeter.autoStartTime.intValue());
        //自动停止时间
        builder.addParamInfo(telemeter.autoStopTime.intValue());
        //软启动时间
        builder.addParamInfo(telemeter.shellAndSoftstartTime.intValue() & 0x0f);
        //时钟
        builder.addParamInfo(telemeter.clock.intValue(), 2);
        //数据1
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        //数据2
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        //数据3
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        //数据4
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        //数据5
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        //数据6
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());

        Command command = builder.build(3);
        // The value from execute is not used; the command built here is what this method, and so
        // runParamRecovery, returns.
        commandService.execute(command);

        return command;
    }

    @Override
    public int getAckLength() {
        return G101ConstData.ACK_LENGTH;
    }



}
