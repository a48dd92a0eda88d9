package com.galsaza.model;

/** The data item an item-list click refers to; its listener only passes it on. */
public class PrefsHelper {
}
