/*
 * Declares an abstract class with no members, so it adds no behavior.
 */
package com.galsaza.utils;

public abstract class ReservedUtils {
}
