/*
 * Holds the parsed state of a G103 device and builds its parameter-recovery command. loadData
 * walks tele_data once with a moving offset: first a Telemeter, then a ProgramGroupInfo for each
 * of 16 slots whose groupSet.isBitValue0(i) is false, then a SupplementTelemeter. Each struct's
 * length advances the offset, so this order must match the data. getModel reads the telemeter, so
 * it reflects the last loadData call.
 */
package com.torvitor.gardaza.support.command.device.g103;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g103.struct.ProgramGroupInfo;
import com.torvitor.gardaza.support.command.device.g103.struct.SupplementTelemeter;
import com.torvitor.gardaza.support.command.device.g103.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G103Pulser extends BasePulser {
	
	public Telemeter telemeter = new Telemeter();
	public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();
	public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);

	/**
	 * Filling the list with 16 nulls lets loadData use set(i, ...), which keeps slot i tied to
	 * group i.
	 */
	public G103Pulser() {
		for (int i = 0; i < 16; i++) {
			programGroupInfos.add(null);
		}
	}
	
	@Override
	public int getModel() {
		return telemeter.model.intValue();
	}
	
	@Override
	public void loadData(byte[] tele_data, byte[] tele2_data) {
		
		int offset = 0;
		int size;
		byte[] buffer;
		{
			// parse telemeter
			size = telemeter.length();
			// Arrays.copyOfRange pads with zeros when tele_data is too short, and throws when
			// offset is past its end.
			buffer = Arrays.copyOfRange(tele_data, offset, offset + size);
			telemeter.setSource(buffer);
			offset += telemeter.length();
		}
		{
			for (int i = 0; i < 16; i++) {
				// Slots that are skipped are reset to null and consume no bytes, so later groups
				// shift forward in the data.
				if (telemeter.groupSet.isBitValue0(i)) {
					programGroupInfos.set(i, null);
				}
				else {
					ProgramGroupInfo item = new ProgramGroupInfo();
					buffer = Arrays.copyOfRange(tele_data, offset, offset + item.length());
					item.setSource(buffer);
					programGroupInfos.set(i, item);
					offset += item.length();
				}
			}
		}
		{
			buffer = Arrays.copyOfRange(tele_data, offset, offset + supplementTelemeter.length());
			supplementTelemeter.setSource(buffer);
		}
	}
	
	@Override
	public Command runParamRecovery() {
		CommandBuilder builder = new CommandBuilder();
		//參數恢復
		builder.addParamInfo(G103ConstData.CMD_PARAMRECOVER);
		builder.addParamInfo(G103ConstData.PW_LIMIT);
		builder.addParamInfo(G103ConstData.FREQ_LIMIT);
		builder.addParamInfo(0);
		builder.addParamInfo(0);
		Command command = builder.build(13);
		commandService.execute(command);
		return command;
	}
	
	@Override
	public int getAckLength() {
		return 0x1A;
	}

}
