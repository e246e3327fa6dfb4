package com.torvitor.pinscomponentremoteprogram.section.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A coupon from getCouponList. Prices are in fen. type 1 is a fixed-price coupon usable up to
 * cond_limit_price, type 2 takes special_price off once cond_limit_price is reached (0: no limit).
 * select is the screen's own pick state and is not sent by the server.
 */
public class DiscountCardBean implements Serializable {

    public int id;
    public String name;
    public String subtitle;
    public String description;
    public int type;
    public int special_price;
    public int cond_limit_price;
    public Date cond_start_date;
    public Date cond_end_date;
    public boolean available;
    public boolean select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getSpecial_price() {
        return special_price;
    }

    public int getCond_limit_price() {
        return cond_limit_price;
    }

    public Date getCond_start_date() {
        return cond_start_date;
    }

    public Date getCond_end_date() {
        return cond_end_date;
    }

    public boolean isAvailable() {
        return available;
    }
}
