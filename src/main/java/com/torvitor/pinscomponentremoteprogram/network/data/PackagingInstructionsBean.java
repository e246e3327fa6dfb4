/*
 * Holds a reply with a result code and message, an instruction body string, and new_parameters,
 * which its comment describes as a JSON string of parameters for display and editing.
 */
package com.torvitor.pinscomponentremoteprogram.network.data;

public class PackagingInstructionsBean {
    //返回码
    public int result_code;
    //返回消息
    public String result_msg;
    //包含的从模板中下发的指令包(例如:SJ,\001\003...)
    public String instruction_body;
    //返回的最终结果参数(JSON字符串,里面是参数类,具体可以打印看看,用来显示参数界面便于修改)
    public String new_parameters;

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes, so a null prints as 'null'.
        return "PackagingInstructionsBean{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", instruction_body='" + instruction_body + '\'' +
                ", new_parameters='" + new_parameters + '\'' +
                '}';
    }
}
