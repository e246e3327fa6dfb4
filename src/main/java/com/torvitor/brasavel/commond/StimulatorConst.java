/*
 * Defines the integer model codes of the stimulators and two lookup tables keyed by those codes:
 * one gives a display name, the other a serial number prefix. Both tables are anonymous
 * SparseArray subclasses filled in instance initializer blocks once, when the interface is first
 * initialized; interface fields are implicitly public static final, so every implementer sees the
 * same two instances.
 */
package com.torvitor.brasavel.commond;

import android.util.SparseArray;

public interface StimulatorConst {
    /**
     * Codes run from 1 to 33 except 24, then jump to 41, so they cannot serve as dense array
     * indices; look models up through the tables.
     */
    int MODEL_G101 = 1;
    int MODEL_G102R = 2;
    int MODEL_G102 = 3;
    int MODEL_G111 = 4;
    int MODEL_G101A = 5;
    int MODEL_G101T = 6;
    int MODEL_G102T = 7;
    int MODEL_G102RS = 8;
    int MODEL_G131 = 9;
    int MODEL_G132 = 10;
    int MODEL_G112 = 11;
    int MODEL_G101ANEW = 12;
    int MODEL_G102NEW = 13;

    int MODEL_G102RNEW = 14;

    int MODEL_G114R = 15;
    int MODEL_G132R = 16;
    int MODEL_G103 = 17;
    int MODEL_G104 = 18;
    int MODEL_G104R = 19;
    int MODEL_G105 = 20;
    int MODEL_G106 = 21;
    int MODEL_G106R = 22;
    int MODEL_G102RZ = 23;
    int MODEL_T902 = 25;
    int MODEL_G122 = 26;
    int MODEL_G122R = 27;
    int MODEL_G134R = 28;
    int MODEL_G106RS = 29;
    int MODEL_G113R = 30;
    int MODEL_G106RST = 31;
    int MODEL_G107R = 32;
    int MODEL_G107 = 33;
    int MODEL_G115R = 41;

    byte PINSCTRL_FLAG = 0x03;
    byte G106RS_PINSCTRL_FLAG = 0x02;


    /**
     * 刺激器类型对应的名称
     */
    SparseArray<String> MODEL_NAME = new SparseArray<String>() {
        {
            // SparseArray.get returns null for a code with no entry; G107RPulser builds a
            // preference key from the name of MODEL_G107R, so changing that string changes the
            // stored key.
            this.put(MODEL_G101, "G101");
            this.put(MODEL_G102R, "G102R");
            this.put(MODEL_G102, "G102");
            this.put(MODEL_G111, "G111");
            this.put(MODEL_G101A, "G101A");
            this.put(MODEL_G101T, "G101T");
            this.put(MODEL_G102T, "G102T");
            this.put(MODEL_G102RS, "G102RS");
            this.put(MODEL_G131, "G131");
            this.put(MODEL_G132, "G132");
            this.put(MODEL_G112, "G112");
            this.put(MODEL_G101ANEW, "G101ANEW");
            // The newer G102 and G102R codes share display names with MODEL_G102 and MODEL_G102R,
            // so a name cannot be mapped back to a single code.
            this.put(MODEL_G102NEW, "G102");
            this.put(MODEL_G102RNEW, "G102R");


            this.put(MODEL_G114R, "G114R");
            this.put(MODEL_G132R, "G132R");
            this.put(MODEL_G103, "G103");
            this.put(MODEL_G104, "G104");
            this.put(MODEL_G104R, "G104R");
            this.put(MODEL_G105, "G105");
            this.put(MODEL_G106, "G106");
            this.put(MODEL_G106R, "G106R");
            this.put(MODEL_G102RZ, "G102RZ");
            this.put(MODEL_T902, "T902");
            this.put(MODEL_G122, "G122");
            this.put(MODEL_G122R, "G122R");
            this.put(MODEL_G134R, "G134R");
            this.put(MODEL_G106RS, "G106RS");
            this.put(MODEL_G113R, "G113R");

            // SparseArray keeps its keys sorted, so the order of these put calls does not matter.
            this.put(MODEL_G107, "G107");
            this.put(MODEL_G107R, "G107R");
            this.put(MODEL_G106RST, "G106RST");
            this.put(MODEL_G115R, "G115R");
        }
    };

    /**
     * 刺激器类型对应的序列号前缀
     */
    SparseArray<String> SERIAL_PREFIX = new SparseArray<String>() {
        {
            // Prefixes nest: a serial starting with GAPA1 also starts with GAPA and GAP, and one
            // starting with GBRS or GBR1 also starts with GBR, so a startsWith search must take
            // the longest match.
            this.put(MODEL_G101, "GAP");
            this.put(MODEL_G102R, "GBR");
            this.put(MODEL_G102, "GBP");
            this.put(MODEL_G111, "GCP");
            this.put(MODEL_G101A, "GAPA");
            this.put(MODEL_G101T, "GAPT");
            this.put(MODEL_G102T, "GBPT");
            this.put(MODEL_G102RS, "GBRS");
            this.put(MODEL_G131, "GFP");
            this.put(MODEL_G132, "GGP");
            this.put(MODEL_G112, "GDP");
            this.put(MODEL_G101ANEW, "GAPA1");
            this.put(MODEL_G102NEW, "GBP1");
            this.put(MODEL_G102RNEW, "GBR1");

            this.put(MODEL_G113R, "GTR0");
            this.put(MODEL_G114R, "GHR0");
            this.put(MODEL_G132R, "GJR");
            this.put(MODEL_G103, "GKP0");
            this.put(MODEL_G104, "GLP0");
            this.put(MODEL_G104R, "GMR0");
            this.put(MODEL_G105, "GNP0");
            this.put(MODEL_G106, "GOP0");
            this.put(MODEL_G106R, "GPR0");
            this.put(MODEL_G102RZ, "GBRZ0");
            this.put(MODEL_T902, "TA0");
            this.put(MODEL_G122, "GRP0");
            this.put(MODEL_G122R, "GSR0");
            this.put(MODEL_G134R, "GKR0");
            this.put(MODEL_G107, "GQP0");
            this.put(MODEL_G107R, "GQR0");
            this.put(MODEL_G106RS, "GPRS0");
            this.put(MODEL_G115R, "GVR0");
        }
    };

}
