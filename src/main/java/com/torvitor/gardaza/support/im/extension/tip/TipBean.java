/*
 * Serializable payload for a colored tip message that can be limited to a single user.
 */
package com.torvitor.gardaza.support.im.extension.tip;

import java.io.Serializable;

public class TipBean implements Serializable {
    public String msg;
    public int color;
    public boolean visible;
    public String visible_user_id;
}
