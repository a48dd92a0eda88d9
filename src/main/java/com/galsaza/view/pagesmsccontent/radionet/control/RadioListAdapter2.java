/*
 * Binds radio stations and episodes to list rows, choosing between an episode layout and a station
 * layout for each item. Station rows show the stream title and genres. When those fields are
 * empty, the adapter asks RadioNetApi for now-playing or station details, and the callbacks patch
 * just the visible row through refreshItemInfo. isPlayingItem compares each item with the current
 * device's playback info to choose the play or pause icon and the title colour. The more button
 * passes the row position and the whole list to an OnMoreClickListener.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;
import km.RadioDataType;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class RadioListAdapter2 extends WifiBaseAdapter {
    /**
     * While true, getView skips artwork loading; setItems sets it back to false.
     */
    public boolean imageLoadPaused = false;
    private OnMoreClickListener moreClickListener;
    /**
     * One API instance serves the lookups for every row.
     */
    RadioNetApi requester;
    private Context context = null;
    private int countLimit;
    private List items = new ArrayList();

    public interface OnMoreClickListener {
        /**
         * Receives the clicked row's position and the full item list, so the listener can index
         * into it.
         */
        void onMoreClick(int i, List list);
    }

    public RadioListAdapter2(Context context2, int _countLimit) {
        this.context = context2;
        // The passed limit is ignored; the list is never limited
        this.countLimit = -1;
        this.requester = new RadioNetApi();
    }

    /**
     * Every branch also requires the device's DLNA status to be exactly "PLAYING"; with no current
     * device nothing counts as playing.
     */
    private boolean isPlayingItem(RadioItem mitem) {
        if (WAApplication.instance.currentDevice == null) {
            return false;
        }
        DeviceInfoExt mplayStatus = WAApplication.instance.currentDevice.devInfoExt;
        // Direct items must match the device's album title and play URI exactly, ignoring case.
        if (mitem.dataType.equals(RadioDataType.TYPE_DIRECT)) {
            return mplayStatus.albumInfo.title.equalsIgnoreCase(mitem.title) && mplayStatus.albumInfo.playUri.equalsIgnoreCase(mitem.playUri) && mplayStatus.getDlnaPlayStatus().equals("PLAYING");
        }
        // Streams match by containment: for a device title "Jazz FM - Live Set" and an item title
        // "jazz fm", found becomes true; an empty title or stream title never matches.
        if (mitem.dataType.equals(RadioDataType.TYPE_STREAM)) {
            boolean found = false;
            if (!(TextUtils.isEmpty(mitem.title) || !mplayStatus.albumInfo.title.toLowerCase().contains(mitem.title.toLowerCase()))) {
                found = true;
            }
            boolean hasStreamTitle = false;
            if (!(TextUtils.isEmpty(mitem.streamTitle) || !mplayStatus.albumInfo.title.toLowerCase().contains(mitem.streamTitle.toLowerCase()))) {
                hasStreamTitle = true;
            }
            if ((!found && !hasStreamTitle) || !mplayStatus.getDlnaPlayStatus().equals("PLAYING")) {
                return false;
            }
            return true;
        }
        // Types other than direct and stream use the same exact title and URI comparison as direct
        // items.
        boolean found2 = mplayStatus.albumInfo.title.equalsIgnoreCase(mitem.title) && mplayStatus.albumInfo.playUri.equalsIgnoreCase(mitem.playUri) && mplayStatus.getDlnaPlayStatus().equals("PLAYING");
        return found2;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect the rows.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * Re-enables image loading so the new rows get artwork.
     */
    public void setItems(List list) {
        this.items = list;
        this.imageLoadPaused = false;
    }

    public void setPlayingPosition(int position) {
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    /**
     * The constructor always sets countLimit to -1, so this returns the list size, or 0 for a null
     * list.
     */
    public int getCount() {
        if (this.countLimit == -1) {
            int i = 0;
            if (this.items != null) {
                i = 0 + this.items.size();
            }
            return i;
        }
        int result = 0;
        List list = this.items;
        if (!(list == null || list.size() < this.countLimit)) {
            result = 0 + this.countLimit;
        }
        List list2 = this.items;
        if (!(list2 == null || list2.size() >= this.countLimit)) {
            result += this.items.size();
        }
        return result;
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int _position, View convertView, ViewGroup parent) {
        int position = _position;
        View rowView2;
        ListViewHolder holder;
        // The layout is picked from the item type when a new row is inflated. A recycled view
        // is reused only when it was created for the same kind of item.
        if (convertView == null || (((ListViewHolder) convertView.getTag()).durationStrText == null) == ((RadioItem) this.items.get(position)).dataType.equals(RadioDataType.TYPE_EPISODE)) {
            // Trace: a recycled station row has a null durationStrText (true) and, offered to an
            // episode (true), gives true == true, so a fresh episode row is inflated; offered to a
            // station (false), it is reused.
            holder = new ListViewHolder();
            if (((RadioItem) this.items.get(position)).dataType.equals(RadioDataType.TYPE_EPISODE)) {
                rowView2 = LayoutInflater.from(this.context).inflate(R.layout.item_radiode_list_episodes, (ViewGroup) null);
                holder.durationStrText = (TextView) rowView2.findViewById(R.id.vsong_durationstr);
            } else {
                rowView2 = LayoutInflater.from(this.context).inflate(R.layout.item_radiode_list, (ViewGroup) null);
            }
            // These IDs are looked up in both layouts, so each row kind must define them.
            holder.moreButton = (ImageButton) rowView2.findViewById(R.id.vmore);
            holder.icon = (ImageView) rowView2.findViewById(R.id.vicon);
            holder.nameText = (TextView) rowView2.findViewById(R.id.vsong_name);
            holder.singerText = (TextView) rowView2.findViewById(R.id.vsong_singername);
            holder.parameterText = (TextView) rowView2.findViewById(R.id.parameter);
            holder.durationText = (TextView) rowView2.findViewById(R.id.vsong_duration);
            holder.rowView = rowView2;
            rowView2.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
            rowView2 = convertView;
        }
        ListViewHolder holder2 = holder;
        final RadioItem item = (RadioItem) this.items.get(position);
        if (item.dataType.equals(RadioDataType.TYPE_EPISODE)) {
            // Episode rows show no artwork.
            holder2.icon.setVisibility(View.GONE);
            holder2.nameText.setText(item.title);
            holder2.parameterText.setText(item.desc);
            // publish_time must be at least 16 characters long, otherwise substring throws
            // StringIndexOutOfBoundsException.
            holder2.singerText.setText(item.publish_time.substring(4, 16));
            holder2.durationStrText.setText(item.durationstr);
            // Set on every bind so a recycled row does not keep the previous item's wrapping.
            if (item.isCustomHeight) {
                holder2.parameterText.setSingleLine(false);
            } else {
                holder2.parameterText.setSingleLine(true);
            }
        } else {
            // Needed because a recycled episode row may have hidden the icon.
            holder2.icon.setVisibility(View.VISIBLE);
            holder2.nameText.setText(item.title);
            // The genre text is set only when bitrate, country and genres are all present.
            // Otherwise the text is cleared.
            if (!(TextUtils.isEmpty(item.bitrate) || TextUtils.isEmpty(item.country) || TextUtils.isEmpty(item.get_genres_str()))) {
                holder2.parameterText.setText(item.get_genres_str());
            } else {
                holder2.parameterText.setText("");
            }
            holder2.singerText.setText(item.streamTitle);
            holder2.singerText.setTextColor(Color.WHITE);
            if (TextUtils.isEmpty(item.streamTitle)) {
                // The item object itself is passed to the request; the callback checks it
                // afterwards and refreshes the row only once streamTitle has been filled.
                this.requester.getNowPlaying(null, item, item.id, new RadioNetApi.ResultCallback() {
                    public void onError(Throwable throwable) {
                    }

                    public void onPagedResult(String flag, int totalItems, int returnItems, List returnList) {
                    }

                    public void onResult(String flag, int totalitems, List returnList) {
                        if (!TextUtils.isEmpty(item.streamTitle)) {
                            // Updates only the affected visible row instead of rebinding the whole
                            // list.
                            RadioListAdapter2.this.refreshItemInfo(item, parent, position);
                        }
                    }
                });
            }
        }
        holder2.moreButton.setVisibility(View.VISIBLE);
        if (isPlayingItem(item)) {
            holder2.moreButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else {
            holder2.moreButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
        // Set for both row kinds, so every layout needs a vsong_duration view.
        holder2.durationText.setText(ModelUtil.toTimeString(item.duration));
        // Artwork is still requested for episode rows even though their icon is hidden.
        if (!this.imageLoadPaused) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).build();
            GlideMgtUtil.loadStringRes(this.context, holder2.icon, item.albumArtURI, config, null);
        }
        // Requested for stations and episodes alike whenever bitrate, play URI or stream title is
        // empty, and again on every bind while any of them stays empty.
        if (TextUtils.isEmpty(item.bitrate) || TextUtils.isEmpty(item.playUri) || TextUtils.isEmpty(item.streamTitle)) {
            this.requester.getStationDetail(null, item, item.id, new RadioNetApi.ResultCallback() {
                public void onError(Throwable throwable) {
                }

                public void onPagedResult(String flag, int totalItems, int returnItems, List returnList) {
                }

                public void onResult(String flag, int totalitems, List returnList) {
                    // A refresh is worthwhile once either bitrate or stream title has arrived,
                    // even if the other is still empty.
                    boolean isemp = false;
                    if (!TextUtils.isEmpty(item.bitrate)) {
                        isemp = true;
                    }
                    if (!TextUtils.isEmpty(item.streamTitle)) {
                        isemp = true;
                    }
                    if (isemp) {
                        RadioListAdapter2.this.refreshItemInfo(item, parent, position);
                    }
                }
            });
        }
        // Only non-playing rows get the theme background colour here.
        if (isPlayingItem(item)) {
            holder2.nameText.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder2.nameText.setTextColor(ThemeColors.titleTextColor);
            holder2.rowView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        // A new listener is attached on each bind, so a recycled row reports the position it was
        // most recently bound to.
        holder2.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (RadioListAdapter2.this.moreClickListener != null) {
                    RadioListAdapter2.this.moreClickListener.onMoreClick(position, RadioListAdapter2.this.items);
                }
            }
        });
        return rowView2;
    }

    /**
     * Converts the adapter position to a child index as position minus first visible position plus
     * offset; for position 12, first visible 10 and a search-page tag, child 4 is updated. Rows
     * that are off screen give a negative index or a null child and are skipped.
     */
    void refreshItemInfo(RadioItem mitem, ViewGroup parent, int _position) {
        ListView lst = (ListView) parent;
        if (lst != null) {
            int position = lst.getFirstVisiblePosition();
            // A tag on the list, if present, must be a String because it is cast without a check.
            Object flag = parent.getTag();
            int offset = 0;
            // The search page list has two extra rows in front of the items
            if (flag != null && ((String) flag).contains("FragSearchMain")) {
                offset = 2;
            }
            int index = (_position - position) + offset;
            if (index >= 0) {
                View v = lst.getChildAt(index);
                if (v != null) {
                    TextView paramTxt = (TextView) v.findViewById(R.id.parameter);
                    if (paramTxt != null) {
                        // With a bitrate of "128", a country of "Germany" and the genres "Rock",
                        // the text reads "128 kbps, Germany, Rock".
                        paramTxt.setText(mitem.bitrate + " kbps, " + mitem.country + ", " + mitem.get_genres_str());
                    }
                    ((TextView) v.findViewById(R.id.vsong_singername)).setText(mitem.streamTitle);
                }
            }
        }
    }

    /**
     * durationStrText is set only for episode rows, and getView uses its null-ness to tell the two
     * row kinds apart.
     */
    static class ListViewHolder {
        ImageView icon;
        ImageButton moreButton;
        TextView nameText;
        TextView parameterText;
        View rowView;
        TextView singerText;
        TextView durationStrText;
        TextView durationText;

        ListViewHolder() {
        }
    }
}
