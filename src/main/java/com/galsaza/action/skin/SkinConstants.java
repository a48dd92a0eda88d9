/*
 * Declares no members and, being abstract, cannot be instantiated.
 */
package com.galsaza.action.skin;

public abstract class SkinConstants {
}
