package seekbar;

import android.widget.SeekBar;

/**
 * Turns a SeekBar's callbacks into SeekListener calls; values the code sets are not reported.
 * With sendOnRelease, the value at release is set once more when the drag ends, so the last
 * value reaches the device of that uuid even if a change during the drag was dropped.
 */
public class SeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {

    private final boolean sendOnRelease;

    private final String uuid;

    private final SeekListener listener;

    public SeekBarChangeAdapter(SeekListener listener) {
        this(false, null, listener);
    }

    public SeekBarChangeAdapter(boolean sendOnRelease, String uuid, SeekListener listener) {
        this.sendOnRelease = sendOnRelease;
        this.uuid = uuid;
        this.listener = listener;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onTouchDown();
            listener.onTrackStart();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null && fromUser) {
            listener.onProgressShow(progress);
            listener.onProgressChanged(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener == null) {
            return;
        }
        if (sendOnRelease) {
            listener.onProgressChanged(seekBar.getProgress());
        }
        listener.onTrackStop();
    }
}
