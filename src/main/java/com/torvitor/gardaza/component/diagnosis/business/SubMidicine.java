/*
 * Holds one medicine intake entry as three time text fields.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;

public class SubMidicine implements Serializable {
    public String medicine_time;
    public String time_sub;
    public String eat_time;
}
