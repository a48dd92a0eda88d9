/*
 * Package-private abstract layer over ConnectCallback that declares no members of its own.
 */
package app.base;

abstract class ThemedBase extends ConnectCallback {

}
