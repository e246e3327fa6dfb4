/*
 * Plain data holder for a response carrying a result code, a message, an instruction body and new
 * parameters. toString prints all four fields.
 */
package com.torvitor.gardaza.component.person.remotectrl.business;

public class PackagingInstructionsBean {


    public int result_code;
    public String result_msg;
    public String instruction_body;
    public String new_parameters;


    @Override
    public String toString() {
        return "PackagingInstructionsBean{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", instruction_body='" + instruction_body + '\'' +
                ", new_parameters='" + new_parameters + '\'' +
                '}';
    }
}
