package com.galsaza.model;

import java.io.Serializable;

public class SourceItemHolder implements Serializable {
    public SourceItemHolder sourceItem = null;
    public String items = "";
}
