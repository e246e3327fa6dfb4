/*
 * Works out device state from G101A readings. It converts a raw battery reading to volts, sorts
 * the result into one of three states by the model's thresholds, and maps a state string to an
 * icon. isVoltageMode reads the cached telemetry of the pulser that ProtocolFactory returns for 5,
 * so that pulser must have loaded data first.
 */
package com.torvitor.brasavel.commond.device.g101a;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.g101a.struct.Telemeter;
import com.torvitor.brasavel.utils.NumberFormatUtils;

public class G101AParamParser {

    public static boolean isVoltageMode(){

        Telemeter mTele = ((G101APulser)ProtocolFactory.getPulser(5)).telemeterCache;

        // bit 14 of flag cleared means voltage mode
        return mTele.flag.isBitValue0(14);

    }


    /**
     * Any model other than G101T and G101A leaves both thresholds at 0, so any non-negative
     * reading then returns the first state.
     */
    public static String getRemainPower(int model, int vol) {

        double volLow = 0d;
        double volEos = 0d;

        if (model == StimulatorConst.MODEL_G101T) {
            volLow = G101AConstData.VOLTAGE_LOW_G101T;
            volEos = G101AConstData.VOLTAGE_EOS_G101T;
        } else if (model == StimulatorConst.MODEL_G101A) {
            volLow = G101AConstData.VOLTAGE_LOW_G101A;
            volEos = G101AConstData.VOLTAGE_EOS_G101A;
        }

        // The voltage is formatted with DECIMAL and parsed back before comparing, so the
        // thresholds are tested against the rounded value.
        double curVol = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(vol)));

        if (curVol >= volLow)
            return FinalString.strButtState[0];
        else if (curVol >= volEos)
            return FinalString.strButtState[1];
        else
            return FinalString.strButtState[2];

    }


    public static int getBatteryResId(String strBattery) {

        // Only the exact strings LOW and EOS pick their own icons; any other string gets the full
        // icon, and a null string makes the switch throw NullPointerException.
        switch (strBattery) {

            case "LOW":
                return R.mipmap.icon_battery_over0;

            case "EOS":
                return R.mipmap.icon_battery_0;

            default:
                return R.mipmap.icon_battery_over95;

        }

    }

    /**
     * Multiplies (adc*16+8) by 1.236*2*2 and divides by 4095. For example, adc 120 gives
     * 1928*4.944/4095 ≈ 2.33 V, which is below the G101A EOS level of 2.35.
     */
    public static double getVoltage(int adc) {
        return 1.0 * (adc * 16 + 8) * 1.236 * 2 * 2 / 4095;
    }
}
