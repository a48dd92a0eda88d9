/*
 * Binds media server ContentItem entries into one shared row layout with a square or circular
 * icon, a title, an optional artist subtitle and a folder arrow. Each bind resets visibility and
 * colours first, because recycled rows carry the previous state. The icon kind and its fallback
 * image come from the type that NasSourceUtil reports for the item, and row clicks go to the
 * listener with the item.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;

import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import v4.AppContext;

public class DeviceServerDetailsMultiXAdapter extends ArrayAdapter {

    Callback2 callback;
    public DeviceServerDetailsMultiXAdapter.OnItemClickListener itemClickListener = null;

    public DeviceServerDetailsMultiXAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void setCallback(DeviceServerDetailsMultiXAdapter.Callback2 l) {
        this.callback = l;
    }

    public void setItemClickListener(DeviceServerDetailsMultiXAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private enum ViewType {
        TYPE_CONTAINER,
        TYPE_CONTENT;
    }

    private static class ViewHolder {
        ImageView iconImage;
        ImageView iconCircleImage;
        TextView titleText;
        TextView subtitleText;
        ImageView moreImage;
    }

    /**
     * Two types are reported even though both use the same layout, so recycling stays within
     * containers or within content items.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            // Both containers and content items inflate this layout, so every holder field is
            // present whatever the item kind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_nas_container, null);

            viewHolder = new ViewHolder();
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.item_nas_normal_icon);
            viewHolder.iconCircleImage = (ImageView) convertView.findViewById(R.id.item_nas_normal_icon_circle);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_nas_detail_title);
            viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.item_nas_detail_subtitle);
            viewHolder.moreImage = (ImageView) convertView.findViewById(R.id.item_nas_detail_more);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContentItem item = (ContentItem) getItem(position);

        if (item != null) {
            // Defaults to the square icon; type 3 hides it (INVISIBLE, keeping its space) and
            // loads into the circular icon instead.
            ImageView imageView = viewHolder.iconImage;
            imageView.setVisibility(View.VISIBLE);
            viewHolder.iconCircleImage.setVisibility(View.GONE);
            int type = NasSourceUtil.getItemType(item);
            if (type == 3) {
                viewHolder.iconImage.setVisibility(View.INVISIBLE);
                viewHolder.iconCircleImage.setVisibility(View.VISIBLE);
                imageView = viewHolder.iconCircleImage;
            }
            viewHolder.titleText.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title));
            viewHolder.moreImage.setImageResource(R.drawable.lpms_icon_next_arrow);

            // Only containers show the arrow; content rows hide it with GONE. A missing container
            // or DIDL object leaves the title as it was.
            if (item.isContainer()) {
                viewHolder.moreImage.setVisibility(View.VISIBLE);
                if (item.getContainerObject() != null) {
                    viewHolder.titleText.setText(item.getContainerObject().getTitle());
                }
            }
            else {
                viewHolder.moreImage.setVisibility(View.GONE);
                if (item.getDidlObject() != null) {
                    viewHolder.titleText.setText(item.getDidlObject().getTitle());
                }
            }

            viewHolder.subtitleText.setVisibility(View.GONE);
            // The subtitle is the ARTIST property of the raw object, shown only when non-empty.
            String subtitle = DIDLContentScanner.getPropertyValue(item.getRawObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
            if (!TextUtils.isEmpty(subtitle)) {
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
                viewHolder.subtitleText.setText(subtitle);
            }

            // The fallback image is the content icon for this item type, and the art URI comes
            // from the raw object.
            ImageLoader.load(AppContext.context, imageView, DIDLContentScanner.getAlbumArtUri(item.getRawObject()),
                    SearchSourceConfig.INSTANCE.getContentIcons().get(type), null);

            // The listener is attached only when one has been set, and it receives this position
            // and the item.
            if (itemClickListener != null){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position, item);
                    }
                });
            }
        }

        return convertView;
    }

    public interface Callback2{

    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContentItem item);
    }
}
