package com.torvitor.gardaza.component.diary.business;

import java.io.Serializable;

/**
 * One medicine of a DBS diary entry (the event_info JSON list of category 4): its name and dose.
 * Serializable, as AddDrugAIActivity hands it back in an intent extra.
 */
public class DbsMidicineBean implements Serializable {
    public String name;
    public String dose;

    public void setName(String name) {
        this.name = name;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }
}
