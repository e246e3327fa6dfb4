package com.torvitor.pinscomponentremoteprogram.section.data;

import java.util.Date;

/**
 * Plain holder of public fields: a creation Date, an int id and five measuremed strings.
 */
public class RemotectrlMedicine {
    public Date createDate;
    public String measuremed_name;
    public String measuremed_description;
    public String measuremed_freq;
    public String measuremed_dose;
    public int measuremed_id;
    public String measuremed_note;
}
