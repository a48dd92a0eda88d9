/*
 * Declares an empty abstract class; subclasses inherit nothing from it.
 */
package com.galsaza.service;

public abstract class AbstractDlnaBaseK
{
}
