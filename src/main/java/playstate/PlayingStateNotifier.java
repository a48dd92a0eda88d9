package playstate;

import java.util.Observable;

/**
 * Whether any speaker is playing, as the play-state monitor of UpnpDeviceManager finds it every
 * cycle. Observers hear of a change only, not of every cycle.
 */
public class PlayingStateNotifier extends Observable {

    private static final PlayingStateNotifier INSTANCE = new PlayingStateNotifier();

    private boolean playing;

    public static PlayingStateNotifier getInstance() {
        return INSTANCE;
    }

    public void onPlaying() {
        update(true);
    }

    public void onNotPlaying() {
        update(false);
    }

    private void update(boolean nowPlaying) {
        synchronized (this) {
            if (playing == nowPlaying) return;
            playing = nowPlaying;
            setChanged();
        }
        notifyObservers(nowPlaying);
    }
}
