/*
 * Backs a list of AlbumInfo rows whose layout depends on the display type: a local-phone or
 * third-party row with album art, or a TTPOD row with a duration. fillAlbumArtUris fills each
 * item's art URI from a per-device map of art URLs, and getView binds the title, artist, art, a
 * quality badge and the more button. getView also colours the row of the track now on the current
 * device. Callers set the items, the display type and the more-button type before the list draws,
 * because recycled rows keep the layout they were inflated with.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumArtIndex;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.ModelUtil;

public class AlbumInfoAdapter extends BaseImageAdapter {

    /**
     * Replaced wholesale by setItems, so the list handed in is used directly; getCount treats null
     * as empty.
     */
    List items = new ArrayList<>();
    Handler handler = new Handler();
    Context context;
    Map albumArtUrls;
    String[] albumKeys;

    /**
     * Only TYPE_SINGER and TYPE_SPECIAL change binding; any other value, including null, uses the
     * normal title, artist and more-button row.
     */
    DisPlayLocalType localType;

    ViewDisplayType displayType = ViewDisplayType.TYPE_LOCAL_PHONE;

    ViewMoreType moreType = ViewMoreType.TYPE_VISIBLE;

    OnItemClickListener itemClickListener;
    OnMoreClickListener moreClickListener;

    public enum DisPlayLocalType {
        TYPE_MUSIC,
        TYPE_SINGER,
        TYPE_SPECIAL,
        TYPE_UNKNOWN,
    }

    public enum ViewDisplayType {
        TYPE_LOCAL_PHONE,
        TYPE_TTPOD,
        TYPE_THIRD,
    }

    public enum ViewMoreType {
        TYPE_VISIBLE,
        TYPE_INVISIBLE,
    }

    public List getItems() {
        return items;
    }

    public AlbumInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Needs items to be set first, since it loops over getCount() items and writes albumArtURI
     * into each one in place.
     */
    public void fillAlbumArtUris() {
        // The art map is looked up by the device's IP address, and its keys are matched against
        // play URIs below.
        albumArtUrls = AlbumArtIndex.getInstance().getAlbumArtMap(NetworkUtils2.getDeviceIpAddress(context));
        albumKeys = (String[]) albumArtUrls.keySet().toArray(new String[0]);

        AlbumInfo info = null;

        int count = getCount();

        for (int i = 0; i < count; i++) {
            info = (AlbumInfo) items.get(i);
            String playUri = info.playUri;
            int index = playUri.lastIndexOf("/");
            String objKey = playUri.substring(index + 1);

            boolean hasKey = false;
            String key = "";
            // Linear scan for the first key that contains the segment, so a short segment can
            // match a longer key; an empty segment (URI ending in "/") matches the first key.
            for (int n = 0; n < albumKeys.length; ++n) {
                key = albumKeys[n];
                if (key.contains(objKey)) {
                    hasKey = true;
                    break;
                }
            }

            // Items with no matching key keep whatever albumArtURI they already had.
            if (hasKey) {
                info.albumArtURI = (String) albumArtUrls.get(key);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setDisplayType(ViewDisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * Drives both list sizing and the loop in fillAlbumArtUris.
     */
    @Override
    public int getCount() {

        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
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

        ViewHolder holder;

        View view;

        // The layout is picked from displayType only at inflation; a recycled view keeps its
        // holder, so the TTPOD holder has no albumArt and the others have no durationText, and the
        // null checks below rely on that.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);

            if (displayType == ViewDisplayType.TYPE_LOCAL_PHONE) {
                view = inflater.inflate(R.layout.item_msc_search, null);
                holder.albumArt = (ImageView) view.findViewById(R.id.vsong_img);
            } else if (displayType == ViewDisplayType.TYPE_TTPOD) {
                view = inflater.inflate(R.layout.item_msc_search_ttpod, null);
                holder.durationText = (TextView) view.findViewById(R.id.vsong_duration);
            } else {
                view = inflater.inflate(R.layout.item_msc_search_third, null);
                holder.albumArt = (ImageView) view.findViewById(R.id.vsong_img);
            }

            holder.moreButton = (ImageView) view.findViewById(R.id.vmore);
            holder.artistText = (TextView) view.findViewById(R.id.vsong_singername);
            holder.titleText = (TextView) view.findViewById(R.id.vsong_name);
            holder.itemView = view;

            view.setTag(holder);

            // Scaling runs once per inflated view, not on reuse, so a row is never scaled twice.
            ViewUtils.scaleLayout((ViewGroup) view);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo info = (AlbumInfo) items.get(position);
        holder.titleText.setText(info.title);
        String artist = info.artist;
        // In a Chinese locale the artist "tunein" (any case) is replaced with a localized resource
        // string.
        if (artist.equalsIgnoreCase("tunein") && UserPhoneInfo.isLanguageZH()) {
            artist = ResourceUtils.getString("content_TuneIn");
        }
        holder.artistText.setText(artist);

        if (moreType == ViewMoreType.TYPE_VISIBLE) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }

        // Rows with bitrate 128 or higher get the HQ icon at the right of the title; the else
        // branch clears it because a recycled row may still carry it.
        if (displayType == ViewDisplayType.TYPE_TTPOD) {
            if (holder.titleText != null && info.bitrate >= 128) {
                Drawable rightDrawable = context.getResources().getDrawable(R.drawable.icon_music_hq);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                holder.titleText.setCompoundDrawables(null, null, rightDrawable, null);
            } else {
                holder.titleText.setCompoundDrawables(null, null, null, null);
            }
        }

        // Art is loaded only into layouts that have the image view, sized to a square of the
        // width_100 dimension, with a shared placeholder and error image.
        if (holder.albumArt != null) {
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);

            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.albumArt, info.albumArtURI, config, null);
        }
        if (holder.durationText != null) {
            // The duration is in milliseconds and is converted to whole seconds before formatting,
            // e.g. 215000 becomes 215.
            holder.durationText.setText(ModelUtil.toTimeString(info.duration / 1000L));
        }

        // Singer and album modes overwrite the title and subtitle set above and turn the more
        // button into a disabled arrow; e.g. in singer mode a row shows the artist and a song
        // count such as "12".
        if (localType == DisPlayLocalType.TYPE_SINGER) {
            holder.titleText.setText(((AlbumInfo) items.get(position)).artist);
            holder.artistText.setText("" + ((AlbumInfo) items.get(position)).songCount);
            holder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
            holder.moreButton.setEnabled(false);
        } else if (localType == DisPlayLocalType.TYPE_SPECIAL) {
            holder.titleText.setText(((AlbumInfo) items.get(position)).album);
            holder.artistText.setText(((AlbumInfo) items.get(position)).artist);
            holder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
            holder.moreButton.setEnabled(false);
        } else {
            holder.moreButton.setEnabled(true);
            holder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
            // The click hands over the position and the full item list, not a single item.
            holder.moreButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (moreClickListener != null) {
                                moreClickListener.onMoreClick(position, getItems());
                            }
                        }
                    }

            );
        }

        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        if (deviceItem != null) {

            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

            int themeColor = ThemeColors.selectedTextColor;

            AlbumInfo albumInfo = deviceInfoExt.albumInfo;

            // A row is highlighted when title, album and artist all equal those of the album on
            // the current device; other rows get the normal background and title colour reset,
            // since a recycled view may still hold the highlight.
            if ((albumInfo.title.equals(info.title)) && (deviceInfoExt.albumInfo.album.equals(info.album)) && deviceInfoExt.albumInfo.artist.equals(info.artist)) {
                holder.titleText.setTextColor(themeColor);
            } else {
                holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                holder.titleText.setTextColor(ThemeColors.titleTextColor);
            }
        }

        // The listener is set on every bind so that it captures this row's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItems());
                }
            }
        });

        return view;
    }

    /**
     * Caches the child views found at inflation; which fields are non-null depends on the layout
     * that was chosen.
     */
    class ViewHolder {
        ImageView albumArt;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        View itemView;
        ImageView moreButton;

    }

    public interface OnItemClickListener {
        void onItemClick(int position, List itemList);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List itemList);
    }

    /**
     * Applies to rows bound after the call; rows already drawn change only when they are rebound.
     */
    public void setMoreType(ViewMoreType moreType) {
        this.moreType = moreType;
    }

}
