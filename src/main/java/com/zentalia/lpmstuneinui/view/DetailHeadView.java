package com.zentalia.lpmstuneinui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galsaza.AudioPro.R;

/**
 * The head of the TuneIn detail page: cover, title, follow and play buttons, and the fold-out
 * panel with location and description. The page looks its views up by id.
 */
public class DetailHeadView extends LinearLayout {

    public DetailHeadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tunein_detail_head, this, true);
    }
}
