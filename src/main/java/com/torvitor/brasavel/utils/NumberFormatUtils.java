/*
 * Formats voltages and resistances as display text with units.
 */
package com.torvitor.brasavel.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils {

    /**
     * A shared, publicly reassignable formatter that always shows two decimals, so 1.5 gives
     * "1.50".
     */
    public static NumberFormat DECIMAL = new DecimalFormat("0.00");

    public static String formatVoltage(double voltage) {
        // Uses the default locale, so the decimal separator may be a comma. For example, 3.456
        // gives "3.46V".
        return String.format("%.2fV", voltage);
    }

    public static String formatResistor(int resistor) {
        // Values from 15 to 99999 are printed as-is. Below 15 the text shows "<15".
        if (resistor < 100 * 1000 && resistor >= 15) {
            return resistor + "" + "Ω";
        }
        if (resistor < 15) {
            return "<15" + "Ω";
        }
        // Reached for 100000 and above.
        return ">100k" + "Ω";
    }

}
