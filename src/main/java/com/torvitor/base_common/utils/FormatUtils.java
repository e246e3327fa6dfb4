package com.torvitor.base_common.utils;

import com.torvitor.base_common.R;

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

    public static String getMoneyFormatTwoSymbol(Integer money) {
        if (money == null || money <= 0) {
            return "0";
        }
        int yuan = money / 100;
        int jiao = money % 100 / 10;
        int fen = money % 10;
        if (fen > 0) {
            return yuan + "." + jiao + fen;
        }
        return jiao > 0 ? yuan + "." + jiao : yuan + "";
    }

    //分转元，去掉末尾的0
    public static String getMoneyFormatNewSymbol(Integer money) {
        return getMoneyFormatTwoSymbol(money) + " 元";
    }

    /**
     * int转换byte数组（低位在前）
     */
    public static byte[] intToByte(int value, int byteNum) {
        byte[] ret = new byte[byteNum];
        for (int i = 0; i < byteNum; i++) {
            ret[i] = (byte) ((value >> 8 * i) & 0xff);
        }
        return ret;
    }

    /**
     * "1.2.3" with length 3 gives {1, 2, 3}.
     */
    public static byte[] getVersionName(String versionName, int length) {
        byte[] temp = new byte[length];
        String[] splits = versionName.split("\\.");
        for (int i = 0; i < length; i++) {
            temp[i] = (byte) Integer.parseInt(splits[i]);
        }
        return temp;
    }
}
