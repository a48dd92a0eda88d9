package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class MemberData implements Serializable {
    public String name = "";
    public int showType = 0;
}
