/*
 * Holds one eating event with its time text, description, and category code and name; unlike
 * DbsChartMedicine it has no init.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;

public class EatingBean implements Serializable {
    public String eventTime;
    public String eventInfo;
    public int category;
    public String categoryName;
}
