package com.galsaza.model;

import android.content.Context;

import java.io.Serializable;

/** What a music-source loading dialog shows: its context, message and visibility, and how Back behaves. */
public class CusDialogProgItem implements Serializable {
    public transient Context cxt;
    public String message = "";
    public boolean visible = false;
    public boolean bNavigationBackClick = false;
    public boolean bAutoDefineDialog = false;
}
