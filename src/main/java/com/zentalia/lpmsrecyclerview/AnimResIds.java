package com.zentalia.lpmsrecyclerview;

import com.galsaza.AudioPro.R;

/**
 * Animations of the lpms page transitions, under the names the lpms code uses; each is the app's
 * R.anim of the same file.
 */
public final class AnimResIds {
    public static final int fragLeftIn = R.anim.frag_left_in;
    public static final int fragLeftOut = R.anim.frag_left_out;

    private AnimResIds() {
    }
}
