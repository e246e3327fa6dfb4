/*
 * Turns raw G104 values into display values: ADC counts into voltage, battery state and remaining
 * charge; slider positions into pulse width, amplitude and frequency; and electrode bit codes into
 * polarity text and checks. getVoltage feeds both battery methods, and hasPlus and hasMin feed
 * checkPramResult.
 */
package com.torvitor.gardaza.support.command.device.g104;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.bluetooth.CommandService;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.utils.NumberFormatUtils;

import java.util.Locale;

public class G104ParamParser {

    /**
     * Bounds used only by the linear scale in getRemainPower.
     */
    private static final double VOLTAGE_EOS = 3.75;
    private static final double VOLTAGE_FULL = 4.05;

    public static boolean isRechargeable(){
        // The same model list appears in the int overload, so both need editing together.
        int g103Model = CommandService.instance.getModel();
        return g103Model == 14 || g103Model == 19  || g103Model == 28 || g103Model == 22 || g103Model == 23;
    }

    public static String getVoltagePercent(int adc) {
        // Compares the value after formatting with NumberFormatUtils.DECIMAL; adc 2000 gives about
        // 2.41 volts, which lies between 2.37 and 2.45, so the result is strButtState[1].
        double voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(adc)));
        if(voltage >= G104ConstData.VOLTAGE_LOW_G104)return FinalString.strButtState[0];
        if(voltage < G104ConstData.VOLTAGE_EOS_G104)return FinalString.strButtState[2];
        return FinalString.strButtState[1];
    }

    public static double getRemainPower(int adc){
        double voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(adc)));
        // The result is clamped to 0..1; a voltage of 3.90 gives 0.15 / 0.30 = 0.5.
        if(voltage - VOLTAGE_EOS <0) return 0;
        if(voltage - VOLTAGE_EOS >=(VOLTAGE_FULL - VOLTAGE_EOS)) return 1;
        return (double) (voltage - VOLTAGE_EOS)/(VOLTAGE_FULL - VOLTAGE_EOS);
    }


    /**
     * Type 1 needs no positive electrode and at least one negative one; any other type needs at
     * least one of each.
     */
    public static boolean checkPramResult(int code, int type, int length) {
        boolean r;
        if (type == 1) {
            r = !hasPlus(code, length);
            r = r && hasMin(code, length);
        } else {
            r = hasPlus(code, length) && hasMin(code, length);
        }
        return r;
    }

    /**
     * Returns true at the first i below max where position i is 0 and position i + 4 is 1; a max
     * of 0 gives false.
     */
    static boolean hasMin(int code, int max) {
        for (int i = 0; i < max; i++) {
            if (MyAPIs.getBit(code, i) == 0 && MyAPIs.getBit(code, i + 4) == 1)
                return true;
        }
        return false;
    }

    /**
     * Mirror of hasMin: position i is 1 and position i + 4 is 0.
     */
    static boolean hasPlus(int code, int max) {
        for (int i = 0; i < max; i++) {
            if (MyAPIs.getBit(code, i) == 1 && MyAPIs.getBit(code, i + 4) == 0)
                return true;
        }
        return false;
    }

    /**
     * Electrodes are numbered from 1, and pairs with equal bits are skipped; length 2 with
     * positions 0 and 5 set and the others clear gives "1+2-".
     */
    public static String getProbe(int code, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if(MyAPIs.getBit(code, i) == 1 && MyAPIs.getBit(code, i + 4) == 0){
                sb.append(i+1);
                sb.append("+");
            }else if(MyAPIs.getBit(code, i) == 0 && MyAPIs.getBit(code, i + 4) == 1){
                sb.append(i+1);
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * Position 5 gives 5 * 10 + 30 = 80.
     */
    public static int getPw(int position) {
        return position * 10 + 30;
    }

    public static String getPwStr(int position) {
        return String.valueOf(getPw(position));
    }

    /**
     * Position 20 gives 1.00 once formatted by getAmpStr.
     */
    public static double getAmp(int position) {
        return position * 0.05;
    }

    public static String getAmpStr(int position) {
        return String.format(Locale.getDefault(), "%.2f", getAmp(position));
    }

    public static int getFre(int position) {
        return 2 + position;
    }

    public static String getFreStr(int position) {
        return String.valueOf(getFre(position));
    }

    /**
     * Input 4095 gives 4.944 and input 2000 gives about 2.41; only a negative input falls below
     * zero, and it is reported as -1.
     */
    public static double getVoltage(int value) {
        double voltage = value*1.236*4/4095.0;
        if (voltage < 0)
            voltage = -1;
        return voltage;
    }

    /**
     * Only the exact strings "EOS" and "LOW" match; any other string gets the fullest icon, and a
     * null argument throws NullPointerException.
     */
    public static int getBatteryResId(String strVoltageState){
        switch (strVoltageState){
            case "EOS":
                return R.mipmap.icon_battery_0;
            case "LOW":
                return R.mipmap.icon_battery_over0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    public static boolean isRechargeable(int g103Model){
        return g103Model == 14 || g103Model == 19  || g103Model == 28 || g103Model == 22 || g103Model == 23;
    }
}
