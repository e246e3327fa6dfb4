/*
 * A command frame with no payload that carries only a two-byte command code.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.commond.parse.parse.struct.PStruct;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

public class CmdEmptyData extends PStruct {
    public PInt cmd = Int(2);

    /**
     * Factory that returns a new frame with its code already set to cmdId.
     */
    public static CmdEmptyData getInstance(int cmdId) {
        CmdEmptyData data = new CmdEmptyData();
        data.cmd.setInt(cmdId);
        return data;
    }
}
