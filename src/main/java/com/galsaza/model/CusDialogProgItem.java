package com.galsaza.model;

import java.io.Serializable;

public class CusDialogProgItem implements Serializable {
    public boolean visible = false;
    public String message = "";
    public String cxt = "";
    public boolean bNavigationBackClick = false;
    public boolean bAutoDefineDialog = false;
}
