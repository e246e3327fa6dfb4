/*
 * Reads only the is_double_therapy entry from JSON and reports whether its origin value equals 1.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class RemoteDoubleTherapyChecker {

    @SerializedName("is_double_therapy") public RemoteParamItem<JsonElement, JsonElement> is_double_therapy;

    public boolean isDoubleTherapy() {
        if (is_double_therapy == null || is_double_therapy.origin == null) {
            return false;
        }
        // getAsInt accepts a number or a numeric string, so 1 or "1" gives true and 2 gives false;
        // a value it cannot convert, such as "yes", ends in the catch and also gives false.
        try {
            int isDouble = is_double_therapy.origin.getAsInt();
            if (isDouble == 1) {
                return true;
            }
        } catch (Exception exception) {
            return false;
        }
        return false;
    }
}
