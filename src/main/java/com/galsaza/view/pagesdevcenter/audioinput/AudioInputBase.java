/*
 * Declares an empty abstract class with no fields or methods, so it is only usable through
 * subclasses.
 */
package com.galsaza.view.pagesdevcenter.audioinput;

public abstract class AudioInputBase {
}
