/*
 * Shows the ContentItem entries of a media server folder as two row kinds: containers with only a
 * title, and content items with title, creator and album art. getItemViewType tells the list which
 * kind each position is, and getView sends it to the matching builder, which then calls bindItem
 * to fill it. Content rows whose resource URI equals the current device's DLNA track URI get the
 * selected text colour.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

import config.ThemeColors;

import java.util.Iterator;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class DeviceServerDetailsAdapter extends ArrayAdapter {

    public DeviceServerDetailsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    private enum ViewType {
        TYPE_CONTAINER,
        TYPE_CONTENT;
    }

    /**
     * Returns true only when a current device exists, the item has a DIDL object, and its first
     * non-blank resource URI equals the device's track URI exactly.
     */
    private boolean isCurrentTrack(ContentItem item) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        if (deviceItem != null) {

            DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

            String trackURI = devInfoExt.getDlnaTrackURI();

            DIDLObject obj = item.getDidlObject();

            if (obj != null) {

                Iterator iterator = obj.getResources().iterator();

                String resUri = null;

                // Stops at the first resource with a non-blank value; blank values are reset to
                // null so that a loop ending on a blank gives no URI.
                while (iterator.hasNext()) {

                    resUri = ((Res) iterator.next()).getValue();

                    if (resUri != null && resUri.trim().length() != 0) {
                        break;
                    }
                    else {
                        resUri = null;
                    }
                }

                if (resUri != null && trackURI != null) {

                    if (resUri.length() > 0 && resUri.equals(trackURI)) {

                        return true;
                    }
                }
            }
        }

        return false;
    }

    private class ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView artistText;
    }

    /**
     * Reporting two types makes the list pass a convertView only from the same kind of row, so the
     * holder cast in each builder always finds the layout it expects.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ContentItem item = (ContentItem)getItem(position);

        if (item.isContainer()) {
            return ViewType.TYPE_CONTAINER.ordinal();
        }
        else {
            return ViewType.TYPE_CONTENT.ordinal();
        }
    }

    /**
     * The container branch touches only titleText, because the container holder never looks up the
     * icon or artist views.
     */
    private void bindItem(ContentItem item, ViewHolder viewHolder) {

        if (item.isContainer()) {
            viewHolder.titleText.setText(item.getContainerObject().getTitle());
        }
        else {

            viewHolder.titleText.setText(item.getDidlObject().getTitle());

            viewHolder.artistText.setText(item.getDidlObject().getCreator());

            // Art is loaded as a bitmap into a square of the width_60 dimension, with the URI
            // taken from the DIDL object.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);

            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();
            GlideMgtUtil.loadStringRes(getContext(), viewHolder.iconImage, DIDLContentScanner.getAlbumArtUri(item.getDidlObject()), config, null);
        }
    }

    /**
     * Container rows always use the plain title colour; they never get the current-track
     * highlight.
     */
    public View getContainerView(ContentItem item, int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);

            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
        bindItem(item, viewHolder);

        return convertView;
    }

    /**
     * The text colour is set on every bind because a recycled row may still carry the highlight
     * from another track.
     */
    public View getContentView(ContentItem item, int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);

            viewHolder = new ViewHolder();
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.vsong_img);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            viewHolder.artistText = (TextView) convertView.findViewById(R.id.vsong_singername);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isCurrentTrack(item)) {
            viewHolder.titleText.setTextColor(ThemeColors.selectedTextColor);
        }
        else {
            viewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
        }

        bindItem(item, viewHolder);

        return convertView;
    }

    /**
     * Converts the ordinal from getItemViewType back to the enum to choose the builder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContentItem item = (ContentItem)getItem(position);

        ViewType viewType = ViewType.values()[getItemViewType(position)];

        View view = null;

        if (viewType == ViewType.TYPE_CONTAINER) {
            view = getContainerView(item, position, convertView, parent);
        }
        else {
            view = getContentView(item, position, convertView, parent);
        }

        return view;
    }
}
