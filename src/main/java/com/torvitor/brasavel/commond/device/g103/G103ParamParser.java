/*
 * Converts raw G103 values into display values: a raw voltage count into volts, then into a
 * battery-state string and icon, and raw amplitude, frequency and pulse-width codes into numbers
 * and text.
 */
package com.torvitor.brasavel.commond.device.g103;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.utils.NumberFormatUtils;

import java.util.Locale;

public class G103ParamParser {

    /**
     * The voltage is formatted with NumberFormatUtils.DECIMAL and parsed back, so the thresholds
     * are compared with the rounded value; e.g. raw 2000 gives about 2.41, which falls between
     * 2.35 and 2.44 and picks strButtState[1].
     */
    public static String getVoltagePercent(int voltageOrg) {
        double voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(voltageOrg)));
        String voltagePercent;
        if (voltage >= G103ConstData.VOLTAGE_LOW_G103) {
            voltagePercent = FinalString.strButtState[0];
        } else if (voltage < G103ConstData.VOLTAGE_EOS_G103) {
            voltagePercent = FinalString.strButtState[2]; //EOS
        } else {
            voltagePercent = FinalString.strButtState[1]; //LOW
        }
        return voltagePercent;
    }

    public static double getVoltage(int arg) {
        // Scales by 1.236 * 4 / 4095, so raw 4095 gives 4.944; a negative input returns -1 rather
        // than a negative voltage.
        double value = arg * 1.236 * 4 / 4095.0;
        return value < 0 ? -1 : value;
    }

    public static String getPwStr(int value) {
        return String.valueOf(getPw(value));
    }

    public static String getAmpStr(int value) {
        // Uses the default locale, so the decimal separator follows the device settings.
        return String.format(Locale.getDefault(), "%.2f", getAmp(value));
    }

    public static String getFreStr(int value) {
        return String.valueOf(getFre(value));
    }

    /**
     * Only the exact strings "LOW" and "EOS" get the low and empty icons; any other string gets
     * the full icon, and a null argument throws NullPointerException in the switch.
     */
    public static int getBatteryResId(String voltage) {
        switch (voltage) {
            case "LOW":
                return R.mipmap.icon_battery_over0;
            case "EOS":
                return R.mipmap.icon_battery_0;
        }
        return R.mipmap.icon_battery_over95;
    }

    public static double getAmp(int arg) {
        // Each raw step adds 0.05, so raw 20 gives 1.0, shown as "1.00" by getAmpStr.
        return arg * 0.05;
    }

    public static int getFre(int arg) {
        // Raw 0 maps to 2, so the lowest code is never shown as 0.
        return arg + 2;
    }

    public static int getPw(int arg) {
        // Raw 0 gives 30 and each step adds 10, so raw 5 gives 80.
        return 30 + arg * 10;
    }
}
