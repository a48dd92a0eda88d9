package com.galsaza.model.veltabex;

import java.io.Serializable;

public class VeltabexUserInfo implements Serializable {
    public String userName = "";
    public String userId = "";
    public boolean hiresPurchasesStreaming = false;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHiresPurchasesStreaming() {
        return hiresPurchasesStreaming;
    }
}
