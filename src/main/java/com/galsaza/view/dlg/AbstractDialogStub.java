package com.galsaza.view.dlg;

/**
 * Declares no members and no abstract methods, so a subclass inherits nothing beyond Object.
 */
public abstract class AbstractDialogStub {
}
