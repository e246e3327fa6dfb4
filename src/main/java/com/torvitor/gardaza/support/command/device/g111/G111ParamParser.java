/*
 * Turns G111 telemetry values into display data: a raw battery reading becomes a state string, a
 * state string becomes an icon, and two version bytes become a version label. The label then
 * chooses between two pulse-width and two frequency tables. getVoltage and getSoftVersion are the
 * shared helpers behind these choices.
 */
package com.torvitor.gardaza.support.command.device.g111;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.utils.NumberFormatUtils;

import java.util.Locale;

public class G111ParamParser {

    public static int getBatteryResId(String batteryStr){
        // Any string other than LOW or EOS maps to the fullest icon; a null argument throws
        // NullPointerException from the string switch.
        switch (batteryStr){
            case "LOW":return R.mipmap.icon_battery_over0;
            case "EOS":return R.mipmap.icon_battery_0;
            default:return R.mipmap.icon_battery_over95;
        }
    }

    public static String getRemainPower(int version, int value) {

        // The raw value is scaled by 16 and offset by 8 before conversion, then formatted with
        // DECIMAL and parsed back; value 160 gives 2568, about 3.10 V.
        double v = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(value * 16 + 8)));
        double low = 0;
        double eos = 0;
        // Only versions 4 and 11 set limits; for any other version both stay 0, so any
        // non-negative voltage gives the first state.
        if (version == 4) {
            low = G111ConstData.VOLTAGE_LOW_G111;
            eos = G111ConstData.VOLTAGE_EOS_G111;
        } else if (version == 11) {
            low = G111ConstData.VOLTAGE_LOW_G112;
            eos = G111ConstData.VOLTAGE_EOS_G112;
        }
        if (v >= low) {
            return FinalString.strButtState[0];
        } else if (v < eos) {
            return FinalString.strButtState[2];
        } else {
            return FinalString.strButtState[1];
        }
    }

    public static String[] getPW(G111Pulser pulser){
        if (isVersionNormal(pulser)) {
            return FinalString.strPWVns;
        } else {
            return FinalString.strPWVns2;
        }
    }
    public static String[] getFreq(G111Pulser pulser){
        if (isVersionNormal(pulser)) {
            return FinalString.strFreqVns;
        } else {
            return FinalString.strFreqVns2;
        }
    }
    public static boolean isVersionNormal(G111Pulser pulser){
        String version = getSoftVersion(pulser.telemeter.version1.intValue(),pulser.telemeter.version2.intValue());
        // Only the labels V1.1.0 and V5.2.4 count as not normal, which switches getPW and getFreq
        // to their second tables.
        return !"V1.1.0".equals(version)&&!"V5.2.4".equals(version);
    }


    public static String getSoftVersion(int v1, int v2) {
        // A v2 of 9 or more gives an L prefix with major v2 - 8, otherwise V with major v2; v1
        // splits into tens and units, so v1 = 24, v2 = 10 gives L2.2.4.
        if (v2 >= 9) {
            return String.format(Locale.getDefault(), "L%d.%d.%d", (v2 - 8), v1 / 10, v1 % 10);
        }
        return String.format(Locale.getDefault(), "V%d.%d.%d", v2, v1 / 10, v1 % 10);
    }

    public static boolean checkG111Version(int model){
        return model == 266 || model== 1304;
    }

    public static double getVoltage(int value){
        // Multiplies by 1.236 × 4 and divides by 4095, so a raw 4095 maps to 4.944 V.
        double v = value*1.236*2*2/4095.0;
        return v;
    }
}
