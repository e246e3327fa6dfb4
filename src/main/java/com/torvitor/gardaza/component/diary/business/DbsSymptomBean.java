/*
 * Serializable holder for one symptom record: three strings and a string array, filled through
 * setters and also readable as public fields.
 */
package com.torvitor.gardaza.component.diary.business;

import java.io.Serializable;

public class DbsSymptomBean implements Serializable {
    public String symptom;
    public String degree;
    public String change;
    public String[] position;


    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setChange(String change) {
        this.change = change;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setPosition(String[] position) {
        this.position = position;
    }

    public String getSymptom(String symptom) {
        return  this.symptom;
    }
}
