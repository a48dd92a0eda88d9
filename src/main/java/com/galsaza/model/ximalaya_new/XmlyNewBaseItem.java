package com.galsaza.model.ximalaya_new;

/** The common type of the Ximalaya list items. */
public class XmlyNewBaseItem {
}
