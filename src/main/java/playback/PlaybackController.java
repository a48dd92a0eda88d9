package playback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

/**
 * Touch listener of the play view's controls: while a finger is down on one of them, the views
 * around it (the main screen's pager, a sliding panel) do not take the gesture over, so a drag
 * on a seek bar stays a seek. It never consumes the touch: the view handles it itself.
 */
public class PlaybackController implements View.OnTouchListener {

    private final Fragment fragment;

    public PlaybackController(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent == null || !fragment.isAdded()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
