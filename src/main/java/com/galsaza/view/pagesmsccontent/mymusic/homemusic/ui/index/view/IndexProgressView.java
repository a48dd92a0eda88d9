/*
 * Shows indexing progress: a note text, a title line that usually reads as the number of songs
 * found with that number highlighted, and a loading indicator that can be shown or hidden. mCount
 * remembers which count the title shows, so repeated setCount calls with the same number skip
 * re-formatting, and setTitle clears it when free text replaces the count.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zentalia.wiimu.common.widget.XCustomView;
import com.galsaza.databinding.LayoutIndexProgressBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;

public class IndexProgressView extends XCustomView<LayoutIndexProgressBinding> {
    /**
     * -1 means the title is not showing a count; no real count equals it.
     */
    private int mCount = -1;

    public IndexProgressView(Context context) {
        this(context, null);
    }

    public IndexProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IndexProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public IndexProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onInitView(LayoutIndexProgressBinding vb) {
        vb.tips.setText(IndexClient.LocalizedStrings.noteText);

        // Because mCount starts at -1, this first call with 0 always writes the found-songs text.
        setCount(0);
    }

    /**
     * Resets the title to a zero count before hiding the indicator; INVISIBLE keeps the
     * indicator's layout space.
     */
    public void hideLoading() {
        setCount(0);

        getViewBinding().loading.setVisibility(INVISIBLE);
    }

    public void setCount(int count) {
        // Example: setCount(5), then setTitle("Done"), then setCount(5) redraws, since setTitle
        // reset mCount to -1.
        if (mCount == count) return;
        mCount = count;

        String countStr = String.valueOf(count);
        // The count string is put into the localized format and then passed again to highlight, so
        // the number inside the sentence is the part that is marked.
        CharSequence text = IndexClient.highlight(String.format(IndexClient.LocalizedStrings.foundSongsFormat, countStr), countStr);
        getViewBinding().title.setText(text);
    }

    public void setTitle(String title) {
        mCount = -1;

        getViewBinding().title.setText(title);
    }

    public void showLoading() {
        getViewBinding().loading.setVisibility(VISIBLE);
    }
}
