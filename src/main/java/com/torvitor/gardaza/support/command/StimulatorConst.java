/*
 * Shared stimulator constants: two pin-control flag bytes, integer model codes, and two tables
 * keyed by model code that give a display name and a serial-number prefix. Classes import it
 * statically, as ProtocolFactory does, and use the same codes as registry keys and switch labels.
 * Interface fields are implicitly public static final, but the two tables can still be changed
 * through put.
 */
package com.torvitor.gardaza.support.command;

import android.util.SparseArray;

public interface StimulatorConst {
    byte PINSCTRL_FLAG = 0X03;
    /**
     * A separate flag value is kept for the G106RS model beside the general one.
     */
    byte G106RS_PINSCTRL_FLAG = 0X02;
    /**
     * The codes are not contiguous; 24, 34 to 40 and 44 are unassigned. Each value must stay
     * distinct, because ProtocolFactory uses them as switch labels, where duplicates do not
     * compile, and as SparseArray keys, where duplicates overwrite each other.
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
    int MODEL_G125 = 42;
    int MODEL_G125R = 43;
    int MODEL_G101C = 45;


    /**
     * Double-brace initialisation fills an anonymous SparseArray subclass. Some codes share a
     * name: MODEL_G101ANEW gives "G101A", MODEL_G102NEW gives "G102" and MODEL_G102RNEW gives
     * "G102R". MODEL_G113R, MODEL_G106RST, MODEL_G125, MODEL_G125R and MODEL_G101C have no entry,
     * so get returns null for them.
     */
    SparseArray<String> MODEL_NAME = new SparseArray<String>() {
        {
            put(MODEL_G101, "G101");
            put(MODEL_G101A, "G101A");
            put(MODEL_G101ANEW, "G101A");
            put(MODEL_G101T, "G101T");
            put(MODEL_G102, "G102");
            put(MODEL_G102NEW, "G102");
            put(MODEL_G102R, "G102R");
            put(MODEL_G102RZ, "G102RZ");
            put(MODEL_G102RNEW, "G102R");
            put(MODEL_G102RS, "G102RS");
            put(MODEL_G102T, "G102T");
            put(MODEL_G111, "G111");
            put(MODEL_G112, "G112");
            put(MODEL_G114R, "G114R");
            put(MODEL_G115R, "G115R");
            put(MODEL_G131, "G131");
            put(MODEL_G132, "G132");
            put(MODEL_G132R, "G132R");
            put(MODEL_T902, "T902");
            put(MODEL_G122, "G122");
            put(MODEL_G122R, "G122R");
            put(MODEL_G103, "G103");
            put(MODEL_G104, "G104");
            put(MODEL_G104R, "G104R");
            put(MODEL_G105, "G105");
            put(MODEL_G106, "G106");
            put(MODEL_G106R, "G106R");
            put(MODEL_G134R, "G134R");
            put(MODEL_G106RS, "G106RS");
            put(MODEL_G107, "G107");
            put(MODEL_G107R, "G107R");
        }
    };
    /**
     * MODEL_G106RS, MODEL_G106RST, MODEL_G107R, MODEL_G113R, MODEL_G125, MODEL_G125R and
     * MODEL_G101C have no prefix. Some prefixes begin with others, such as GAP, GAPA and GAPA1, or
     * GKR and GKR0, so a serial number can start with more than one entry.
     */
    SparseArray<String> SERIAL_PREFIX = new SparseArray<String>() {
        {
            put(MODEL_G101, "GAP");
            put(MODEL_G102, "GBP");
            put(MODEL_G111, "GCP");
            put(MODEL_G101A, "GAPA");
            put(MODEL_G101T, "GAPT");
            put(MODEL_G102T, "GBPT");
            put(MODEL_G102R, "GBR");
            put(MODEL_G102RS, "GBRS");
            put(MODEL_G102RZ, "GBRZ");
            put(MODEL_G131, "GFP");
            put(MODEL_G132, "GGP");
            put(MODEL_G112, "GDP");
            put(MODEL_G101ANEW, "GAPA1");
            put(MODEL_G102NEW, "GBP1");
            put(MODEL_G102RNEW, "GBR1");
            put(MODEL_G114R, "GHR");
            put(MODEL_G115R, "GVR0");
            put(MODEL_G132R, "GJR");
            put(MODEL_T902, "T902");
            put(MODEL_G122, "GRP");
            put(MODEL_G122R, "GSR");
            put(MODEL_G103, "GKR");
            put(MODEL_G104, "GLP");
            put(MODEL_G104R, "GMR");
            put(MODEL_G105, "GNP");
            put(MODEL_G106, "GOP");
            put(MODEL_G106R, "GPR");
            put(MODEL_G134R, "GKR0");
            put(MODEL_G107, "GQP0");
        }
    };
}
