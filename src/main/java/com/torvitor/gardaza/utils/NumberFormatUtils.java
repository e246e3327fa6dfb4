/*
 * Number display helpers: a shared two-decimal pattern, voltages, and resistance in ohms.
 */
package com.torvitor.gardaza.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils {

    /**
     * 两位小数的格式.
     */
    public  static NumberFormat DECIMAL = new DecimalFormat("0.00");

    public static String formatVoltage(double voltage) {
        return String.format("%.2fV", voltage);
    }

    public static String formatResistor(int resistor) {

        String resistorStr;
        // Values of 100000 and above show ">100kΩ", and values of 15 and below show "<15Ω".
        if(resistor>=100000){
            resistorStr= ">100k\u03A9";
        } else if(resistor<=15){
            resistorStr= "<15\u03A9";
        }else{
            resistorStr= resistor+"\u03A9";
        }
        return resistorStr;
    }
}
