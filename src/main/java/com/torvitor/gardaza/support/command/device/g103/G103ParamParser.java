/*
 * Turns raw G103 telemetry integers into display values. An ADC count becomes volts and then one
 * of three battery-state strings, and encoded amplitude, frequency and pulse width become scaled
 * numbers or strings.
 */
package com.torvitor.gardaza.support.command.device.g103;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.utils.NumberFormatUtils;

import java.util.Locale;

public class G103ParamParser {
	
	public static String getVoltagePercent(int voltage) {
		// The voltage is rounded through NumberFormatUtils.DECIMAL and parsed back, so the
		// thresholds are compared with the formatted value rather than the raw double.
		double cVol = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltage(voltage)));
		
		if (cVol >= G103ConstData.VOLTAGE_LOW_G103 ) {
			return FinalString.strButtState[0];
		}
		else if (cVol < G103ConstData.VOLTAGE_EOS_G103 ) {
			return FinalString.strButtState[2];
		}
		else {
			return FinalString.strButtState[1];
		}
	}
	
	/**
	 * Only the exact strings EOS and LOW select the lower icons; every other string gets the
	 * default icon, and a null argument throws from the string switch.
	 */
	public static int getBatteryResId(String batteryState) {
		switch (batteryState) {
			case "EOS":
				// 电池电量异常
				return R.mipmap.icon_battery_0;
			case "LOW":
				// 低电量
				return R.mipmap.icon_battery_over0;
			default:
				// 高电量
				return R.mipmap.icon_battery_over95;
		}
	}
	
	public static String getPwStr(int pw) {
		return String.valueOf(getPw(pw));
	}
	
	public static String getAmpStr(int amp) {
		// For example, amp 20 gives 20 * 0.05 = 1.00, printed with the default locale's decimal
		// separator.
		return String.format(Locale.getDefault(), "%.2f", (amp) * 0.05);
	}
	
	public static String getFreStr(int fre) {
		return String.valueOf(fre + 2);
	}
	
	public static double getAmp(int amp) {
		return (amp) * 0.05;
	}
	
	public static int getFre(int fre) {
		return fre + 2;
	}
	
	
	/**
	 * For example, pw 5 gives 30 + 50 = 80.
	 */
	public static int getPw(int pw) {
		return 30 + pw * 10;
	}
	
	/**
	 * Example: a raw value of 2000 gives 2000 * 1.236 * 4 / 4095 ≈ 2.41, which lies between 2.35
	 * and 2.44, so getVoltagePercent returns strButtState[1]. A negative input gives -1.
	 */
	public static double getVoltage(int voltage) {
		// raw ADC value scaled by the 1.236 V reference
		double v = (double) voltage * 1.236 * 4d / 4095d;
		return v >= 0 ? v : -1;
	}
	
}
