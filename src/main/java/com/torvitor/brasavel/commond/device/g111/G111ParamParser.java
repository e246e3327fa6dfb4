/*
 * Static helpers that turn raw G111 telemetry into display values. Battery readings are scaled to
 * volts and then bucketed against per-board thresholds. The two version bytes are formatted into a
 * version string, and that string decides whether the normal or the alternate pulse-width and
 * frequency tables are returned. getBatteryResId maps a battery state string to an icon.
 */
package com.torvitor.brasavel.commond.device.g111;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.utils.NumberFormatUtils;

import java.util.Locale;

/**
 * <p>
 * G111参数解析器<br>
 * <b>只放置静态方法,并且参数为G111设备参数</b>
 */
public class G111ParamParser {

    /**
     * 电压换算
     *
     * @param adc ad值
     * @return 电压
     */
    public static double getVoltage(int adc) {
        // Linear scale from the ADC reading to volts, with 4095 as full scale. For example, 2248
        // gives 2248 * 4.944 / 4095 ≈ 2.714 V.
        return adc * 1.236 * 4 / 4095;
    }

    /**
     * 电量剩余运算
     *
     * @param model 主板类型
     * @param adc   电量值
     * @return 电量状态字符串
     */
    public static String getRemainPower(int model, int adc) {

        // 电量值换算为ad值后再换算为电压
        double voltage = getVoltage(adc * 16 + 8);
        // If the model is neither G111 nor G112, both thresholds stay 0. A non-negative voltage
        // then always passes the first check and reports the normal state.
        double voltageLow = 0;
        double voltageEOS = 0;
        // 获取当前主板类型并赋值相对应的最低和终止电压
        if (model == StimulatorConst.MODEL_G111) {
            voltageLow = G111ConstData.VOLTAGE_LOW_G111;
            voltageEOS = G111ConstData.VOLTAGE_EOS_G111;
        } else if (model == StimulatorConst.MODEL_G112) {
            voltageLow = G111ConstData.VOLTAGE_LOW_G112;
            voltageEOS = G111ConstData.VOLTAGE_EOS_G112;
        }

        // The thresholds are compared against the value after it has been formatted by
        // NumberFormatUtils.DECIMAL and parsed back, not against the raw double.
        voltage = Double.parseDouble(NumberFormatUtils.DECIMAL.format(voltage));

        // 判断电池电量,获取当前电池电压then更新电池电量
        if (voltage >= voltageLow) {
            return FinalString.strButtState[0]; // 电量正常
        }
        // Order matters: a reading at or above LOW has already returned. Below that, under EOS
        // gives index 2, and anything from EOS up to LOW falls through to index 1. For G111, 2.40
        // V returns index 1 and 2.10 V returns index 2.
        if (voltage < voltageEOS) {
            return FinalString.strButtState[2]; // 低于终止电压
        }

        return FinalString.strButtState[1]; // 小于低压
    }

    public static String[] getPW(G111Pulser pulser) {// PW

        // Only firmware that formats as V1.1.0 or V5.2.4 gets the alternate table.
        boolean normal = isVersionNormal(pulser);
        if (normal) {
            return FinalString.strPWVns;// PW-普通版本;
        }
        return FinalString.strPWVns2;// PW-老版本;
    }

    public static String[] getFreq(G111Pulser pulser) {// freq
        boolean normal = isVersionNormal(pulser);
        if (normal) {
            return FinalString.strFreqVns;// freq-普通版本;
        }

        return FinalString.strFreqVns2;// freq-老版本;
    }

    /**
     * 判定版本是否为1.1.0或5.2.4
     *
     * @return 版本不是V1.1.0或V5.2.4时为true
     */
    public static boolean isVersionNormal(G111Pulser pulser) {
        // Both version bytes come from the telemeter, so loadData must have filled it before this
        // is called.
        String version = getSoftVersion(pulser.telemeter.version1.intValue(),
                pulser.telemeter.version2.intValue());

        return !"V1.1.0".equals(version) && !"V5.2.4".equals(version);
    }

    public static String getSoftVersion(int ver1, int ver2) {
        if (ver2 >= 9) {
            // A second byte of 9 or more marks the L series: ver2 = 10 and ver1 = 23 give
            // "L2.2.3".
            return String.format(Locale.getDefault(), "L%d.%d.%d", ver2 - 8, ver1 / 10, ver1 % 10);
        }
        // ver1 supplies the last two digits through /10 and %10, so ver2 = 1 and ver1 = 10 give
        // "V1.1.0".
        return String.format(Locale.getDefault(), "V%d.%d.%d", ver2, ver1 / 10, ver1 % 10);
    }

    /**
     * 获取电池图标 by String
     *
     * @param remainPower 电量字符串
     * @return 图标id
     */
    public static int getBatteryResId(String remainPower) {
        // A switch on a null String throws NullPointerException. Any string other than "EOS" or
        // "LOW" maps to the fullest icon.
        switch (remainPower) {
            case "EOS":
                return R.mipmap.icon_battery_0;
            case "LOW":
                return R.mipmap.icon_battery_over0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    /**
     * 判断版本是否存在
     *
     * @param version 版本号
     */
    public static boolean checkG111Version(int version) {
        return version == 0x010A || version == 0x0518;
    }
}
