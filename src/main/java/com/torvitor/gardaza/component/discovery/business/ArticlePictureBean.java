package com.torvitor.gardaza.component.discovery.business;

/**
 * One banner of the health page (getArticlePicture): the article it opens, its title, whether the
 * title shows on the banner (show_title not 0), and the banner image.
 */
public class ArticlePictureBean {
    private int id;
    private String title;
    private int show_title;
    private String banner_img;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getShow_title() {
        return show_title;
    }

    public String getBanner_img() {
        return banner_img;
    }
}
