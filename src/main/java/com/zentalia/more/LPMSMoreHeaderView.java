/*
 * Builds a horizontal, vertically centred row in code from a bean: an icon when one is set, then
 * the track name, with the artist on a second line.
 */
package com.zentalia.more;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.more.bean.LPMSMoreBean;

import com.blankj.utilcode.util.Utils;

/** The head of a "more" popup: the source's icon beside the item's name and artist. */
public class LPMSMoreHeaderView extends LinearLayout {

    public LPMSMoreHeaderView(LPMSMoreBean bean) {
        // Takes the application context from Utils, so the view can be created without an
        // activity.
        super(Utils.getApp());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A null bean leaves an empty row.
        if (bean == null) {
            return;
        }
        // Zero means no icon.
        if (bean.getSourceIcon() != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(bean.getSourceIcon());
            addView(icon);
        }
        LPPlayItem item = bean.getItem();
        if (item != null) {
            TextView title = new TextView(getContext());
            String artist = item.getTrackArtist();
            title.setText(artist == null || artist.isEmpty() ? item.getTrackName() : item.getTrackName() + "\n" + artist);
            addView(title);
        }
    }
}
