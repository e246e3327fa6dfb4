/*
 * Serializable holder for one introduction item: icon, numeric type, title, content text and
 * image.
 */
package com.torvitor.gardaza.component.myDoctor.business;

import java.io.Serializable;

public class IntroduceBean implements Serializable {
    public String icon;
    public int type;
    public String title;
    public String content;
    public String image;
}
