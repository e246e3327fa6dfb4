/*
 * Converts raw battery readings to volts and maps them to a battery state string and an icon
 * resource.
 */
package com.torvitor.gardaza.support.command.device.g131;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.utils.NumberFormatUtils;

public class G131ParamParser {
    public static double getVoltage(int value) {
        double a = 1.236;
        // Scales the raw count by 1.236 × 4 / 4095; for example 2048 gives about 2.47 V.
        return value * a * 4.0d / 4095.0d;
    }

    public static String getRemainPower(int model, int value) {
        double maxValue;
        double mediumValue ;
        if (model == 9) {
            maxValue= G131ConstData.VOLTAGE_LOW_G131;
            mediumValue= G131ConstData.VOLTAGE_EOS_G131;
        } else if (model == 10) {
            maxValue= G131ConstData.VOLTAGE_LOW_G132;
            mediumValue= G131ConstData.VOLTAGE_EOS_G132;
        } else {
            // For any other model both thresholds are 0, so every non-negative voltage returns the
            // first state.
            maxValue=0;
            mediumValue=0;
        }
        // Rounded through the shared DECIMAL format before comparing; model 9 with value 2048
        // gives about 2.47, between 2.45 and 2.65, so the second state.
        double batteryVoltage =Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(value)));
        if (batteryVoltage >= maxValue) {
            return FinalString.strButtState[0];
        } else if (batteryVoltage >= mediumValue) {
            return FinalString.strButtState[1];
        } else {
            return FinalString.strButtState[2];
        }
    }

    public static int getBatteryResId(String status) {
        switch (status) {
            case "LOW":
                return R.mipmap.icon_battery_over0;
            case "EOS":
                return R.mipmap.icon_battery_0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

}
