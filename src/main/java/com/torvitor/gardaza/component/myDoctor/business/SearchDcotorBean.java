/*
 * Holds one search result: a user id and name plus a hospital id and name.
 */
package com.torvitor.gardaza.component.myDoctor.business;

public class SearchDcotorBean {
    public int user_id;
    public String user_name;
    public int hospital_id;
    public String hospital_name;
}
