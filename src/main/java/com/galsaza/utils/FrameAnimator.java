/*
 * A main-looper handler reposts one step runnable every interval ms, and each run shows the
 * current frame and advances. Call bindFrames before startAnimation, which first removes any
 * pending step so only one chain runs.
 */
package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Plays a list of drawable resources in an image view, one frame every interval ms. */
public class FrameAnimator {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private List<Integer> frames = new ArrayList<>();
    private int index;
    private boolean loop;
    private int interval;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // With no view or no frames the chain ends without reposting.
            if (view == null || frames.isEmpty()) {
                return;
            }
            // For three frames this shows 0, 1, 2, then stops on the last frame, or wraps to 0
            // when looping.
            if (index >= frames.size()) {
                if (!loop) {
                    return;
                }
                index = 0;
            }
            view.setImageResource(frames.get(index++));
            handler.postDelayed(this, interval);
        }
    };

    public void bindFrames(ImageView view, List<Integer> frames) {
        this.view = view;
        // The list is copied, so the caller's later changes do not affect playback.
        this.frames = frames == null ? new ArrayList<>() : new ArrayList<>(frames);
    }

    /** From the first frame; loop starts over after the last one. */
    public void startAnimation(boolean loop, int interval) {
        stopAnimation();
        this.loop = loop;
        this.interval = interval;
        this.index = 0;
        handler.post(step);
    }

    public void stopAnimation() {
        // Only the pending step is removed; the frame on screen stays.
        handler.removeCallbacks(step);
    }
}
