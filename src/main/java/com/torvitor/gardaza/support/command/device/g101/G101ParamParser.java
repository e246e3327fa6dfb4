/*
 * Static helpers that turn raw G101 readings into display values and checks: a delay scaled by
 * 1000 from therapy settings, a battery state from a voltage byte, electrode polarity checks and
 * labels from paired bits, and a ratio from two readings. The polarity helpers share one rule: for
 * electrode index i, getBit at i and at i + 4 must differ, and which combination counts as plus
 * flips between even and odd i.
 */
package com.torvitor.gardaza.support.command.device.g101;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.utils.NumberFormatUtils;

public class G101ParamParser {
    /**
     * Takes (therapyTime - 20) / 20 in integer steps and clamps it to 2..6. It scales by 1.5 when
     * waveType < 1 and truncates, scales by 1.5 again when frequency < 20, then truncates before
     * multiplying by 1000. Example: therapyTime 100 gives 4, waveType 0 makes 6, frequency 10
     * makes 9, result 9000. With a time of 5, waveType 1 and frequency 10, 7.5 truncates to 7000.
     */
    public static int getDelayTime(int therapyTime, int frequency, int waveType) {

        int time = (therapyTime - 20) / 20;
        if (time <= 2) {
            time = 2;
        }
        if (time >= 6) {
            time = 6;
        }

        double data = time;
        if (waveType < 1) {
            data = data * 1.5;
        }
        // 取整后再按频率调整
        data = (int) data;

        if (frequency < 20) {
            data = data * 1.5;
        }

        return (int) data * 1000;
    }

    /**
     * Converts the raw value with getVoltage, passes it through the DECIMAL format and parses it
     * back, then compares it with the two thresholds. Raw 170 gives 2.70 and state 0, raw 150
     * gives 2.50 and state 1, raw 140 gives 2.40 and state 2.
     */
    public static String getRemainPower(int batteryVoltage) {
        double batteryVoltage1 = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(batteryVoltage)));
        if (batteryVoltage1 >= G101ConstData.VOLTAGE_LOW_G101) {
            return FinalString.strButtState[0];
        } else if (batteryVoltage1 < G101ConstData.VOLTAGE_EOS_G101) {
            return FinalString.strButtState[2];
        } else {
            return FinalString.strButtState[1];
        }
    }


    /**
     * With type 1 the result is true only when no electrode reads as plus and at least one reads
     * as minus. Any other type needs at least one of each.
     */
    public static boolean checkPramResult(int data, int type, int electronic) {
        if (type == 1) {
            return !hasPlus(data, electronic) && hasMin(data, electronic);
        } else {
            return hasPlus(data, electronic) && hasMin(data, electronic);
        }
    }

    /**
     * Returns at the first index below electronic whose pair reads as plus: getBit 0 at the index
     * and 1 at index + 4 for even indexes, the reverse for odd ones.
     */
    static boolean hasPlus(int data, int electronic) {

        for (int index = 0; index < electronic; index++) {
            if (index % 2 == 0) {
                if (MyAPIs.getBit(data, index) == 0
                        && MyAPIs.getBit(data, index + 4) == 1) {
                    return true;
                }
            } else {
                if (MyAPIs.getBit(data, index) == 1
                        && MyAPIs.getBit(data, index + 4) == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of hasPlus: even indexes need getBit 1 then 0, odd indexes need 0 then 1. Equal bits
     * count as neither.
     */
    static boolean hasMin(int data, int electronic) {

        for (int index = 0; index < electronic; index++) {
            if (index % 2 == 0) {
                if (MyAPIs.getBit(data, index) == 1
                        && MyAPIs.getBit(data, index + 4) == 0) {
                    return true;
                }
            } else {
                if (MyAPIs.getBit(data, index) == 0
                        && MyAPIs.getBit(data, index + 4) == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends the 1-based index with + or - under the same pair rules as hasPlus and hasMin, and
     * skips pairs with equal bits. Example: getBit values 0 and 1 at indexes 0 and 4, plus 0 and 1
     * at indexes 1 and 5, give "1+2-".
     */
    public static String getProbe(int data, int count) {

        StringBuilder result = new StringBuilder();
        for (int index = 0; index < count; index++) {

            if (index % 2 == 0) {
                if (MyAPIs.getBit(data, index) == 0
                        && MyAPIs.getBit(data, index + 4) == 1) {
                    result.append(index + 1).append("+");

                } else if (MyAPIs.getBit(data, index) == 1
                        && MyAPIs.getBit(data, index + 4) == 0) {
                    result.append(index + 1).append("-");
                }
            } else {
                if (MyAPIs.getBit(data, index) == 1
                        && MyAPIs.getBit(data, index + 4) == 0) {
                    result.append(index + 1).append("+");
                } else if (MyAPIs.getBit(data, index) == 0
                        && MyAPIs.getBit(data, index + 4) == 1) {
                    result.append(index + 1).append("-");
                }
            }
        }


        return result.toString();
    }

    /**
     * Any string other than "LOW" or "EOS", including an unexpected label, falls to the default
     * icon.
     */
    public static int getBatteryResId(String voltage) {

        switch (voltage) {
            default:
                return R.mipmap.icon_battery_over95;
            case "LOW":
                return R.mipmap.icon_battery_over0;
            case "EOS":
                return R.mipmap.icon_battery_0;
        }
    }

    public static String getCan(int electronic) {

        if (electronic == 1) {
            return "C+";
        } else {
            return "";
        }
    }

    /**
     * Computes resostor from therapy, subtracts it from timer * 0.05 (cast through float), and
     * returns that difference divided by resostor / 20, truncated. The resostor check runs before
     * the division, so it also guards against dividing by zero. Example: therapy 4095 gives 1.236,
     * timer 100 leaves 3.764, and the result is 60.
     */
    public static int getElecResult(int therapy, int timer) {
        double resostor = therapy * 1.236 / 4095;
        double electroede = (float) (timer * 0.05 - resostor);
        if (resostor < 0.000001) {
            return 100 * 1000; //若開路返回100000
        }
        if (electroede < 0.000001) {
            electroede = 0.0D; //短路返回0
        }
        return (int) (electroede / (resostor / 20));
    }

    /**
     * Adds 100 and divides by 100, so a raw 150 becomes 2.5.
     */
    public static double getVoltage(int voltage) {
        return (double) (voltage + 100) / (double) 100.0F;
    }
}
