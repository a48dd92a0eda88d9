package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The two buttons under an index dialog: the recommended action on top, the other action below.
 */
public class IndexActionsView extends LinearLayout {
    private final TextView recommend;
    private final TextView other;

    public IndexActionsView(Context context) {
        this(context, null);
    }

    public IndexActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recommend = new TextView(context);
        other = new TextView(context);
        recommend.setGravity(Gravity.CENTER);
        other.setGravity(Gravity.CENTER);
        addView(recommend, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(other, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRecommend(String text, OnClickListener l) {
        recommend.setText(text);
        recommend.setOnClickListener(l);
    }

    public void setOther(String text, OnClickListener l) {
        setOther(text, true, l);
    }

    // A false flag hides the other action.
    public void setOther(String text, boolean shown, OnClickListener l) {
        other.setText(text);
        other.setVisibility(shown ? VISIBLE : GONE);
        other.setOnClickListener(l);
    }
}
