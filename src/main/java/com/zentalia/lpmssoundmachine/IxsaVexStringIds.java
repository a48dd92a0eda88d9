/*
 * Holds two fixed string resource ids as int constants.
 */
package com.zentalia.lpmssoundmachine;

public abstract class IxsaVexStringIds {
    public static final int FIRST_STRING_RES = 2131828641;
    public static final int SECOND_STRING_RES = 2131828642;
}
