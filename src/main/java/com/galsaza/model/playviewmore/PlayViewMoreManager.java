package com.galsaza.model.playviewmore;

import java.util.Observable;

/**
 * Carries the play view's "more" actions to the screens that observe it: open an artist, album
 * or the quality page (MessageMoreObject), or a change of the current queue
 * (MessageMoreCurrentObject).
 */
public class PlayViewMoreManager extends Observable {
    private static final PlayViewMoreManager INSTANCE = new PlayViewMoreManager();

    public static PlayViewMoreManager getInstance() {
        return INSTANCE;
    }

    private void post(Object message) {
        setChanged();
        notifyObservers(message);
    }

    /** Opens the artist of the playing track of the given source. */
    public void showArtist(String source) {
        post(new MessageMoreObject("Action_Show_Artist", source));
    }

    public void showAlbum(String source) {
        post(new MessageMoreObject("Action_Show_Album", source));
    }

    public void showQualityPage() {
        post(new MessageMoreObject("ACTION_Show_Qobuze_quatily", null));
    }

    public void openQualitySettings() {
        showQualityPage();
    }

    /** The current track moved to index in the queue. */
    public void updateIndex(String index) {
        post(new MessageMoreCurrentObject("Action_index_change", index));
    }

    /** The queue changed: its cached copy is refreshed. */
    public void clear() {
        post(new MessageMoreCurrentObject("Action_Current_Change", null));
    }
}
