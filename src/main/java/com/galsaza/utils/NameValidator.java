package com.galsaza.utils;

/**
 * Checks of the names and passwords users type: names (of devices, playlists, searches) may hold
 * letters of any script, digits, underscores and spaces ("Only numbers, letters and underscore are
 * allowed" is the tip the screens show otherwise) and at most 64 characters; a Wi-Fi password
 * needs 8 to 64 characters (WPA).
 */
public abstract class NameValidator {

    private static final int MAX_NAME_LENGTH = 64;

    public static boolean containsInvalidChars(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != ' ') {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInvalidChars(String name) {
        return containsInvalidChars(name);
    }

    public static boolean isValidName(String name) {
        return !containsInvalidChars(name);
    }

    public static boolean isLengthValid(String name) {
        return name == null || name.length() <= MAX_NAME_LENGTH;
    }

    public static boolean isValidLength(String name) {
        return isLengthValid(name);
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 64;
    }
}
