/*
 * Maps numeric pulser ids to protocol handlers and to the JSON bean class for that pulser's
 * parameters. init() fills a static SparseArray with one shared handler instance per model, stored
 * under each of that model's ids; until init() runs, every getPulser lookup returns null.
 * getPulser hands the shared CommandService instance to the handler on every call. parseParam
 * turns a JSON string into the class chosen by getParserClass.
 */
package com.torvitor.brasavel.bluetooth;

import android.util.SparseArray;

import com.torvitor.brasavel.commond.device.G107R.G107RPulser;
import com.torvitor.brasavel.commond.device.IPulser;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g101.G101Pulser;
import com.torvitor.brasavel.commond.device.g101a.G101APulser;
import com.torvitor.brasavel.commond.device.g102.G102Pulser;
import com.torvitor.brasavel.commond.device.g103.G103Pulser;
import com.torvitor.brasavel.commond.device.g104.G104Pulser;
import com.torvitor.brasavel.commond.device.g106.G106Pulser;
import com.torvitor.brasavel.commond.device.g111.G111Pulser;
import com.torvitor.brasavel.commond.device.g114.G114Pulser;
import com.torvitor.brasavel.commond.device.g122.G122Pulser;
import com.torvitor.brasavel.commond.device.g131.G131Pulser;
import com.torvitor.brasavel.view.bean.IPulserParser;
import com.torvitor.brasavel.view.bean.PulserDetails101;
import com.torvitor.brasavel.view.bean.PulserDetails102;
import com.torvitor.brasavel.view.bean.PulserDetails103;
import com.torvitor.brasavel.view.bean.PulserDetails111;
import com.torvitor.brasavel.view.bean.PulserDetails114;
import com.torvitor.brasavel.view.bean.PulserDetails122;
import com.torvitor.brasavel.view.bean.PulserDetails131;
import com.torvitor.brasavel.view.bean.PulserDetailsT902;
import com.torvitor.base_common.utils.JsonTools;

/**
 * 用于收集脉冲器相关协议等。用于根据设备编号匹配相关协议服务
 */
public class ProtocolFactory {

    /**
     * Calling init() again replaces the entries with fresh instances. Ids of one model share one
     * object; for example, 2, 3, 7 and 8 all return the same G102Pulser.
     */
    public static void init() {
        initPulser(new G101Pulser(), 1);
        initPulser(new G101APulser(), 5, 6);
        initPulser(new G102Pulser(), 2, 3, 7, 8);
        initPulser(new G103Pulser(), 12, 17, 20);
        initPulser(new G104Pulser(), 13, 14, 18, 19, 21, 22, 23, 28);
        initPulser(new G111Pulser(), 4, 11);
        initPulser(new G114Pulser(), 15, 30, 41);
        initPulser(new G131Pulser(), 9, 10, 16);
        initPulser(new G122Pulser(), 25, 26, 27);
        initPulser(new G106Pulser(), 29, 31);
        initPulser(new G107RPulser(), 32, 33);
    }


    static SparseArray<IPulser> pulserArray = new SparseArray<>();

    private static void initPulser(IPulser pulser, int... ids) {
        for (int id : ids) {
            pulserArray.put(id, pulser);
        }
    }

    /**
     * T is an unchecked cast, so a wrong T fails with ClassCastException at the caller's
     * assignment. An id that init() does not register, such as 24, gives null. The stored handler
     * must extend BasePulser, or the cast on the next line throws.
     */
    public static <T extends BasePulser> T getPulser(int pulserId) {
        BasePulser iPulser = (BasePulser) pulserArray.get(pulserId);
        if (iPulser == null) return null;
        iPulser.setCommandService(CommandService.instance);
        return (T) iPulser;
    }

    public static <T extends IPulserParser> T parseParam(int pulserId, String pulserParam) {
        // An id without its own case falls back to the IPulserParser interface class.
        return (T) JsonTools.fromJson(pulserParam, getParserClass(pulserId));
    }

    /**
     * These groups do not always match init(). Id 14 maps to G104Pulser there and to
     * PulserDetails103 here, while 29 and 31 share G106Pulser but map to PulserDetails103 and to
     * plain IPulserParser.class.
     */
    private static Class<? extends IPulserParser> getParserClass(int pulserId) {
        switch (pulserId) {
            case 1:
            case 5:
            case 6:
                return PulserDetails101.class;
            case 2:
            case 3:
            case 7:
            case 8:
                return PulserDetails102.class;
            case 4:
                return PulserDetails111.class;
            case 9:
            case 10:
            case 16:
                return PulserDetails131.class;
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                return PulserDetails103.class;
            case 25:
                return PulserDetailsT902.class;
            case 26:
            case 27:
                return PulserDetails122.class;
            case 15:
                return PulserDetails114.class;
            case 28:
            case 29:
                return PulserDetails103.class;
            case 30:
                return PulserDetails114.class;
            case 31:
                return IPulserParser.class;
            case 32:
            case 33:
                return PulserDetails122.class;
            case 11:
                return PulserDetails111.class;
            case 41:
                return PulserDetails114.class;
            default:
                break;
        }
        return IPulserParser.class;
    }
}
