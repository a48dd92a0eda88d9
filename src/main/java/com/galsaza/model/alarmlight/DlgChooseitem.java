package com.galsaza.model.alarmlight;

/** A choice of the alarm-light dialog: its label (title) and what it opens (type). */
public class DlgChooseitem {
    public String title;
    public String type;

    public DlgChooseitem(String title, String type) {
        this.title = title;
        this.type = type;
    }
}
