/*
 * Turns telemetry readings into battery display data: getVoltage scales a raw reading,
 * getRemainPower compares the result with per-device thresholds to pick one of three states, and
 * getBatteryResId maps a state string to an icon.
 */
package com.torvitor.gardaza.support.command.device.g101a;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.support.command.ProtocolFactory;
import com.torvitor.gardaza.utils.NumberFormatUtils;

public class G101AParamParser {

    public static boolean isVoltageMode() {
        G101APulser pulser = (G101APulser) ProtocolFactory.getPulser(5);
        return pulser.telemeterCache.flag.isBitValue0(14);
    }

    public static String getRemainPower(int deviceType, int ch) {
        // Device types other than 5 and 6 keep both thresholds at zero, so any non-negative
        // voltage yields state 0.
        double low = 0l, eos = 0l;
        if (deviceType == 6) {
            low = G101AConstData.VOLTAGE_LOW_G101T;
            eos = G101AConstData.VOLTAGE_EOS_G101T;
        } else if (deviceType == 5) {
            low = G101AConstData.VOLTAGE_LOW_G101A;
            eos = G101AConstData.VOLTAGE_EOS_G101A;
        }
        double voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(ch)));

        if (voltage >= low) {
            return FinalString.strButtState[0];
        } else if (voltage >= eos) {
            return FinalString.strButtState[1];
        } else {
            return FinalString.strButtState[2];
        }
    }

    public static int getBatteryResId(String power) {
        switch (power) {
            case "EOS":
                return R.mipmap.icon_battery_0;
            case "LOW":
                return R.mipmap.icon_battery_over0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    /**
     * For example ch 127 gives 2040 * 1.236 * 4 / 4095, about 2.463: at or above the type-5 low
     * threshold, but between the type-6 eos and low thresholds.
     */
    public static double getVoltage(int ch) {
        return (16 * ch + 8) * 1.236 * 4 / 4095;
    }
}
