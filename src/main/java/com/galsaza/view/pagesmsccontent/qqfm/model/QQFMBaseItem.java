package com.galsaza.view.pagesmsccontent.qqfm.model;

/** Common type of the items the QQ FM lists hand back (categories, albums, shows). */
public class QQFMBaseItem {
}
