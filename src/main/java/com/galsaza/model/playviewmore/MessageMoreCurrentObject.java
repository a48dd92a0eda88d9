package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class MessageMoreCurrentObject implements Serializable {
    public String type = "";
    public String message = "";

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
