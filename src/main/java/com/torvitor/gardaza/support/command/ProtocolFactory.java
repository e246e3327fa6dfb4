/*
 * Maps numeric stimulator model codes to shared pulser command objects and to the bean class used
 * to parse a JSON parameter response. init fills a static registry so that one pulser instance
 * serves every model code listed with it. getPulser looks up that instance, attaches the current
 * CommandService.instance and hands it out. It returns null for an unregistered code, or for every
 * code before init has run. parseParam does not use the registry; it picks a class with its own
 * switch.
 */
package com.torvitor.gardaza.support.command;

import android.util.SparseArray;

import com.torvitor.gardaza.support.bluetooth.CommandService;
import com.torvitor.gardaza.support.command.device.IPulser;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g101.G101Pulser;
import com.torvitor.gardaza.support.command.device.g101a.G101APulser;
import com.torvitor.gardaza.support.command.device.g102.G102Pulser;
import com.torvitor.gardaza.support.command.device.g103.G103Pulser;
import com.torvitor.gardaza.support.command.device.g104.G104Pulser;
import com.torvitor.gardaza.support.command.device.g106.G106Pulser;
import com.torvitor.gardaza.support.command.device.g111.G111Pulser;
import com.torvitor.gardaza.support.command.device.g114.G114Pulser;
import com.torvitor.gardaza.support.command.device.g122.G122Pulser;
import com.torvitor.gardaza.support.command.device.g131.G131Pulser;
import com.torvitor.gardaza.view.PulserParam.bean.IPulserParser;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails101;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails102;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails103;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails111;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails114;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails122;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails131;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetailsT902;
import com.torvitor.utils.JsonTools;

import static com.torvitor.gardaza.support.command.StimulatorConst.*;

/**
 * 提供一个协议方法统一管理，之后如果更换了协议，通过这个进行更换
 */
public class ProtocolFactory {

    /**
     * Keyed by model code. Only init writes here and only getPulser reads. Calling init again
     * replaces the entries with fresh instances.
     */
    static SparseArray<IPulser> pulserArray = new SparseArray<>();

    public static void init() {
        // Codes left out of every call, such as MODEL_G125, MODEL_G125R and MODEL_G101C, have no
        // pulser, so getPulser returns null for them.
        initPulser(new G101Pulser(), MODEL_G101);
        initPulser(new G101APulser(), MODEL_G101A, MODEL_G101T);
        initPulser(new G102Pulser(), MODEL_G102, MODEL_G102R, MODEL_G102RS, MODEL_G102T);
        initPulser(new G103Pulser(), MODEL_G101ANEW, MODEL_G103, MODEL_G105);
        initPulser(new G104Pulser(), MODEL_G104, MODEL_G106, MODEL_G106R, MODEL_G102RZ, MODEL_G102NEW, MODEL_G102RNEW, MODEL_G104R, MODEL_G134R);
        initPulser(new G111Pulser(), MODEL_G111, MODEL_G112);
        initPulser(new G114Pulser(), MODEL_G114R, MODEL_G113R, MODEL_G115R);
        initPulser(new G131Pulser(), MODEL_G131, MODEL_G132, MODEL_G132R);
        initPulser(new G122Pulser(), MODEL_G122, MODEL_G122R, MODEL_T902, MODEL_G107R, MODEL_G107);
        initPulser(new G106Pulser(), MODEL_G106RST, MODEL_G106RS);
    }


    /**
     * A later put for the same code overwrites the earlier one, so each code must appear in only
     * one call in init to keep its intended pulser.
     */
    private static void initPulser(IPulser pulser, int... models) {
        for (int m : models) {
            pulserArray.put(m, pulser);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends BasePulser> T getPulser(int model) {
        // The cast is needed to reach setCommandService. The generic return type is unchecked, so
        // a caller that picks the wrong T only fails where the result is assigned.
        BasePulser ret = (BasePulser) pulserArray.get(model);
        if (ret == null) {
            return null;
        }
        // The service is set on each lookup and on the shared instance. Every model mapped to that
        // pulser therefore sees the most recently assigned CommandService.instance.
        ret.setCommandService(CommandService.instance);
        return (T) ret;
    }

    @SuppressWarnings("unchecked")
    public static <T extends IPulserParser> T parseParam(int model, String resp) {
        Class<? extends IPulserParser> claz;
        // The grouping here differs from init. MODEL_G106RS parses with PulserDetails103 although
        // G106Pulser serves it. MODEL_T902 shares G122Pulser but gets PulserDetailsT902.
        switch (model) {
            case MODEL_G101:
            case MODEL_G101T:
            case MODEL_G101A:
                claz = PulserDetails101.class;
                break;
            case MODEL_G102:
            case MODEL_G102R:
            case MODEL_G102RS:
            case MODEL_G102T:
                claz = PulserDetails102.class;
                break;
            case MODEL_G103:
            case MODEL_G104:
            case MODEL_G104R:
            case MODEL_G105:
            case MODEL_G106:
            case MODEL_G106R:
            case MODEL_G102RZ:
            case MODEL_G102NEW:
            case MODEL_G102RNEW:
            case MODEL_G101ANEW:
            case MODEL_G134R:
            case MODEL_G106RS:
                claz = PulserDetails103.class;
                break;
            case MODEL_G111:
            case MODEL_G112:
                claz = PulserDetails111.class;
                break;
            case MODEL_G114R:
            case MODEL_G113R:
            case MODEL_G115R:
                claz = PulserDetails114.class;
                break;
            case MODEL_G107:
            case MODEL_G107R:
            case MODEL_G122:
            case MODEL_G122R:
                claz = PulserDetails122.class;
                break;
            case MODEL_G131:
            case MODEL_G132:
            case MODEL_G132R:
                claz = PulserDetails131.class;
                break;
            case MODEL_T902:
                claz = PulserDetailsT902.class;
                break;
            default:
                // Codes with no case fall here, for example MODEL_G106RST, MODEL_G125, MODEL_G125R
                // and MODEL_G101C.
                claz = IPulserParser.class;
        }
        // The cast is unchecked, so a caller expecting a narrower T than the class chosen above
        // fails only where it uses the result.
        return (T) JsonTools.fromJson(resp, claz);
    }
}
