/*
 * Converts raw G102 readings and flags into results: ADC counts into volts, battery states and
 * impedance figures, bit masks into probe strings and checks, and channel indices into parameter
 * pairs for CommandBuilder. Voltage mode comes from the telemeter of the pulser that
 * ProtocolFactory returns for 3, so that pulser must be a G102Pulser or the cast throws
 * ClassCastException.
 */
package com.torvitor.gardaza.support.command.device.g102;

import com.torvitor.gardaza.support.command.FinalString;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.ProtocolFactory;
import com.torvitor.gardaza.support.command.device.g102.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;
import com.torvitor.gardaza.utils.NumberFormatUtils;

public class G102ParamParser {
	/**
	 * Returns what flag.isBitValue0(14) reports; G102Pulser uses this to pick bit 7 of the channel
	 * byte.
	 */
	public static boolean isVoltageMode() {
		Telemeter t = ((G102Pulser) ProtocolFactory.getPulser(3)).telemeter;
		if (t.flag.isBitValue0(14)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With isBase the pair goes to getElecResult. Otherwise, if data*0.1 is under 0.01 (data 0 or
	 * below) the result is 0, else it is d*50/(data*0.1) truncated, minus 50; d=100, data=50 gives
	 * 5000/5 - 50 = 950.
	 */
	public static int getThpyResult(int d, int data, boolean isBase) {
		if (isBase) {
			return getElecResult(d, data);
		} else {
			double div = ((double) data) * 0.1;
			if (div < 10 * 0.001) {
				return 0;
			} else {
				return (int) (((double) d) * 0.05 * 1000 / div) - 50;
			}
		}
	}

	/**
	 * Divides (day-20) by 20 with integer truncation, clamps the result to 2..6, and scales it by
	 * 1.5 when waves < 1 and again when duration < 20, truncating each time, then multiplies by
	 * 1000; day=100, waves=0, duration=10 gives 4, 6, 9, so 9000, and the largest result is
	 * 6→9→13, so 13000.
	 */
	public static int getDelayTime(int day, int duration, int waves) {
		int d, w;
		d = (day - 20) / 20;
		if (d <= 2) {
			d = 2;
		}
		if (d >= 6) {
			d = 6;
		}
		w = d;
		if (waves < 1) {
			w = (int) (w * 1.5);
		}
		d = w;
		if (duration < 20) {
			d = (int) (d * 1.5);
		}
		return d * 1000;
	}

	/**
	 * Appends two values for idx 2 to 11: first 1 for idx 2–5 and 0 for 6–11, then a second value
	 * that is a single bit (16 to 128) for 2–5 and a two-bit mix such as 33 = 32 + 1 for 6–11; any
	 * other idx appends nothing.
	 */
	public static void addElecParam(CommandBuilder builder, int idx) {
		switch (idx) {
		case 2:
			builder.addParamInfo(1);
			builder.addParamInfo(16);
			break;
		case 3:
			builder.addParamInfo(1);
			builder.addParamInfo(32);
			break;
		case 4:
			builder.addParamInfo(1);
			builder.addParamInfo(64);
			break;
		case 5:
			builder.addParamInfo(1);
			builder.addParamInfo(128);
			break;
		case 6:
			builder.addParamInfo(0);
			builder.addParamInfo(33);
			break;
		case 7:
			builder.addParamInfo(0);
			builder.addParamInfo(65);
			break;
		case 8:
			builder.addParamInfo(0);
			builder.addParamInfo(129);
			break;
		case 9:
			builder.addParamInfo(0);
			builder.addParamInfo(66);
			break;
		case 10:
			builder.addParamInfo(0);
			builder.addParamInfo(130);
			break;
		case 11:
			builder.addParamInfo(0);
			builder.addParamInfo(132);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts v with getVoltageR, rounds it through NumberFormatUtils.DECIMAL, and maps the
	 * 3.75–4.05 V span linearly onto 0..1, clamping values outside it; v=190 gives 3.90 V, del
	 * 0.15, about 0.5.
	 */
	public static double getRemainPowerR(int v) {
		double del = Double.parseDouble(NumberFormatUtils.DECIMAL.format(getVoltageR(v))) - G102ConstData.VOLTAGE_EMPTY_G102R;
		if (del < 0) {
			return 0;
		} else if (del >= G102ConstData.VOLTAGE_FULL_G102R
				- G102ConstData.VOLTAGE_EMPTY_G102R) {
			return 1;
		} else {
			return del / (G102ConstData.VOLTAGE_FULL_G102R - G102ConstData.VOLTAGE_EMPTY_G102R);
		}
	}

	/**
	 * Converts the count at start*16+8 to volts with getVoltage and rounds it through DECIMAL
	 * before picking strButtState 0, 1 or 2; start=127 gives count 2040, about 2.463 V, state 0,
	 * while start=100 gives 1608, about 1.941 V, state 2.
	 */
	public static String getRemainPower(int start) {
		double v = Double.parseDouble(NumberFormatUtils.DECIMAL.format(G102ParamParser.getVoltage(start * 16 + 8)));
		if (v >= G102ConstData.VOLTAGE_LOW_G102) {
			return FinalString.strButtState[0];
		} else if (v < G102ConstData.VOLTAGE_EOS_G102) {
			return FinalString.strButtState[2];
		} else {
			return FinalString.strButtState[1];
		}
	}

	/**
	 * Same mapping with the G102T thresholds, but it compares the unrounded voltage and needs
	 * strictly more than 2.44 for state 0.
	 */
	public static String getRemainPowerT(int start) {
		double v = getVoltage(start * 16 + 8);
		if (v > G102ConstData.VOLTAGE_LOW_G102T) {
			return FinalString.strButtState[0];
		} else if (v < G102ConstData.VOLTAGE_EOS_G102T) {
			return FinalString.strButtState[2];
		} else {
			return FinalString.strButtState[1];
		}
	}

	/**
	 * For d == 1 it passes when some pair reads as minus and none as plus; for any other d it
	 * needs at least one of each, looking only at the first th pairs.
	 */
	public static boolean checkPramResult(int r, int d, int th) {
		if (d == 1) {
			if (!hasPlus(r, th) && hasMin(r, th)) {
				return true;
			}
		} else {
			if (hasPlus(r, th) && hasMin(r, th)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pair i is minus when MyAPIs.getBit reads 0 at i and 1 at i+4; hasPlus below is the mirror
	 * case, and both return false when th is 0 or below.
	 */
	static boolean hasMin(int r, int th) {
		for (int i = 0; i < th; i++) {
			if (MyAPIs.getBit(r, i) == 0 && MyAPIs.getBit(r, i + 4) == 1) {
				return true;
			}
		}
		return false;
	}

	static boolean hasPlus(int r, int th) {
		for (int i = 0; i < th; i++) {
			if (MyAPIs.getBit(r, i) == 1 && MyAPIs.getBit(r, i + 4) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends i+u and a sign for each plus or minus pair among the first th and skips pairs whose
	 * two bits match; r=0x21, u=1, th=4 gives "1+2-".
	 */
	public static String getProbe(int r, int u, int th) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < th; i++) {
			if (MyAPIs.getBit(r, i) == 1 && MyAPIs.getBit(r, i + 4) == 0) {
				s.append(i + u);
				s.append("+");
			} else if (MyAPIs.getBit(r, i) == 0 && MyAPIs.getBit(r, i + 4) == 1) {
				s.append(i + u);
				s.append("-");
			}
		}
		return s.toString();
	}

	/**
	 * Scales data to Uc = data*1.236/4095, takes I = cntCureCurr*0.05 - Uc through a float cast,
	 * and returns 20*I/Uc truncated; data=4095, cntCureCurr=30 gives Uc 1.236, I 0.264, result 4.
	 */
	public static int getElecResult(int data, int cntCureCurr) {
		double Uc = data * 1.236 / 4095;
		double I = (float) (cntCureCurr * 0.05 - Uc);
		if (Uc < 0.000001) {
			return 0x186A0;
		} else if (I < 0.000001) {
			I = 0.0;
		}
		return (int) (I / (Uc / 20));
	}

	/**
	 * Scales a count by 4.944/4095, so 4095 maps to 4.944 V; a negative count gives -1.
	 */
	public static double getVoltage(int data) {
		double v = data * 1.236 * 4 / 4095;
		if (v < 0) {
			return -1;
		} else {
			return v;
		}
	}

	/**
	 * Offsets by 200 and divides by 100, so 175 gives 3.75, the empty level used by
	 * getRemainPowerR.
	 */
	public static double getVoltageR(int data) {
		return (double) (data + 200) / 100;
	}
}
