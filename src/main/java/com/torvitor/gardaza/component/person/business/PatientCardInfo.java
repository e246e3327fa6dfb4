/*
 * Flat holder for one patient card's data: user details, phone and addresses, hospital, doctor and
 * operation data, and product, electrode and wire models. Ids are ints, im_createdate is a long,
 * and most other values, operation_date included, are Strings.
 */
package com.torvitor.gardaza.component.person.business;

public class PatientCardInfo {

    public long im_createdate;
    public String user_telephone;
    public String doctor_name;
    public boolean isSelect;
    public String product_line;
    public String hospital_name;
    public String electrode_model;
    public String user_name;
    public String product_serial;
    public int hospital_id;
    public String user_ext1;
    public int operation_id;
    public int user_real_id;
    public String user_postaddr;
    public String product_name;
    public String wire_model;
    public int id;
    public String user_resaddr;
    public String user_province;
    public String patient_id;
    public String user_valid;
    public int user_id;
    public String user_city;
    public String type;
    public int mri_qualified;
    public String hospital_phone;
    public String product_type;
    public String user_ext2;
    public String operation_date;
    public String login_name;

}
