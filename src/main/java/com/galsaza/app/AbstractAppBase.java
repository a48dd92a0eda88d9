/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.galsaza.app;

public abstract class AbstractAppBase {
}
