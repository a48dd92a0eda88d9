/*
 * Shared static skin state; getSkinPath prefixes apk names with dirPath.
 */
package com.galsaza.action.skin;

import java.io.File;

public abstract class SkinPaths {
    public static String separator = File.separator;
    public static String dirPath = "";
    public static int currentSkinType = 0;

}
