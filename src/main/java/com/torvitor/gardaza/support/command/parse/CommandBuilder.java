/*
 * Assembles an outgoing command byte array from parameters added one after another and wraps it in
 * a Command with a response buffer and a read time. Each addParamInfo call places its parameter at
 * the running paramIndex and advances the index by that parameter's length, so the order of calls
 * fixes the byte layout. build then writes every parameter into an array sized from the final
 * paramIndex.
 */
package com.torvitor.gardaza.support.command.parse;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.parse.impl.CommonParamInfo;

import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
	int offset;
    int paramIndex;
    int readTime;
    List<IParamInfo> list = new ArrayList<IParamInfo>();
    
    private byte[] build() {
    	// The array is two bytes longer than the parameters, and those trailing bytes stay zero
    	// here.
    	byte[] byteArray = new byte[paramIndex+2];
    	for(IParamInfo temp : list) {
    		temp.setValue(byteArray, offset);
       }
    	return byteArray;
    }
    
    
    public Command build(int returnLength) {
    	byte[] returnValue ;
    	returnValue = new byte[returnLength];
		Command command  = new Command(build(), returnValue);
		// 未设置读取时间时按返回长度估算 (每字节16毫秒), 最少1800毫秒
		if(readTime <= 0) {
			// For example, returnLength 50 gives 800 ms, which is raised to 1800, while 200 gives
			// 3200.
			readTime = 16 * (returnLength) ;
			readTime = readTime > 1800 ? readTime: 1800;
		}
		 
		 
		 command.setReadTime(readTime);
		 
		return command;
	}
    
    public Command build(IResponceLengthCalculater calculater) {
    	// The preload length sizes the first response buffer, and the calculator is then attached
    	// to the Command.
    	Command ret = build(calculater.preloadLength());
    	ret.setResponceLengthCalculater(calculater);
    	return ret;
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
    	return  addParamInfo(paramValue,1);
    }
    
    public int addParamInfo(byte[] byteArray) {
    	// Each byte becomes its own one-byte parameter, and the method returns the index after the
    	// last one, or 0 for an empty array.
    	int ret = 0;
    	for(byte temp : byteArray) {
    		ret = addParamInfo(temp,1);
     	}
    	return ret;
    }
    
    /**
     * Works like addParamInfo(IParamInfo) but uses a CommonParamInfo, so adding length 2 at index
     * 3 returns 5.
     */
    public int addParamInfo(int paramValue, int length) {
    	IParamInfo param = new CommonParamInfo(paramValue, length);
    	param.setStart(paramIndex);
    	list.add(param);
    	paramIndex += param.getLength();
    	return paramIndex;
    }
}
