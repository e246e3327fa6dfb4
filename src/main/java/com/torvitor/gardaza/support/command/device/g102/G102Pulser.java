/*
 * G102 pulser that keeps the last telemetry record in telemeter and rebuilds programming commands
 * from it. loadData hands the raw read bytes to telemeter and ignores ack, and getModel reads
 * telemeter's model field. runParamRecovery sends base programs for channel indices 0 and 1, then
 * the spec program, and stops at the first command whose doneError() is true, so it replays
 * whatever telemeter last held.
 */
package com.torvitor.gardaza.support.command.device.g102;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g102.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

public class G102Pulser extends BasePulser {

	public Telemeter telemeter = new Telemeter();

	@Override
	public int getModel() {
		return telemeter.model.intValue();
	}

	@Override
	public void loadData(byte[] cmdRead, byte[] ack) {
		telemeter.setSource(cmdRead);
	}

	@Override
	public Command runParamRecovery() {
		Command command = baseProgram(0);
		if (command.doneError()) {
			return command;
		}
		command = baseProgram(1);
		if (command.doneError()) {
			return command;
		}
		command = specProgram();
		return command;
	}

	private Command baseProgram(int i) {
		CommandBuilder builder = new CommandBuilder();
		builder.addParamInfo(G102ConstData.CMD_BASEPRO);
		boolean isVoltage = G102ParamParser.isVoltageMode();
		// Bit 7 follows isVoltageMode, which reads the telemeter of ProtocolFactory's pulser 3
		// rather than necessarily this one; channel number i+1 is then added on top.
		int channelFlag = isVoltage ? MyAPIs.setBit0(0, 7) : MyAPIs.setBit1(0, 7);
		builder.addParamInfo(channelFlag + i + 1);
		builder.addParamInfo(telemeter.amplitude[i].intValue());
		builder.addParamInfo(telemeter.frequency.intValue());
		builder.addParamInfo(telemeter.pulseWidth[i].intValue());
		// Channel 0 takes bit 7 and channel 1 takes bit 6 of the shared byte.
		builder.addParamInfo(telemeter.shellAndSoftstartTime.bitValue(7 - i));
		builder.addParamInfo(telemeter.electorPolarity[i].intValue());
		// Width 2 here and for the other limit fields matches their Int(2) declarations in
		// Telemeter.
		builder.addParamInfo(telemeter.amplitudeTopBottom[i].intValue(), 2);
		builder.addParamInfo(telemeter.frequencyTop.intValue());
		builder.addParamInfo(telemeter.frequencyBottom.intValue());
		builder.addParamInfo(telemeter.pulseWidthTopBottom[i].intValue(), 2);
		Command command = builder.build(3);
		commandService.execute(command);
		return command;
	}

	/**
	 * Sends the whole shellAndSoftstartTime byte, the flag and clock words, and both channels' top
	 * and bottom limits in one command, repeating limit values that baseProgram already sent per
	 * channel.
	 */
	private Command specProgram() {
		CommandBuilder builder = new CommandBuilder();
		builder.addParamInfo(G102ConstData.CMD_SPECPRO);
		builder.addParamInfo(telemeter.flag.intValue(), 2);
		builder.addParamInfo(telemeter.loopOpenTime.intValue());
		builder.addParamInfo(telemeter.loopIntervalTime.intValue());
		builder.addParamInfo(telemeter.autoStartTime.intValue());
		builder.addParamInfo(telemeter.autoStopTime.intValue());
		builder.addParamInfo(telemeter.shellAndSoftstartTime.intValue());
		builder.addParamInfo(telemeter.clock.intValue(), 2);
		builder.addParamInfo(telemeter.amplitudeTopBottom[0].intValue(), 2);
		builder.addParamInfo(telemeter.amplitudeTopBottom[1].intValue(), 2);
		builder.addParamInfo(telemeter.pulseWidthTopBottom[0].intValue(), 2);
		builder.addParamInfo(telemeter.pulseWidthTopBottom[1].intValue(), 2);
		builder.addParamInfo(telemeter.frequencyTop.intValue());
		builder.addParamInfo(telemeter.frequencyBottom.intValue());
		Command command = builder.build(3);
		commandService.execute(command);
		return command;
	}

	@Override
	public int getAckLength() {
		return G102ConstData.ACK_LENGTH;
	}

}
