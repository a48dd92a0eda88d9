package seekbar;

/**
 * What a volume bar reports, through SeekBarChangeAdapter: the finger landing on the bar, the
 * drag starting and ending, and each value the user drags to.
 */
public interface SeekListener {

    /** The finger lands on the bar, before the drag starts (group volume set-up). */
    void onTouchDown();

    void onTrackStart();

    void onTrackStop();

    /** A value the user dragged to; the volume is set to it. */
    void onProgressChanged(int progress);

    /** A value the user dragged to, for a label that shows it. */
    default void onProgressShow(int progress) {
    }
}
