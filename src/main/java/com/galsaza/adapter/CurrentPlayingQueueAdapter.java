/*
 * Shows the device's play queue as rows of title, "artist-album" and duration, and marks the track
 * now playing in the selected text colour. A row counts as playing when the current device's album
 * info has the same title, album and artist as the row. When playingIndex, which starts at 1, lies
 * inside the list, it narrows that match to a single row. The duration is hidden while the
 * device's DLNA track source contains "Prime". Tapping a row passes its position and the whole
 * list to the listener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class CurrentPlayingQueueAdapter extends BaseImageAdapter {

    Context context;
    List<AlbumInfo> items = new ArrayList();
    OnQueueItemClickListener listener;
    /**
     * Index of the playing track, counted from 1. A value of 0, or one above the list size, turns
     * off the index check.
     */
    private int playingIndex = 0;

    public CurrentPlayingQueueAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Finds the first item whose trimmed playUri equals the trimmed uri. A miss also returns 0, so
     * it cannot be told apart from a match on the first row.
     */
    public int indexOfUri(String uri) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            AlbumInfo a = items.get(i);
            if (a.playUri.trim().equals(uri.trim())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List getItems() {
        return items;
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    public void setListener(OnQueueItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QueueItemHolder holder = null;

        if (convertView == null) {
            holder = new QueueItemHolder();
            convertView = LayoutInflater.
                    from(context).inflate(
                            R.layout.item_current_playing_queue, null);
            holder.title = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.artist = (TextView) convertView.findViewById(R.id.vsinger_name);
            holder.duration = (TextView) convertView.findViewById(R.id.vduration);
            ViewUtils.applyFonts((ViewGroup) convertView);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (QueueItemHolder) convertView.getTag();
        }

        AlbumInfo info = items.get(position);
        holder.title.setText(info.title);

        String artistName = info.artist;

        // A "tunein" artist, in any letter case, is replaced by the localized TuneIn string when
        // the phone language is Chinese.
        if (artistName.equalsIgnoreCase("tunein") && UserPhoneInfo.isLanguageZH()) {
            artistName = ResourceUtils.getString("content_TuneIn");
        }

        holder.artist.setText(artistName + "-" + info.album);
        holder.artist.setTextColor(ThemeColors.hintTextColor);
        holder.duration.setTextColor(ThemeColors.hintTextColor);

        // Durations of 0 and 1 are treated as unknown and left blank. Other values are
        // milliseconds turned into whole seconds before formatting; for example, 185000 becomes
        // 185.
        if (info.duration == 0 || info.duration == 1) {
            holder.duration.setText("");
        } else {
            holder.duration.setText(ModelUtil.toTimeString(info.duration / 1000));
        }

        // Duration visibility and title colour are set only when there is a current device.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt devInfo = deviceItem.devInfoExt;
            String mSource = devInfo.getDlnaTrackSource();

            // hide the duration for Prime sources
            if (!TextUtils.isEmpty(mSource) && mSource.contains("Prime")) {
                holder.duration.setVisibility(View.INVISIBLE);
            } else {
                holder.duration.setVisibility(View.VISIBLE);
            }

            int inColor = ThemeColors.selectedTextColor;
            int outColor = ThemeColors.titleTextColor;

            // Matching on title, album and artist also matches repeats of the same track, and
            // playingIndex then picks one of them; for example, playingIndex 3 highlights only
            // position 2.
            if (devInfo.albumInfo.title.equals(info.title) &&
                    devInfo.albumInfo.album.equals(info.album) &&
                    devInfo.albumInfo.artist.equals(info.artist)) {
                // current index  >=1
                if (playingIndex > 0 && playingIndex <= items.size()) {
                    if (position == playingIndex - 1) {
                        holder.title.setTextColor(inColor);
                    } else {
                        holder.title.setTextColor(outColor);
                    }
                } else {
                    // Without a usable playingIndex, every matching row is highlighted.
                    holder.title.setTextColor(inColor);
                }
            } else {
                holder.title.setTextColor(outColor);
            }
        }

        holder.root.setBackgroundColor(ThemeColors.backgroundColor);
        holder.root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQueueItemClick(position, getItems());
                }
            }
        });

        return convertView;
    }

    class QueueItemHolder {
        TextView title;
        TextView artist;
        TextView duration;
        View root;
    }

    public interface OnQueueItemClickListener {
        void onQueueItemClick(int position, List items);
    }

}
