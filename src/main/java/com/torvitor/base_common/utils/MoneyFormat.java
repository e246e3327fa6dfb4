package com.torvitor.base_common.utils;

import java.math.BigDecimal;

/**
 * Money amounts: fen (cents) as numbers or numeric text to yuan with two decimals.
 */
public class MoneyFormat {

    /**
     * 1234 gives "12.34"; null or unreadable text gives "0.00".
     */
    public static String fenToYuan(Object fen) {
        BigDecimal value;
        try {
            value = fen == null ? BigDecimal.ZERO : new BigDecimal(fen.toString().trim());
        } catch (NumberFormatException e) {
            value = BigDecimal.ZERO;
        }
        return value.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
