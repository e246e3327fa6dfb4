/*
 * Plain data holder for one effect label; its label_note is the text shown on the tag.
 */
package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

public class VnsEffectLabelBean {
    public int id;

    public String label_note;

    public int is_public;
}
