package deezerapi;

/**
 * Set while a Deezer logout started from the Deezer main page runs, so the page can tell its own
 * logout from one made elsewhere.
 */
public final class LayoutDimens {
    public static boolean running = false;

    private LayoutDimens() {
    }
}
