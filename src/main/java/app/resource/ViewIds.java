/*
 * Holds three compile-time int constants named as view ids.
 */
package app.resource;

public abstract class ViewIds {
    public static final int firstViewId = 2131364920;
    public static final int secondViewId = 2131364922;
    public static final int thirdViewId = 2131364923;

}
