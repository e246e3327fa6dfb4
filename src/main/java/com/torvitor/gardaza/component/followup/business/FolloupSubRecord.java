/*
 * A serializable record of one subtask: its id, creation time and an integer finish value.
 */
package com.torvitor.gardaza.component.followup.business;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public class FolloupSubRecord implements Serializable {
    public int id;
    public Date createdate;
    public int finish;
}
