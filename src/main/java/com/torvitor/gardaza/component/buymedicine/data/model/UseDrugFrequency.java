/*
 * Holds an integer code and its display name in two public, mutable fields.
 */
package com.torvitor.gardaza.component.buymedicine.data.model;

public class UseDrugFrequency {
    public UseDrugFrequency(int code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public int code;
    public String displayName;

}
