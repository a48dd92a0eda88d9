/*
 * Backs a ListView of saved stations: each AlbumInfo row shows a cover image, a title and a preset
 * button. The title is recolored when the station's playUri matches the track URI the current
 * device reports. Cover art loads through GlideMgtUtil, using BaseImageAdapter's default image
 * while loading and on error. The preset button reports the position and the full list to one
 * listener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class MyStationAdapter extends BaseImageAdapter {
    private Context context;
    /**
     * Raw list whose elements getView casts to AlbumInfo. It must be set before the list is shown,
     * since getCount calls size() on it directly.
     */
    List albums;
    OnStationMoreClickListener listener;

    public interface OnStationMoreClickListener {
        void onMoreClick(int i, List list);
    }

    public MyStationAdapter(Context context) {
        this.context = context;
    }

    public List getAlbums() {
        return this.albums;
    }

    public void setListener(OnStationMoreClickListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List albums) {
        this.albums = albums;
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        View view2;

        MyStationViewHolder holder;
        int i = position;
        // Row views are inflated once, and their holder is stored as the tag for reuse.
        if (view == null) {
            holder = new MyStationViewHolder();
            view2 = LayoutInflater.from(this.context).inflate(R.layout.item_tunein_mystation, null);
            holder.coverView = (ImageView) view2.findViewById(R.id.bar_cover);
            holder.titleView = (TextView) view2.findViewById(R.id.bar_title);
            holder.moreView = (ImageView) view2.findViewById(R.id.vmore);
            view2.setTag(holder);
        } else {
            view2 = view;
            holder = (MyStationViewHolder) view.getTag();
        }
        AlbumInfo info = (AlbumInfo) this.albums.get(i);
        holder.titleView.setText(info.title);
        holder.moreView.setImageResource(R.drawable.select_icon_msc_preset);
        // INVISIBLE rather than GONE keeps the icon's space, so title layout is the same with or
        // without it.
        if (AppConfig.hideMoreIcons) {
            holder.moreView.setVisibility(View.INVISIBLE);
        } else {
            holder.moreView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setTextColor(ThemeColors.titleTextColor);
        view2.setBackgroundColor(ThemeColors.backgroundColor);
        // The preset icon is mutated and tinted with a title/hint state list, replacing the plain
        // resource set above.
        Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.mutateDrawable(WAApplication.instance.getResources()
                .getDrawable(R.drawable.select_icon_msc_preset)), ResourceUtils.createTextColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
        holder.moreView.setImageDrawable(drawable);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MyStationAdapter.this.listener != null) {
                    MyStationAdapter.this.listener.onMoreClick(position, MyStationAdapter.this.albums);
                }
            }
        });
        // With no current device, the title keeps titleTextColor. Otherwise both URIs are trimmed
        // before comparing, and each must be non-null or this throws.
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            if (currentDevice.devInfoExt.getDlnaTrackURI().trim().equals(info.playUri.trim())) {
                holder.titleView.setTextColor(ThemeColors.selectedTextColor);
            } else {
                holder.titleView.setTextColor(ThemeColors.titleTextColor);
            }
        }
        // Keeps memory caching on, decodes as a bitmap, uses the default image for both
        // placeholder and error, and caches the source on disk.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(getDefaultImageRes())
                .setErrorResId(getDefaultImageRes())
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.coverView, info.albumArtURI, config, null);
        return view2;
    }

    class MyStationViewHolder {
        ImageView coverView;
        TextView titleView;
        ImageView moreView;

        MyStationViewHolder() {
        }
    }
}
