/*
 * Plain result holder: success flag, error code, result text, command type, device fields and a
 * CommandLog list, which stays null unless set.
 */
package com.torvitor.gardaza.component.remotectrl.business;

import java.util.List;

public class TeleResult {
    public boolean Success;
    public int ErrorCode;
    public String Result;
    public String CMDType;
    public int DeviceType;
    public int DeviceSource;
    public int Model;
    public List<CommandLog> LogList;

}
