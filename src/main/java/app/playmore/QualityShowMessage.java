/*
 * Holds a public message string, empty by default, and a fixed tag.
 */
package app.playmore;

public class QualityShowMessage {
    private final String tag = "QualityShowMsg";
    public String message = "";
}
