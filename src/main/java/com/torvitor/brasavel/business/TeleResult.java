/*
 * Result of a remote operation: success flag, error code, device details, result text and
 * CommandLog entries.
 */
package com.torvitor.brasavel.business;

import java.util.List;

/**
 * 远程返回
 */
public class TeleResult {
    public boolean Success;
    public int ErrorCode;
    public int Model;
    public int DeviceType;

	public int DeviceSource;

    public String CMDType;
    public String Result;
    public List<CommandLog> LogList;
    public String ExtraInfo;
}
