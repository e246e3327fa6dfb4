/*
 * Turns raw G104 readings into display values. A reading scaled against 4095 becomes a voltage, a
 * battery state, an icon or a remaining-charge fraction. Impedance-test bit masks become pass
 * checks and electrode labels. Levels become pulse width, frequency and current. Only the
 * no-argument isRechargeable() touches shared state, reading the model from
 * CommandService.instance.
 */
package com.torvitor.brasavel.commond.device.g104;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.NumberFormatUtils;

import java.util.Locale;

public class G104ParamParser {

    /**
     * 是否是充电的型号
     */
    public static boolean isRechargeable() {
        return isRechargeable(CommandService.instance.getModel());
    }

    /**
     * 根据机器型号，判断是否是可充电的
     */
    public static boolean isRechargeable(int model) {
        // Five model codes count as rechargeable; any other code returns false.
        return model == StimulatorConst.MODEL_G102RNEW || model == StimulatorConst.MODEL_G104R || model == StimulatorConst.MODEL_G134R || model == StimulatorConst.MODEL_G106R
                || model == StimulatorConst.MODEL_G102RZ;
    }

    /**
     * 根据电量状态获取电池图标
     */
    public static int getBatteryResId(String state) {
        // Any unrecognized state falls back to the fullest icon; a null state throws
        // NullPointerException from the string switch.
        switch (state) {
            case "LOW":
                return R.mipmap.icon_battery_over0;
            case "EOS":
                return R.mipmap.icon_battery_0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    /**
     * 获取电量状态
     */
    public static String getVoltagePercent(int value12) {
        // Returns index 0 at or above 2.45 V, index 2 below 2.37 V and index 1 in between, judged
        // after rounding through NumberFormatUtils.DECIMAL; raw 2000 gives about 2.415 V, so index
        // 1.
        double voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(G104ParamParser.getVoltage(value12)));
        if (voltage >= G104ConstData.VOLTAGE_LOW_G104)
            return FinalString.strButtState[0];
        else if (voltage < G104ConstData.VOLTAGE_EOS_G104)
            return FinalString.strButtState[2];
        return FinalString.strButtState[1];
    }

    /**
     * 根据采集的电压值计算剩余电量比例，范围3.75~4.05
     */
    public static double getRemainPower(int value12) {
        double voltageNow = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(value12)));

        // Maps 3.75 to 4.05 V linearly onto 0 to 1 and clamps outside that range; 3.90 V gives
        // 0.15 / 0.30 = 0.5.
        double voltageRemain = (voltageNow - 3.75);
        if (voltageRemain < 0) {
            return 0.0;
        } else if (voltageRemain >= (4.05 - 3.75)) {
            return 1;
        } else {
            return (voltageRemain) / (4.05 - 3.75);
        }
    }

    /**
     * 电压值转换
     */
    public static double getVoltage(int value12) {
        // Raw 4095 gives 4.944 V (1.236 × 4); a negative reading returns -1 instead of a negative
        // voltage.
        double voltage = value12 * 1.236 * 4 / 4095;
        return voltage < 0 ? -1 : voltage;
    }


    /*
    阻抗测试结果解析
    */

    static boolean hasMin(int result, int leadCount) {
        // Returns true once any of the first leadCount leads shows the minus pattern: bit index is
        // 0 and bit index + 4 is 1.
        for (int index = 0; index < leadCount; index++) {
            if (MyAPIs.getBit(result, index) == 0 && MyAPIs.getBit(result, index + 4) == 1) {
                return true;
            }
        }
        return false;
    }

    static boolean hasPlus(int result, int leadCount) {
        // Runs the same scan with the plus pattern: bit index is 1 and bit index + 4 is 0.
        for (int index = 0; index < leadCount; index++) {
            if (MyAPIs.getBit(result, index) == 1 && MyAPIs.getBit(result, index + 4) == 0) {
                return true;
            }
        }
        return false;
    }

    /*
    在二进制按位，检查电极是否通过检测
    */
    public static boolean checkPramResult(int result, int mode, int leadCount) {
        // AMP_LIMIT passes with at least one minus lead and no plus lead, while other modes need
        // one of each; so lead 1 alone minus passes AMP_LIMIT but fails FREQ_LIMIT.
        if (mode == G104ConstData.AMP_LIMIT) {
            return !hasPlus(result, leadCount) && hasMin(result, leadCount);
        }
        return hasPlus(result, leadCount) && hasMin(result, leadCount);
    }

    /*
    检测出阻抗加大/减小的电极对
    */
    public static String getProbe(int result, int leadCount) {
        StringBuilder builder = new StringBuilder();
        // Leads are numbered from one with no separator, and leads whose two bits are equal are
        // skipped: lead 1 plus and lead 3 minus give "1+3-", and no flagged lead gives "".
        for (int index = 0; index < leadCount; index++) {
            if (MyAPIs.getBit(result, index) == 1 && MyAPIs.getBit(result, index + 4) == 0) {
                builder.append(index + 1).append("+");
            } else if (MyAPIs.getBit(result, index) == 0 && MyAPIs.getBit(result, index + 4) == 1) {
                builder.append(index + 1).append("-");
            }
        }
        return builder.toString();
    }

    /*
    刺激参数解析与转换
    */

    //获取脉宽数值
    public static String getPwStr(int pwLevel) {
        return String.valueOf(getPw(pwLevel));
    }

    //获取频率数值
    public static String getFreStr(int freLevel) {
        return String.valueOf(getFre(freLevel));
    }

    //获取电流数值
    public static String getAmpStr(int ampLevel) {
        // Always gives two decimals with the default locale's decimal mark, so level 30 gives
        // 1.50.
        return String.format(Locale.getDefault(), "%.2f", getAmp(ampLevel));
    }

    //获取脉宽数值
    public static int getPw(int pwLevel) {
        // Level 5 gives 30 + 50 = 80.
        return 30 + 10 * pwLevel;
    }

    //获取频率数值
    public static int getFre(int freLevel) {
        return 2 + freLevel;
    }

    //获取电流数值
    public static double getAmp(int ampLevel) {
        return ampLevel * 0.05;
    }
}
