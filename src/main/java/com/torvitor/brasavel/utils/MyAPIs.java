/*
 * Byte and bit helpers for device frames. They set and read bits, build and check two checksum
 * formats, and format bytes as hex or binary text. They also convert between an integer serial
 * number and its text form. `generateCRC` and `validCRC` work as a pair: one appends a 16-bit
 * right-shifting checksum, and the other verifies a buffer that includes it. `GetSerialNum` and
 * `GetSN` encode and decode the same serial layout, and `GetSerial` caches the parsed numbers in a
 * static map.
 */
package com.torvitor.brasavel.utils;

import android.text.TextUtils;

import com.torvitor.brasavel.commond.StimulatorConst;

import java.util.HashMap;
import java.util.Locale;

/**
 * 各种工具API
 */

public class MyAPIs {
    /**
     * Java uses only the low five bits of the shift count, so an offset of 32 or more wraps: 33
     * sets bit 1. For example, `setBit1(4, 0)` gives 5.
     */
    public static int setBit1(int number, int offset) {
        if (offset < 0) {
            throw new RuntimeException("弄啥勒");
        }
        number |= (1 << offset);
        return number;
    }

    /**
     * Clears one bit, with the same offset wrapping as `setBit1`. For example, `setBit0(5, 0)`
     * gives 4.
     */
    public static int setBit0(int number, int offset) {
        if (offset < 0) {
            throw new RuntimeException("弄啥勒");
        }
        number &= ~(1 << offset);
        return number;
    }
    
    /**
     * 生成CRC码
     *
     * @param Source 源数组
     * @param Length CRC结果保存起始 index，即源数组长度
     */
    public static void generateCRC(byte[] Source, int Length) {
        // `CRC` holds the low byte and `POLYNOMIAL` the high byte of a 16-bit register. The
        // register starts at 0xFFFF, shifts right one bit at a time, and is XORed with 0xA001 when
        // the bit shifted out is 1. The array needs at least `Length + 2` slots because the low
        // byte is written at `Length` and the high byte after it.
        if (Source != null) {
            int CRC, POLYNOMIAL;
            int value_array[];
            value_array = new int[Length];
            CRC = 0xFF;
            POLYNOMIAL = 0XFF;
            for (int value = 0; value < Length; value++) {
                value_array[value] = Source[value] & 0xFF;
                CRC = CRC ^ value_array[value];
                for (int i = 0; i < 8; i++) {
                    int Lo = CRC / 2;//取整
                    int Hi = POLYNOMIAL / 2;//取整
                    //求最高位
                    if ((POLYNOMIAL & 0x01) == 0x01) {
                        Lo = Lo | 0x80;
                    }
                    if ((CRC & 0x01) == 0x01) {
                        POLYNOMIAL = Hi ^ 0xA0;
                        CRC = Lo ^ 0x01;
                    } else  //最低位为0不异或
                    {
                        POLYNOMIAL = Hi;
                        CRC = Lo;
                    }
                }
            }
            Source[Length] = (byte) CRC;
            Source[Length + 1] = (byte) POLYNOMIAL;
        }
    }

    /**
     * Same computation as `generateCRC`, but it returns the same array with the checksum appended,
     * or null for a null source.
     */
    public static byte[] generateCRCNew(byte[] Source, int Length) {
        if (Source != null) {
            int CRC, POLYNOMIAL;
            int value_array[];
            value_array = new int[Length];
            CRC = 0xFF;
            POLYNOMIAL = 0XFF;
            for (int value = 0; value < Length; value++) {
                value_array[value] = Source[value] & 0xFF;
                CRC = CRC ^ value_array[value];
                for (int i = 0; i < 8; i++) {
                    int Lo = CRC / 2;//取整
                    int Hi = POLYNOMIAL / 2;//取整
                    //求最高位
                    if ((POLYNOMIAL & 0x01) == 0x01) {
                        Lo = Lo | 0x80;
                    }
                    if ((CRC & 0x01) == 0x01) {
                        POLYNOMIAL = Hi ^ 0xA0;
                        CRC = Lo ^ 0x01;
                    } else  //最低位为0不异或
                    {
                        POLYNOMIAL = Hi;
                        CRC = Lo;
                    }
                }
            }
            Source[Length] = (byte) CRC;
            Source[Length + 1] = (byte) POLYNOMIAL;
            return Source;
        }
        return null;
    }

    /**
     * 验证CRC码
     *
     * @param Source 需要校验的源数组
     * @param Length 源数组长度
     * @return true校验通过
     */
    public static boolean validCRC(byte[] Source, int Length) {
        // Runs the same right-shifting checksum over all `Length` bytes, here with `POLYNOMIAL` as
        // the low byte and `CRC` as the high byte. `Length` must include the two appended checksum
        // bytes, because a correct frame leaves the register at zero. For example, after
        // `generateCRC(buf, n)`, `validCRC(buf, n + 2)` returns true.
        if (Source != null) {
            int[] SourceArray;
            int CRC = 0, POLYNOMIAL = 0;
            SourceArray = new int[Length];
            POLYNOMIAL = 0xFF;
            CRC = 0xFF;
            for (int index = 0; index < Length; index++) {
                SourceArray[index] = Source[index];
                SourceArray[index] = SourceArray[index] & 0xFF;
                POLYNOMIAL = POLYNOMIAL ^ SourceArray[index];
                for (int i = 0; i < 8; i++) {
                    int Lo = CRC / 2;//取整
                    int Hi = POLYNOMIAL / 2;//取整
                    //求最高位
                    if ((CRC & 0x01) == 0x01) {
                        Hi = Hi | 0x80;
                    }
                    if ((POLYNOMIAL & 0x01) == 0x01) {
                        CRC = Lo ^ 0xA0; //XOR 0xA0
                        POLYNOMIAL = Hi ^ 0x01;//XOR 0x01
                    } else {
                        //最低位为0不异或
                        CRC = Lo;
                        POLYNOMIAL = Hi;
                    }
                }
            }
            if (CRC == 0 && POLYNOMIAL == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks a left-shifting 16-bit checksum (start 0xFFFF, polynomial 0x1021). The checksum
     * covers the bytes after a 4-byte header and before the last two bytes, and those two bytes
     * hold the expected value.
     */
    public static boolean validCRCNew(byte[] data) {

        if (data.length < 8) {
            return false;
        }
        // For a 10-byte frame, `len` is 4, so bytes 4 to 7 are checked and bytes 8 and 9 hold the
        // checksum.
        int len = data.length - 6;
        byte[] command = new byte[len];
        System.arraycopy(data, 4, command, 0, data.length - 6);

        int crc = 0xffff;
        for (byte b : command) {
            // A negative byte is sign-extended by the shift, but the mask on the next line keeps
            // only the low 16 bits.
            crc ^= b << 8;
            crc &= 0xffff;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc <<= 1;
                    crc ^= 0x1021;
                    crc &= 0xffff;
                } else {
                    crc <<= 1;
                }
            }
        }
        // The stored checksum is little-endian: the last byte is the high byte.
        int crc2 = ((unsigned(data[data.length - 1])) << 8) + unsigned(data[data.length - 2]);
        return crc2 == crc;
    }

    private static final char[] UPPER_CASE_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I','J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Uses only the first 16 digits. Each byte becomes two uppercase digits plus a space, so 0xA5
     * gives "A5 " and the result ends with a space.
     */
    public static String toHexString(byte ... bb) {
        StringBuilder hexString = new StringBuilder();
        for (byte b: bb) {
            int toAppend = b >> 4 & 0xf;
            hexString.append(UPPER_CASE_DIGITS[toAppend]);
            toAppend = b & 0xf;
            hexString.append(UPPER_CASE_DIGITS[toAppend]).append(" ");
        }
        return hexString.toString();
    }

    /**
     * Treats the array as little-endian and prints the last byte first, with bytes separated by
     * spaces. For example, {0x01, (byte) 0x80} gives "10000000 00000001".
     */
    public static String toBinaryString(byte[] bytes) {
        StringBuilder bits = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; i--) {
            byte b = bytes[i];
            for (int j = 7; j >= 0; j--) {
                bits.append(MyAPIs.getBit(b, j));
            }
            if(i>0)bits.append(' ');
        }
        return bits.toString();
    }

    /**
     * Lowercase hex with no separators, padded to two digits per byte. For example, {0x0A, (byte)
     * 0xFF} gives "0aff".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    //由于byte为-128~127，all&0xFF,返回 0~255
    public static int unsigned(byte bt) {
        // For example, (byte) 0xF0 is -16, which becomes 240.
        return bt < 0 ? bt + 256 : bt;
    }

    /**
     * Works for negative values too, because the arithmetic shift still exposes the requested bit.
     */
    public static int getBit(int bt, int index) {
        int rights = bt >> index;
        return rights & 1;
    }

    /**
     * Little-endian: {0x34, 0x12} gives 0x1234. A fourth byte of 0x80 or more overflows to a
     * negative int, and any fifth byte adds nothing because 256 to the fourth power wraps to 0.
     */
    public static int intFrom(byte ... bb) {
        int value = 0;
        int ratio = 1;
        for(byte b: bb) {
            value += ratio * unsigned(b);
            ratio *= 256;
        }
        return value;
    }

    /**
     * A static cache shared by every caller. Entries are never removed, and the -1 result for
     * short strings is cached like any other value.
     */
    static HashMap<String, Integer> serialMap = new HashMap<String, Integer>();

    /**
     * Returns 0 for null or empty input before the cache is used. Input that makes `GetSerialNum`
     * throw propagates and is not cached.
     */
    public static int GetSerial(String serialNum) {
        if(TextUtils.isEmpty(serialNum)) return 0;
        if(!serialMap.containsKey(serialNum)) { //确实没有缓存过
            serialMap.put(serialNum, GetSerialNum(serialNum));
        }
        return serialMap.get(serialNum);
    }
    /**
     * Decodes six-character serials: the first two decimal digits plus 10 go to bits 16 and up,
     * the third character is one hex digit at bits 12 to 15, and the rest is a decimal count. For
     * example, "031123" gives 13·65536 + 1·4096 + 123 = 856187.
     */
    public static int GetSerialNum(String serial) {
        if (serial == null || serial.length() < 6) {
            return -1;
        }
        if ("FFFFFF".equalsIgnoreCase(serial)) {// 兼容FFFFFF
            return 0xFFFFFF;
        }
        return (Integer.valueOf(serial.substring(0, 2)) + 10) * 0x10000
                + Integer.parseInt(serial.substring(2, 3), 16) * 0x1000
                + Integer.valueOf(serial.substring(3));
    }

    /**
     * Builds the serial from bytes 2 to 4 as a 24-bit little-endian number. Arrays shorter than 5
     * bytes give an empty string.
     */
    public static String getPulserSerial(byte[] voltage){
        if (voltage.length < 5) return "";
        byte mainPcbId = voltage[1];
        int serial = MyAPIs.unsigned(voltage[2]) + MyAPIs.unsigned(voltage[3]) * 256 + MyAPIs.unsigned(voltage[4]) * 256 * 256;
        return GetSN(serial);
    }

    /**
     * The prefix comes from `StimulatorConst.SERIAL_PREFIX` keyed by `pcbID`, followed by the text
     * from `GetSN`.
     */
    public static String getSerialString(int serial, int pcbID) {
        String head = StimulatorConst.SERIAL_PREFIX.get(pcbID);
        return head + GetSN(serial);
    }

    /**
     * Reverses `GetSerialNum`. The value 0xFFFFFF maps back to "FFFFFF".
     */
    public static String GetSN(int serialNum) {
        if (serialNum == 0xFFFFFF) {
            return "FFFFFF";
        }

        String sn = "";
        // 小于856064为纯数字序列号，否则按 前两位+一位十六进制+计数 的格式拼接
        if (serialNum < 856064) {
            // Below the threshold, the number is printed as six zero-padded decimal digits. 856064
            // is 0xD1000, the value `GetSerialNum` gives for "031000".
            sn = String.format(Locale.getDefault(), "%06d", serialNum);
        } else {
            // For example, 856187 splits into count 123, inner 1 and first 13, which prints as
            // "031123" and round-trips the `GetSerialNum` example.
            int count = serialNum & 0x00000FFF;
            int inner = (serialNum >> 12) & 0x0000000F;
            int first = (serialNum >> 16) & 0x000000FF;
            // 1576960 is 0x181000. Above it, the count is printed with four digits and an "A" is
            // appended.
            if (serialNum > 1576960) {
                sn = String.format(Locale.getDefault(), "%02d%01X%04d", first - 10, inner, count) + "A";
            } else {
                sn = String.format(Locale.getDefault(), "%02d%01X%03d", first - 10, inner, count);
            }
        }
        return sn;
    }
}
