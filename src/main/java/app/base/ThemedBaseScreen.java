/*
 * Public abstract subclass of ThemedBase that opens the type to other packages and adds nothing
 * else.
 */
package app.base;

public abstract class ThemedBaseScreen extends ThemedBase {
}
