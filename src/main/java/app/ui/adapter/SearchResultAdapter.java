/*
 * Binds a list of MediaItem search results to list rows and keeps a ViewHolder in each row's tag
 * so that recycled rows skip the view lookups. Callers supply the list with setItems and pick one
 * of four row layouts (modes 0 to 3) with setDisplayMode, and getView reads both on every call.
 * Each row loads its thumbnail from the item's picUrl. In modes 0 and 3 the title is highlighted
 * when it matches the album info of the application's current device. Row taps go to the
 * SearchItemClickListener, and more-button taps go to the StationItemClickListener when
 * AppConfig.moreEnabled is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ViewUtils;
import config.AppConfig;
import config.ThemeColors;

import app.resources3.ResourceUtils;

import media.MediaItem;
import search.MoreActionItem;
import search.TrackItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends WifiBaseAdapter {
    ActionListener actionListener;
    SearchItemClickListener itemClickListener;
    /**
     * Raw list. getView casts every element to MediaItem, and in mode 3 to TrackItem, so other
     * element types fail at bind time.
     */
    private List items = new ArrayList();
    private Context context = null;
    /**
     * Starts at 0. A value outside 0 to 3 matches no branch in getView, so such rows only get the
     * thumbnail load and the click listeners.
     */
    private int displayMode = 0;
    /**
     * Receives more-button taps through dispatchSelection, with the row's position and item.
     */
    public StationDetailAdapter.StationItemClickListener selectionListener;

    public void setActionListener(ActionListener lis) {
        actionListener = lis;
    }

    public SearchResultAdapter(Context c) {
        this.context = c;
    }

    /**
     * The View argument is not passed on. Nothing happens while no selectionListener is set.
     */
    private void dispatchSelection(int postion, MediaItem v, View view) {
        if (selectionListener != null)
            selectionListener.onItemClick(postion, v);
    }

    public List getItems() {
        return items;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up on the next
     * getView. A null list makes getCount return 0.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setSelectionListener(
            StationDetailAdapter.StationItemClickListener listener) {
        selectionListener = listener;
    }

    public void setItemClickListener(SearchItemClickListener lis) {
        this.itemClickListener = lis;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the boxed position rather than the element, so callers that need the item read it
     * through getItems.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle. The layout is inflated, its
        // children are looked up once, and the holder is stored in the tag so that the else branch
        // can reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_niheartradio_search_main, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.durationView = (TextView) convertView.findViewById(R.id.vsong_duration);
            holder.moreButton = convertView.findViewById(R.id.vmore);
            holder.artistView = (TextView) convertView.findViewById(R.id.vsong_singername);
            holder.nameView = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.rootView = convertView;
            // The more-button background is tinted only when the row is inflated; recycled rows
            // keep it.
            if (AppConfig.moreEnabled) {
                holder.moreButton.setBackground(ResourceUtils.createIconDrawable("select_icon_msc_preset", ThemeColors.titleTextColor, ThemeColors.hintTextColor));
            }
            convertView.setTag(holder);
            // Scaling runs only on newly inflated rows, so each row view is scaled once.
            ViewUtils.applyScaling((ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled across modes, so each branch below sets visibility, text, colour and
        // drawables again instead of trusting what a previous item left behind.
        final MediaItem node = (MediaItem) items.get(position);
        // Mode 0 shows a TrackItem's artistName and any other item's subtitle. With moreEnabled,
        // the more button is shown only for MoreActionItem entries.
        if (displayMode == 0) {
            holder.durationView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            holder.nameView.setText(node.title);
            holder.artistView.setTextColor(ThemeColors.hintTextColor);
            if (node instanceof TrackItem) {
                TrackItem trackItem = (TrackItem) node;
                holder.artistView.setText(trackItem.artistName);
            } else {
                holder.artistView.setText(node.subtitle);
            }
            holder.nameView.setCompoundDrawables(null, null, null, null);
            // The placeholder is shown until the asynchronous thumbnail load below finishes.
            holder.thumbView.setImageResource(R.drawable.global_images);
            if (AppConfig.moreEnabled){
                if (node instanceof MoreActionItem) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }
            }
            // A row is highlighted only when title, album and artist all equal the current
            // device's album info. This needs devInfoExt, albumInfo and its three strings to be
            // non-null whenever a device is present.
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if(currentDevice != null){
                DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
                if (devInfoExt.albumInfo.title.equals(node.title)
                        && devInfoExt.albumInfo.album.equals(node.album)
                        && devInfoExt.albumInfo.artist.equals(node.artist)) {
                    holder.nameView.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    holder.nameView.setTextColor(ThemeColors.titleTextColor);
                }
            } else {
                holder.nameView.setTextColor(ThemeColors.titleTextColor);
            }
        } else if (displayMode == 1) {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.artistView.setVisibility(View.VISIBLE);
            holder.durationView.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            if (AppConfig.moreEnabled){
                holder.moreButton.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(node.title);
            holder.artistView.setText(node.subtitle);
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setTextColor(ThemeColors.titleTextColor);
            holder.thumbView.setImageResource(R.drawable.global_images);
        } else if (displayMode == 2) {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.artistView.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            if (holder.durationView!=null){
                holder.durationView.setVisibility(View.GONE);
            }
            holder.nameView.setText(node.title);
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setTextColor(ThemeColors.titleTextColor);
            holder.artistView.setText(node.subtitle);
        } else if (displayMode == 3) {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.artistView.setVisibility(View.VISIBLE);
            holder.durationView.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            TrackItem trackItem = (TrackItem) node;
            holder.nameView.setText(node.title);
            holder.artistView.setText(trackItem.artistName);
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.thumbView.setImageResource(R.drawable.global_images);
            // With no current device, no row is highlighted; the thumbnail and the click listeners
            // below are still set.
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            holder.nameView.setTextColor(ThemeColors.titleTextColor);
            if(currentDevice != null){
                AlbumInfo songInfo = currentDevice.devInfoExt.albumInfo;
                String artist = songInfo.artist;
                String album = songInfo.album;
                String title = songInfo.title;
                // "<UNKNOWN>" metadata is compared as an empty string
                artist = artist.toUpperCase().contains("<UNKNOWN>") ? "" : artist;
                album = album.toUpperCase().contains("<UNKNOWN>") ? "" : album;
                title = title.toUpperCase().contains("<UNKNOWN>") ? "" : title;
                if (title.equals(node.title) && album.equals(node.album)
                        && artist.equals(node.artist)) {
                    holder.nameView.setTextColor(ThemeColors.selectedTextColor);
                }
            }
        }
        // The thumbnail is decoded as a square bitmap of the width_60 dimension in pixels. It uses
        // the same image for placeholder and error, and caches source data on disk.
        int thumbSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(thumbSize, thumbSize);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.thumbView, node.picUrl, config, null);
        // The listener is set again on every bind so that the captured position belongs to the
        // item now shown, not to the row's previous item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, getItems());
            }
        });
        // Without moreEnabled no listener is set here, so a recycled row keeps whatever listener
        // it already had.
        if (AppConfig.moreEnabled) {
            holder.moreButton.setOnClickListener((View v)-> {
                dispatchSelection(position, node, v);
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbView;
        TextView durationView;
        Button moreButton;
        TextView artistView;
        TextView nameView;
        View rootView;
    }

    public interface ActionListener {
    }

    /**
     * Receives the tapped position together with the whole current list, not just the tapped item.
     */
    public interface SearchItemClickListener {
        void onItemClick(int position, List<MediaItem> items);
    }

}
