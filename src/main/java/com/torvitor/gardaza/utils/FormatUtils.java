/*
 * Static formatting and conversion helpers. They build money strings from string-resource
 * templates or from integer amounts in fen, mask phone numbers, and check phone numbers and
 * 18-digit ID numbers. They also take age and sex from ID digits, turn full-width characters into
 * half-width ones, and convert between ints and bytes in both byte orders. No method keeps state,
 * and the templates are read from the application's resources through SystemTools.
 */
package com.torvitor.gardaza.utils;

import android.text.TextUtils;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 格式化工具类
 */
public class FormatUtils {
    public static String getMoneyFormat(String money) {
        if (money == null) {
            money = "0.00";
        }
        return SystemTools.getApplication().getString(R.string.money_format, money);
    }

    public static String getMoneyFormatWithSymbol(String str) {
        if (str == null) {
            str = "0";
        }
        return SystemTools.getApplication().getString(R.string.money_format_symbol, str);
    }

    //舍掉小数部分
    public static String getMoneyFormatWithoutDecimal(String money) {
        if (money == null) {
            return "0 元";
        }

        // Drops the last three characters, which expects a two-decimal string: "12.50" becomes "12
        // 元". Input shorter than three characters throws StringIndexOutOfBoundsException.
        return money.substring(0, money.length() - 3) + " 元";

    }


    //舍掉最小位
    public static String getMoneyFormatOneDecimal(String money) {
        if (money == null) {
            return "0.0";
        }

        // Drops only the last character, so "12.50" becomes "12.5", and an empty string throws.
        return money.substring(0, money.length() - 1);

    }

    public static String getMoneyFormatTwoSymbol(Integer money) {
        int yuan = 0;
        int jiao = 0;
        int fen = 0;
        if (money == null || money <= 0) {
            return "0";
        } else {
            // The amount is in fen: 1205 splits into 12, 0 and 5 and returns "12.05", 1250 returns
            // "12.5", and 1200 returns "12".
            yuan = money / 100;
            money = money % 100;
            jiao = money / 10;
            fen = money % 10;
            if (fen > 0) {
                return yuan + "." + jiao + fen;
            } else {
                if (jiao > 0) {
                    return yuan + "." + jiao;
                } else {
                    return yuan + "";
                }
            }
        }

    }

    //分转元，去掉末尾的0
    public static String getMoneyFormatNewSymbol(Integer money) {
        int yuan = 0;
        int jiao = 0;
        int fen = 0;
        // Same split as getMoneyFormatTwoSymbol with " 元" appended; null, zero and negative
        // amounts give "0 元".
        if (money == null || money <= 0) {
            return "0 元";
        } else {
            yuan = money / 100;
            money = money % 100;
            jiao = money / 10;
            fen = money % 10;
            if (fen > 0) {
                return yuan + "." + jiao + fen + " 元";
            } else {
                if (jiao > 0) {
                    return yuan + "." + jiao + " 元";
                } else {
                    return yuan + " 元";
                }
            }
        }
    }

    //医生擅长
    public static String getMajorIn(String majorIn) {
        if (TextUtils.isEmpty(majorIn)) {
            majorIn = "未填写";
        }
        return "擅长：" + majorIn;
    }


    /**
     * 验证身份证
     *
     * @param idcard
     */
    public static boolean validateIdcard(String idcard) {
        idcard = idcard.toUpperCase();
        // Needs 17 digits followed by a digit or X. Because the string is upper-cased first, a
        // lowercase x is also accepted.
        if (idcard == null || idcard.length() != 18 || !idcard.matches("\\d{17}[0-9X]")) {
            return false;
        }
        // The weighted sum of the first 17 digits modulo 11 picks the expected check character
        // from vChar. For example, a remainder of 2 expects X.
        int[] iVin = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] vChar = "10X98765432".toCharArray();
        char[] cIdcard = idcard.toCharArray();
        int iSum = 0;
        for (int i = 0; i < 17; i++) {
            iSum += Character.getNumericValue(cIdcard[i]) * iVin[i];
        }
        return vChar[iSum % 11] == cIdcard[17];
    }

    /**
     * 手机号判定是否合法
     *
     * @param phoneNumber 手机号为11位,第一位为1
     * @return true 位数及首位合法, false 不合法
     */
    public static boolean checkTelephoneNumber(CharSequence phoneNumber) {
        String regex = "^(1)\\d{10}$";
        // Any 11-digit string that starts with 1 passes. The pattern is compiled again on every
        // call.
        return Pattern.compile(regex).matcher(phoneNumber).matches();
    }


    /**
     * 设置星号*
     *
     * @param telephone   电话号码
     * @param beforeCount 之前留几位
     * @param afterCount  之后留几位
     */
    public static String setStar(String telephone, int beforeCount, int afterCount) {
        //留几位就把剩余的数字中的 留位数减掉,
        int count = telephone.length() - beforeCount - afterCount;

        // If the digits to keep cover the whole string, every character is masked.
        if (count < 1) {
            return telephone.replaceAll(".", "*");
        }
        //当前头尾保留的数字的位数
        String regex = "(\\d{" + beforeCount + "})\\d{" + count + "}(\\w{" + afterCount + "})";
        // The replacement keeps groups 1 and 2 and puts one * for each hidden character, so
        // setStar("13812345678", 3, 4) gives "138****5678". If the head and middle are not digits
        // the pattern does not match, and the input comes back unmasked.
        StringBuilder builder = new StringBuilder();
        builder.append("$1");
        for (int i = 0; i < count; i++) {
            builder.append("*");
        }
        builder.append("$2");
        return telephone.replaceAll(regex, builder.toString());
    }


    /**
     * 由身份证号码获得年龄
     *
     * @param idNo
     */
    public static int IdNoToAge(String idNo) {
        int birthYear;
        // An 18-digit number holds the four-digit birth year at indexes 6 to 9.
        if (idNo.length() == 18) {
            String timess = idNo.substring(6, 6 + 4);
            birthYear = Integer.parseInt(timess);
        } else {
            // A 15-digit number holds only the last two digits of a 19xx birth year.
            String timess = idNo.substring(6, 6 + 2);
            birthYear = 1900 + Integer.parseInt(timess);
        }
        // The age is a plain difference of years, so it does not check whether the birthday has
        // passed this year.
        return Integer.parseInt(DateFormatUtils.parseYear(Calendar.getInstance().getTime())) - birthYear;
    }


    /**
     * 由身份证号码获得性别  1男，2女
     *
     * @param idNo
     */
    public static int IdNoToSex(String idNo) {
        String sex;
        // The sex digit is at index 16 in an 18-digit number and at index 14 otherwise; an odd
        // digit maps to 1 and an even digit to 2.
        if (idNo.length() == 18) {
            sex = idNo.substring(16).substring(0, 1);
        } else {
            sex = idNo.substring(14, 15);
        }
        int intSex = Integer.parseInt(sex);
        return (intSex % 2 == 0) ? 2 : 1;
    }


    /**
     * 全角转半角
     *
     * @param input
     */
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Characters from 65281 to 65374 are shifted down by 65248, which lands them on 33 to
            // 126, the printable ASCII range.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * int转换byte数组（低位在前）
     *
     * @param value int值
     * @param byteNum 数组长度
     * @return byte数组
     */
    public static byte[] intToByte(int value, int byteNum) {
        // Low byte first: intToByte(0x01020304, 4) gives {04, 03, 02, 01}. A byteNum below 4 keeps
        // only the low bytes.
        byte[] ret = new byte[byteNum];
        for (int i = 0; i < byteNum; i++) {
            ret[i] = (byte) ((value >> 8 * i) & 0xff);
        }
        return ret;
    }



    public static byte[] getVersionName(String versionName,int length){
        byte[] temp = new byte[length];

        // Each dot-separated part becomes one byte, so "1.2.3" with length 3 gives {1, 2, 3}.
        // Fewer parts than length throws ArrayIndexOutOfBoundsException, and a part above 127
        // wraps to a negative byte.
        String[] splits = versionName.split("\\.");
        for (int i = 0; i < length; i++) {

            temp[i] = (byte) Integer.parseInt(splits[i]);

        }
        return temp;
    }

    public static int byteToint(byte[] byt){
        // High byte first, the opposite order to intToByte: {0, 0, 1, 2} gives 258. At least four
        // bytes are required.
        return ((byt[0] & 0xff) << 24) | ((byt[1] & 0xff) << 16) | ((byt[2] & 0xff) << 8) | ((byt[3] & 0xff) << 0);
    }

    public static byte[] intTobyteNumber(int i){

        // High byte first to match byteToint, so byteToint(intTobyteNumber(x)) returns x.
        byte[] temp = new byte[4];
        temp[3] = (byte) (i >> 0);
        temp[2] = (byte) (i >> 8);
        temp[1] = (byte) (i >> 16);
        temp[0] = (byte) (i >> 24);
        return temp;
    }
}
