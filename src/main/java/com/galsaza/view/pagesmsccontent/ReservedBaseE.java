/*
 * Declares an empty abstract class; it defines no members at all.
 */
package com.galsaza.view.pagesmsccontent;

public abstract class ReservedBaseE {
}
