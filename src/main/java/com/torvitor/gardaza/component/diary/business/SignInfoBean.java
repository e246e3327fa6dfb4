/*
 * Public-field holder pairing an id and an integer score with a note.
 */
package com.torvitor.gardaza.component.diary.business;

public class SignInfoBean {
    public int id;
    public int score;
    public String  sign_note;
}
