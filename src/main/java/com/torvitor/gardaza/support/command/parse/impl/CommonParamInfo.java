/*
 * Writes an int into a byte array as a fixed number of low-byte-first bytes, starting at its start
 * index plus an offset given by the caller.
 */
package com.torvitor.gardaza.support.command.parse.impl;

import com.torvitor.gardaza.support.command.parse.IParamInfo;

public class  CommonParamInfo implements IParamInfo{
	int paramValue = 0;
	int length = 1; //字节长度, 低字节在前
	int start;
	
	public CommonParamInfo(int paramValue, int length) {
		this.paramValue = paramValue;
		this.length = length;
	}
	
	public CommonParamInfo(int paramValue, int length, int start) {
		this.start = start;
		this.length = length;
		this.paramValue = paramValue;
	}
	
	@Override
	public int setValue(byte[] byteArray, int offset) {
		for (int i = 0; i < length; i++) {
			// For example, value 0x1234 with length 2 writes 0x34 then 0x12, and with length 1
			// only the low byte 0x34 is kept.
			byteArray[start+offset+i] = (byte) ((paramValue >> (8*i)) & 0xFF);
		}
		return length;
	}

	@Override
	public void setStart(int offset) {
		this.start = offset;
	}

	public int getStart() {
		return start;
	}


	@Override
	public int getLength() {
		return length;
	}
}
