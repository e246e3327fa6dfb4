/*
 * Turns a device's parameter JSON into a typed object. getParserClass chooses a class from the BLE
 * device type, and parseParam then passes that class and the JSON to JsonTools.fromJson. Many
 * device types share one class through fall-through case groups. Supporting a new device type
 * therefore means adding a case to an existing group, or adding a new group with its own class.
 */
package com.torvitor.pinscomponentremoteprogram.pulser;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.IPulserParser;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails101;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails102;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails111;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails131;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetailsG108R;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetailsT902;

public class RemoteProtocolFactory {

    /**
     * Example: G101T selects RemotePulserDetails101, so the JSON is read as that class. A null
     * deviceType throws NullPointerException at the switch, because Java cannot switch on a null
     * enum.
     */
    public static IPulserParser parseParam(PinsBLEDeviceType deviceType, String json) {
        Class<? extends IPulserParser> clazz = getParserClass(deviceType);
        return JsonTools.fromJson(json, clazz);
    }

    private static Class<? extends IPulserParser> getParserClass(PinsBLEDeviceType deviceType) {
        Class<? extends IPulserParser> clazz;
        // Consecutive case labels fall through to a shared assignment, and each group ends with a
        // break so that it does not run into the next group.
        switch (deviceType) {
            case G101:
            case G101A:
            case G101T:
                clazz = RemotePulserDetails101.class;
                break;
            case G102R:
            case G102RS:
            case G102:
            case G102T:
                clazz = RemotePulserDetails102.class;
                break;
            // The largest group, with fourteen types. G101ANEW and G102RNEW land here, while G101A
            // and G102R map to RemotePulserDetails101 and RemotePulserDetails102.
            case G102RNEW:
            case G101ANEW:
            case G101C:
            case G103:
            case G105:
            case G102NEW:
            case G104:
            case G104R:
            case G106:
            case G106R:
            case G106RS:
            case G102RZ:
            case G134R:
            case G136R:
                clazz = RemotePulserDetails103.class;
                break;
            case G122:
            case G122R:
            case G122RS:
            case G125:
            case G125R:
            case G107:
            case G107R:
                clazz = RemotePulserDetails122.class;
                break;
            case G131:
            case G132:
            case G132R:
                clazz = RemotePulserDetails131.class;
                break;
            case G113R:
            case G114R:
            case G115R:
            case G115:
                clazz = RemotePulserDetails114.class;
                break;
            case G108R:
            case G1010R:
            case G151:
            case G151R:
                clazz = RemotePulserDetailsG108R.class;
                break;
            case G112:
            case G111:
                clazz = RemotePulserDetails111.class;
                break;
            // T902 is the only type mapped to RemotePulserDetailsT902.
            case T902:
                clazz = RemotePulserDetailsT902.class;
                break;
            // Any device type not listed above gets IPulserParser.class itself instead of one of
            // the details classes.
            default:
                clazz = IPulserParser.class;
        }
        return clazz;
    }
}
