/*
 * Plain data holder for one medicine entry: id, name, dose, frequency, description, note and
 * creation date. It has no behavior.
 */
package com.torvitor.gardaza.component.person.remotectrl.business;

import java.util.Date;

public class RemotectrlMedicine {
    public Date createdate;
    public String measuremed_description;
    public String measuremed_dose;
    public String measuremed_freq;
    public int measuremed_id;
    public String measuremed_name;
    public String measuremed_note;

}
