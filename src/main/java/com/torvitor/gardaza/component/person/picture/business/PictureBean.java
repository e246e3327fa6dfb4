/*
 * A serializable record of one picture entry, with public mutable fields and no validation or
 * defaults beyond Java's own.
 */
package com.torvitor.gardaza.component.person.picture.business;

import java.io.Serializable;
import java.util.Date;

public class PictureBean implements Serializable {
    public int id;
    public String message;
    public Date createdate;
    public String file_src;
    public String createuserid;
    public Date picture_date;
    public int picture_type;
    public String patient_id;
}
