/*
 * Combines the refresh, load-more and refresh-state callbacks into one listener type.
 */
package app.listener;

public interface RefreshListener extends RefreshLoadListener, StateChangedListener {
}
