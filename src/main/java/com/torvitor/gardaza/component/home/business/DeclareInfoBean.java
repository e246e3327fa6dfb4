/*
 * Serializable data holder for a dialog's title, content, ok button label and event, and cancel
 * button settings.
 */
package com.torvitor.gardaza.component.home.business;

import java.io.Serializable;

public class DeclareInfoBean implements Serializable {
    public int id;
    public String dialog_title;
    public String dialog_content;
    public String ok_btn_label;
    public String ok_btn_event;
    public String cancel_btn_label;
    public int cancel_btn_show;
}
