package com.galsaza.model.changelog;

import java.io.Serializable;

public class RootResultItem implements Serializable {
    public String changelog = "";
    public String note = "";

    public String getChangelog() {
        return changelog;
    }

    public String getNote() {
        return note;
    }
}
