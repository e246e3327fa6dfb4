package com.torvitor.brasavel.commond;

/**
 * Display texts shared by the pulser parsers.
 */
public class FinalString {
    /**
     * Battery states by index: 0 normal, 1 below the low limit, 2 below the end-of-service
     * limit. The getBatteryResId methods match "LOW" and "EOS" exactly.
     */
    public static final String[] strButtState = {"NORMAL", "LOW", "EOS"};

    /**
     * G111 pulse width (us) and frequency (Hz) choices. No file here lists how the two older
     * versions (V1.1.0 and V5.2.4, see G111ParamParser.isVersionNormal) differ, so their tables
     * repeat the current ones.
     */
    public static final String[] strPWVns = {"130", "250", "500", "750", "1000"};
    public static final String[] strPWVns2 = strPWVns;
    public static final String[] strFreqVns = {"1", "2", "5", "10", "15", "20", "25", "30"};
    public static final String[] strFreqVns2 = strFreqVns;
}
