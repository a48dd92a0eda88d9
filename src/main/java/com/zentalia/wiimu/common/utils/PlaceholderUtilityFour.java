package com.zentalia.wiimu.common.utils;

/**
 * Declares an abstract, memberless class that cannot be instantiated.
 */
public abstract class PlaceholderUtilityFour {
}
