package audio;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

/**
 * The streaming quality chosen in settings, read once from QualityPrefs at start.
 */
public abstract class QualityState {

    public static EQuality current;
}
