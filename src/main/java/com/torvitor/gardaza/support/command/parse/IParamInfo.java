package com.torvitor.gardaza.support.command.parse;

public interface IParamInfo {
	/*
	 * 将当前参数的值写入字节数组
	 * @param byteArray  将当前参数装入到特定数据中
	 * @param offset  偏移位置
	 * @return 写入的字节数
	 * */
	public int setValue(byte[] byteArray, int offset);
	
	/**
	 * The builder sets this to the parameter's position before adding it.
	 */
	public void setStart(int start);
	
	/*
	 * 返回当前参数的字节长度
	 * @return  参数长度
	 * */
	public int getLength();
}
