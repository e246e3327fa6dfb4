/*
 * Holds one effect label with its id, name and public flag.
 */
package com.torvitor.gardaza.component.diagnosis.business;

public class VnsEffectLabelBean {

    public int id;
    public String label_note;   //标签名称
    public int is_public;   //是否储存公共区域 1 公共
}
