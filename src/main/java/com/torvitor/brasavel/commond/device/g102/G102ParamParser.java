/*
 * Static helpers that turn raw G102 readings into physical values and build electrode test
 * parameters. ADC counts are converted to volts with the 1.236 coefficient over a 4095 full scale,
 * and these volts feed the battery state checks and the impedance results. isVoltageMode reads the
 * telemetry flag of the pulser that ProtocolFactory returns for index 3. Electrode test result
 * bytes hold two bits per channel, bit i and bit i+4, and the polarity check and probe-string
 * helpers read each channel's polarity from that pair.
 */
package com.torvitor.brasavel.commond.device.g102;

import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.NumberFormatUtils;

/**
 * 通信协议
 */
public class G102ParamParser {

    /**
     * 是否为恒压模式
     * @return true 恒压，false 恒流
     */
    public static boolean isVoltageMode() {
        // The cast expects ProtocolFactory to return a G102Pulser for index 3, and the answer
        // comes from bit 14 of the two-byte flag already loaded into its telemeter.
        return ((G102Pulser) ProtocolFactory.getPulser(3)).telemeter.flag.isBitValue0(14);
    }


    /**
     * 计算阻抗之后处理函数:
     *
     * @param isVoltageMode true:恒压， false： 恒流
     */
    public static int getThpyResult(int data, int electorCount, boolean isVoltageMode) {
        // The constant-current branch divides a voltage (data × 0.05) by a current (count × 0.1),
        // scales by 1000 and subtracts 50.
        int finalData;
        if (isVoltageMode) {
            // 恒压模式
            finalData = G102ParamParser.getElecResult(data, electorCount);
        } else {
            // 恒流模式
            double currentCousumeOneRes = data * 0.05d;
            double currentCousumePerRes = electorCount * 0.1d;
            // Zero electrodes gives a zero current, so the method returns 0 instead of dividing;
            // e.g. data 20 with count 2 gives 1.0 × 1000 / 0.2 − 50 = 4950.
            if (currentCousumePerRes < 0.01) {
                finalData = 0;
            } else
                finalData = (int) (currentCousumeOneRes * 1000 / currentCousumePerRes) - 50;  //电阻值= 电压/电流
        }
        return finalData;
    }

    public static int getDelayTime(int baseTCLK, int tVLK, int clk) {
        //进间歇时间延时时间
        int delayTime = (baseTCLK - 0x14) / 0x14;

        if (delayTime <= 2) {
            delayTime = 2;
        }
        if (delayTime >= 6) {
            delayTime = 6;
        }

        double int3 = delayTime;

        if (clk < 1) {
            int3 *= 1.5;
        }
        int delay = (int) int3;

        //出间歇阀值
        int tIR = tVLK;
        if (tIR < 20) {
            delay = (int) (delay * 1.5);
        }
        return delay * 1000;
    }

    /**
     * Appends two parameter bytes for test numbers 2 to 11: a first byte of 1 pairs with the
     * single-bit values 0x10..0x80, and 0 pairs with two-bit combinations; any other number
     * appends nothing, which leaves the command two bytes shorter.
     */
    public static void addElecParam(CommandBuilder cmd, int test) {
        switch (test) {
            case 2:
                cmd.addParamInfo(1);
                cmd.addParamInfo(0x10);
                break;
            case 3:
                cmd.addParamInfo(1);
                cmd.addParamInfo(0x20);
                break;
            case 4:
                cmd.addParamInfo(1);
                cmd.addParamInfo(0x40);
                break;
            case 5:
                cmd.addParamInfo(1);
                cmd.addParamInfo(0x80);
                break;
            case 6:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x21);
                break;
            case 7:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x41);
                break;
            case 8:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x81);
                break;
            case 9:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x42);
                break;
            case 10:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x82);
                break;
            case 11:
                cmd.addParamInfo(0);
                cmd.addParamInfo(0x84);
                break;
            default:
                break;
        }
    }

    public static double getRemainPowerR(int voltage) {
        double res = G102ConstData.VOLTAGE_EMPTY_G102R;
        // The voltage is r/100 + 2, formatted with NumberFormatUtils.DECIMAL and parsed back, then
        // placed between 3.75 V and 4.05 V and clamped to 0..1; e.g. r 190 gives 3.90 V and (3.90
        // − 3.75) / 0.30 = 0.5.
        double remainPower = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltageR(voltage))) - res;
        if (remainPower < 0)
            remainPower = 0;
        else {
            double voltageRange = (G102ConstData.VOLTAGE_FULL_G102R - G102ConstData.VOLTAGE_EMPTY_G102R);
            remainPower = (remainPower >= voltageRange ? 1 : remainPower / voltageRange);
        }
        return remainPower;
    }

    public static String getRemainPower(int power) {
        // The power value is scaled by 16 with an offset of 8 before conversion; e.g. 127 gives
        // 2040, about 2.46 V, which is at least 2.45 and returns state 0.
        int data = power * 16 + 8;
        double value = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(data)));
        if (value >= G102ConstData.VOLTAGE_LOW_G102) {
            return FinalString.strButtState[0];
        } else if (value < G102ConstData.VOLTAGE_EOS_G102) {
            return FinalString.strButtState[2];
        } else
            return FinalString.strButtState[1];
    }

    public static String getRemainPowerT(int power) {
        int data = power * 16 + 8;
        // Unlike getRemainPower, this compares the unrounded voltage and uses strict greater-than
        // at the upper threshold, so exactly 2.44 V gives state 1.
        double value = getVoltage(data);

        if (value > G102ConstData.VOLTAGE_LOW_G102T) {
            return FinalString.strButtState[0];
        } else if (value < G102ConstData.VOLTAGE_EOS_G102T) {
            return FinalString.strButtState[2];
        } else
            return FinalString.strButtState[1];
    }


    /**
     * @param parity            一个电极服务
     * @param channelAmount     通道数量，即构成一对电极需要通道 2，4 等
     */
    public static boolean checkPramResult(int service, int parity,
                                          int channelAmount) {
        // For parity 1 the check passes only when no channel shows the bit i = 1, bit i+4 = 0
        // pattern and at least one channel shows the reverse; any other parity needs both patterns
        // present.
        if (parity == 1)//阳极
            return (!hasPlus(service, channelAmount) && hasMin(service, channelAmount));
            //阴极
        else
            return (hasPlus(service, channelAmount) && hasMin(service, channelAmount));
    }

    /**
     * 当电极处于阴极时，出现阳极性
     * 这样的错误
     *
     * @param channelAmount 通道数量，即构成一对电极需要通道 2，4 等
     */
    static boolean hasMin(int electorRetVal, int channelAmount) {
        // Scans channels 0 to channelAmount − 1 and returns on the first channel whose low bit is
        // 0 and whose bit four places higher is 1.
        for (int i = 0; i < channelAmount; i++)
            if (MyAPIs.getBit(electorRetVal, i) == 0 && MyAPIs.getBit(electorRetVal, i + 4) == 1)
                return true;
        return false;
    }

    /**
     * 当电极处于阳极时，出现阴极性
     * 这样的错误
     */
    static boolean hasPlus(int electorRetVal, int channelAmount) {
        // Mirror of hasMin: returns true on the first channel with low bit 1 and high bit 0.
        for (int i = 0; i < channelAmount; i++)
            if (MyAPIs.getBit(electorRetVal, i) == 1
                    && MyAPIs.getBit(electorRetVal, i + 4) == 0)
                return true;
        return false;
    }

    public static String getProbe(int result, int offset, int channelAmount) {
        StringBuilder sb = new StringBuilder();
        // Each channel whose two bits differ adds its number plus offset, followed by + or -, and
        // channels with matching bits add nothing; e.g. result 0x21, offset 1, 2 channels gives
        // "1+2-".
        for (int i = 0; i < channelAmount; i++) {
            if (MyAPIs.getBit(result, i) == 1
                    && MyAPIs.getBit(result, i + 4) == 0)
                sb.append(i + offset).append("+");
            else if (MyAPIs.getBit(result, i) == 0
                    && MyAPIs.getBit(result, i + 4) == 1)
                sb.append(i + offset).append("-");
        }
        return sb.toString();
    }

    public static int getElecResult(int data, int electorCount) {
        // res is the count in volts; internalE, count × 0.05 − res cast through float, is clamped
        // at 0 and divided by res/20, and a near-zero res returns 100000; e.g. data 100, count 2
        // gives res ≈ 0.0302, internalE ≈ 0.0698, result 46.
        double res = (rawV * data) / 4095.0;
        double internalE = (float) (0.05 * electorCount - res);
        return (res < 0.000001) ? 100000 : (int) ((internalE < 0.000001 ? 0.0 : internalE) / (res / 20.0));
    }

    // ADC 电压换算系数
    private static final double rawV = 1.236;

    /**
     * @param adcv : ADC 实际检测到的电压值
     */
    public static double getVoltage(int adcv) {

        // The count is multiplied by 4 on top of the rawV/4095 scale, so 4095 gives 4.944 V; a
        // negative count yields −1.
        double v = (rawV * adcv * 4) / 4095.0;

        if (v < 0) v = -1;
        return v;
    }

    public static double getVoltageR(int r) {
        // r counts hundredths of a volt above 2.00 V: 0 gives 2.00 V and 205 gives 4.05 V.
        return (r + 200) / 100.0;
    }

}
