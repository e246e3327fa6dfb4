/*
 * Turns a raw battery reading into volts, a battery band string and an icon resource for the G131
 * and G132 models.
 */
package com.torvitor.brasavel.commond.device.g131;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.utils.NumberFormatUtils;

public class G131ParamParser {

    /**
     * Converts the reading with getVoltage, rounds it through NumberFormatUtils.DECIMAL, then
     * checks it against the model's LOW and EOS thresholds, highest band first. Example: battery
     * 2000 gives about 2.41 V, which is strButtState[2] for G131 (below 2.45) and strButtState[1]
     * for G132 (between 2.16 and 2.66). For any other model both thresholds stay 0, so any
     * non-negative voltage returns strButtState[0].
     */
    public static String getRemainPower(int model, int battery) {
        double VOLTAGE_LOW = 0;
        double VOLTAGE_EOS = 0;
        if (model == StimulatorConst.MODEL_G131) {
            VOLTAGE_LOW = G131ConstData.VOLTAGE_LOW_G131;
            VOLTAGE_EOS = G131ConstData.VOLTAGE_EOS_G131;
        } else if (model == StimulatorConst.MODEL_G132) {
            VOLTAGE_LOW = G131ConstData.VOLTAGE_LOW_G132;
            VOLTAGE_EOS = G131ConstData.VOLTAGE_EOS_G132;
        }

        double batteryVolt = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(battery)));
        if (batteryVolt >= VOLTAGE_LOW) {
            return FinalString.strButtState[0];
        } else if (batteryVolt < VOLTAGE_LOW && batteryVolt >= VOLTAGE_EOS) {
            return FinalString.strButtState[1];
        } else {
            return FinalString.strButtState[2];
        }
    }

    /**
     * Only "LOW" and "EOS" get their own icons, and every other string falls to the full-battery
     * icon; a null argument throws NullPointerException from the string switch.
     */
    public static int getBatteryResId(String power) {
        int rel;
        switch (power) {
            case "LOW":
                rel = R.mipmap.icon_battery_over0;
                break;
            case "EOS":
                rel = R.mipmap.icon_battery_0;
                break;
            default:
                rel = R.mipmap.icon_battery_over95;
        }
        return rel;
    }


    /**
     * Scales the reading by the 1.236 reference times 4 over 4095, so 4095 maps to 4.944 V.
     */
    public static double getVoltage(int battery) {
        return battery * 1.236 * 4.0 / 4095.0;
    }
}
