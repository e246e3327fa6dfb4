/*
 * Drives a G101A pulser. It holds two parsed telemetry frames and, on recovery, resends the stored
 * parameters as two commands. loadData fills telemeter from the live frame and fills
 * telemeterCache from a second frame, or from the same frame when none is given. runParamRecovery
 * sends the base program and then the special program. Almost every value is read from telemeter;
 * the one exception is the mode byte, which comes from a cache through
 * G101AParamParser.isVoltageMode.
 */
package com.torvitor.brasavel.commond.device.g101a;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g101a.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

public class G101APulser  extends BasePulser {

    public Telemeter telemeter = new Telemeter(); //脉冲仪遥测数据
    public Telemeter telemeterCache = new Telemeter(); //治疗参数缓存

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }


    @Override
    public void loadData(byte[] inSource, byte[] otherSource) {
        telemeter.setSource(inSource);

        // With no second frame, the cache mirrors the live frame, so isVoltageMode then reflects
        // the live flag.
        if (null == otherSource)
            otherSource = inSource;
        telemeterCache.setSource(otherSource);
    }


    @Override
    public Command runParamRecovery() {
        Command  cmd = baseProgram();
        // A failed base frame ends recovery, and its Command is returned so the caller can see the
        // failure; the special frame is not sent.
        if (cmd.doneError())
            return cmd;
        return  specProgram();
    }


    private Command baseProgram(){
        CommandBuilder builder = new CommandBuilder();

        builder.addParamInfo(G101AConstData.CMD_BASEPRO);
        // The mode byte is 0 when bit 14 of the cached flag is clear and 128 otherwise.
        builder.addParamInfo(G101AParamParser.isVoltageMode() ? 0 : 128);
        builder.addParamInfo(telemeter.amplitude.intValue());
        builder.addParamInfo(telemeter.frequency.intValue());
        builder.addParamInfo(telemeter.pulseWidth.intValue());
        // Only the part picked by bitValue(6) is sent here; specProgram sends the low four bits of
        // the same byte.
        builder.addParamInfo(telemeter.shellAndSoftstartTime.bitValue(6)); //热疗时间

        builder.addParamInfo(telemeter.electorPolarity.intValue()); //电极片极性
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());

        // The returned Command carries the outcome that runParamRecovery checks with doneError.
        Command  cmd = builder.build(3);
        commandService.execute(cmd);
        return  cmd;
    }


    private Command  specProgram(){
        CommandBuilder builder = new CommandBuilder();

        builder.addParamInfo(G101AConstData.CMD_SPECPRO);
        // The flag is sent as two bytes, matching its two-byte width in Telemeter; clock below is
        // sent the same way.
        builder.addParamInfo(telemeter.flag.intValue(), 2);
        builder.addParamInfo(telemeter.loopOpenTime.intValue());  //循环开启时间
        builder.addParamInfo(telemeter.loopIntervalTime.intValue());  //循环间隔时间
        builder.addParamInfo(telemeter.autoStartTime.intValue()); //自动开启时间
        builder.addParamInfo(telemeter.autoStopTime.intValue()); //自动关闭时间
        // Keeping the low four bits means a stored 0x4A sends 0x0A, which is 10.
        builder.addParamInfo(telemeter.shellAndSoftstartTime.intValue() & 0x0f); //软启动时间

        builder.addParamInfo(telemeter.clock.intValue(), 2);
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());


        Command  cmd = builder.build(3);
        commandService.execute(cmd);
        return  cmd;
    }

    @Override
    public int getAckLength() {
        return G101AConstData.ACK_LENGTH;
    }
}
