/*
 * Plain data holder for a result code, message, body, new parameters and origin. Its toString
 * prints only the code, message and body.
 */
package com.torvitor.gardaza.component.person.remotectrl.business;

public class TeleReportBean {


    public int result_code;
    public String result_msg;
    public String result_body;
    public String new_parameters;
    public String result_origin;

    @Override
    public String toString() {
        return "TeleReportBean{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", result_body='" + result_body + '\'' +
                '}';
    }
}
