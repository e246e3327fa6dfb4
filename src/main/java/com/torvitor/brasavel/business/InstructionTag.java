package com.torvitor.brasavel.business;

public class InstructionTag {

	/**
	 * Only codes 0 to 5 have a stated meaning; other values are undefined.
	 */
	public int data_type; // 远程操作. 0 正常, 1为遥测数据通信,2为程控下载数据,3为程控上传数据,4远程,5遥测图表

}
