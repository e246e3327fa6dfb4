/*
 * Holds a reply: an int result code (its comment says 0 means success), a message string and a
 * body string, all of which toString prints.
 */
package com.torvitor.pinscomponentremoteprogram.network.data;

public class TeleReportBean {

    //成功返回0
    public int result_code;
    //返回信息
    public String result_msg;
    //返回结果内容
    public String result_body;

    @Override
    public String toString() {
        return "TeleReportBean{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", result_body='" + result_body + '\'' +
                '}';
    }
}
