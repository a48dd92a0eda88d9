package com.galsaza.view.dlg.extenddlg;

/** EventBus event for the extend dialogs that are showing; each reacts to it in its own way. */
public class CustomEventItem {
}
