package com.zentalia.lpmstuneinui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A description text that shows its first lines only; a tap shows the whole text, the next tap
 * folds it again.
 */
public class MoreTextView extends AppCompatTextView {

    private static final int FOLDED_LINES = 3;

    private boolean unfolded;

    public MoreTextView(Context context) {
        this(context, null);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(v -> {
            unfolded = !unfolded;
            setMaxLines(unfolded ? Integer.MAX_VALUE : FOLDED_LINES);
        });
    }
}
