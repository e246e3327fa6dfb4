package com.torvitor.gardaza.view.dialog;

/**
 * The choices of a picker and the position last picked (0 at first).
 */
public class PickerDialogHelper {
    private final String[] titles;
    private int position;

    public PickerDialogHelper(String[] titles) {
        this.titles = titles;
    }

    public String[] getTitles() {
        return titles;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
