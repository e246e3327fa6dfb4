/*
 * Plain record of one command log entry, with no behaviour; times, command data and answer data
 * are Strings, ids and codes are ints, and nothing is validated or defaulted.
 */
package com.torvitor.gardaza.component.remotectrl.business;

public class CommandLog {
    public int Comm_id;
    public int Comm_stimid;
    public int User_id;
    public int Comm_source;
    public int Comm_type;
    public int Comm_submodel;
    public int Comm_model;
    public String Comm_starttime;
    public String Comm_stoptime;
    public int Createuserid;
    public String Createdate;
    public String Comm_cmddata;
    public String Comm_answerdata;
    public String Comm_note;
    public int Comm_errcode;
    public String Comm_device;

}
