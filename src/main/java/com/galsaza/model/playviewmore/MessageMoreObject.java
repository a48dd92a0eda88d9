package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class MessageMoreObject implements Serializable {
    public String message = "";
    public String type = "";

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
