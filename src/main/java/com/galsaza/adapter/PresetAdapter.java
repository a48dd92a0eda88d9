/*
 * Shows preset entries as list rows, each with a number badge, a title, an optional source label
 * and an icon. The icon is loaded from the preset's image address or picked from its source
 * string. getView reuses rows through a holder kept in the view tag and fills the title from the
 * preset name or, for an empty slot, a fixed empty-content text. It then hands the badge and icon
 * to bindIndexBadge, which calls loadPresetIcon. A title turns the selected color when it matches
 * keyword and sourceId, and a row click passes the position and preset to the registered
 * PresetClickListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.PresetKeyDialog;
import config.ThemeColors;
import presets.PresetItem;
import app.resources3.ResourceUtils;

import java.util.List;

public class PresetAdapter extends BaseImageAdapter {
    /**
     * Static, so every instance shares it; each constructor call resets it to -1.
     */
    public static int selectedIndex = -1;
    private Context context = null;
    private List items;
    private String[] defaultNames;
    private String[] selectedNames;
    /**
     * Drawable for slots with no name and no image address; getView tints it with the hint color.
     */
    private int defaultIconRes = R.drawable.devicemanage_devicecontents_001_an_c;
    /**
     * Placeholder set on named rows before bindIndexBadge calls loadPresetIcon.
     */
    private int presetIconRes = R.drawable.devicemanage_devicecontents_002_an_c;
    private int emptyIconRes = R.drawable.devicemanage_devicecontents_003_an_c;
    PresetClickListener clickListener;
    /**
     * Holder of the row being bound right now. loadPresetIcon tags currentHolder.presetIcon, which
     * is the same view as its icon argument when it is reached from getView.
     */
    PresetViewHolder currentHolder;
    /**
     * Together these choose which title to highlight: the title must equal keyword ignoring case,
     * and the preset source must equal sourceId.
     */
    private String keyword, sourceId;

    public void setItems(List items) {
        if (this.items != null && this.items.size() > 0)
            this.items.clear();
        this.items = items;
    }

    public void setKeyword(String txt) {
        this.keyword = txt;
    }

    public void setSourceId(String id) {
        this.sourceId = id;
    }

    public PresetAdapter(Context ctx) {
        selectedIndex = -1;
        context = ctx;
    }

    public void setClickListener(PresetClickListener tmpListener) {
        clickListener = tmpListener;
    }

    @Override
    public int getCount() {

        // Must be set through setItems before the widget asks for a count, because size is read
        // without a null check.
        return items.size();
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
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            currentHolder = new PresetViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_dev_content_audiopro, null);

            currentHolder.numberView = (TextView) v.findViewById(R.id.tv_num);
            currentHolder.indexBadge = (TextView) v.findViewById(R.id.vimg_num);
            currentHolder.presetIcon = (ImageView) v.findViewById(R.id.vpreset_icon);
            currentHolder.titleView = (TextView) v.findViewById(R.id.vpreset_title);
            currentHolder.sourceNameView = (TextView) v.findViewById(R.id.vsource_name);
            currentHolder.currentlyIcon = (ImageView) v.findViewById(R.id.vpreset_currently);
            currentHolder.iconLayout = (RelativeLayout) v.findViewById(R.id.icon_layout);

            v.setTag(currentHolder);
        } else {
            currentHolder = (PresetViewHolder) v.getTag();
        }
        final PresetItem preset = (PresetItem) items.get(position);

        // The tag is the address that loadPresetIcon's callbacks compare against, so a result that
        // arrives after the row was rebound to another preset is dropped.
        currentHolder.presetIcon.setTag(preset.imageUrl);
        // Numbers are 1-based, so position 0 shows "1".
        currentHolder.numberView.setText("" + (position + 1));

        // A slot counts as empty only when its trimmed name is blank and it has no usable image
        // address. A blank name that has an address still takes the named branch.
        if (preset.name.trim().length() == 0 && (preset.imageUrl == null || preset.imageUrl.trim().length() == 0)) {
            Drawable img = WAApplication.instance.getResources().getDrawable(defaultIconRes);
            img = ResourceUtils.wrapDrawable(img);
            int themeIntColor = ThemeColors.hintTextColor;
            ColorStateList tint = ResourceUtils.createColorStateList(themeIntColor, themeIntColor);
            Drawable wrappedDrawable = ResourceUtils.tintDrawable(img, tint);
            currentHolder.presetIcon.setImageDrawable(wrappedDrawable);
            currentHolder.numberView.setTextColor(themeIntColor);
            currentHolder.titleView.setText(ResourceUtils.getString("preset_Content_is_empty"));
            // false gives the badge the selected-style background with white text. bindIndexBadge
            // also calls loadPresetIcon, which, with no address, sets the icon again from the
            // source string.
            bindIndexBadge(preset, position, currentHolder, false);
        } else {
            setPresetTitle(preset.name, currentHolder);
            currentHolder.presetIcon.setImageResource(presetIconRes);
            int primaryAccentColor = ThemeColors.overlayColor;
            currentHolder.numberView.setTextColor(primaryAccentColor);
            // true gives the badge the default-style background with black text.
            bindIndexBadge(preset, position, currentHolder, true);
        }
        // Reset to white on every bind so a recycled row doesn't keep the selected color.
        currentHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        // Example: keyword "Jazz" with sourceId equal to preset.source highlights a title "jazz",
        // while a different source leaves it white. An empty title is never highlighted.
        if (!TextUtils.isEmpty(currentHolder.titleView.getText().toString()) &&
                currentHolder.titleView.getText().toString().equalsIgnoreCase(this.keyword) && TextUtils.equals(preset.source, this.sourceId))
            currentHolder.titleView.setTextColor(ThemeColors.selectedTextColor);
        if (currentHolder.sourceNameView != null) {
            // This source check is case-sensitive, unlike the upper-cased checks in
            // loadPresetIcon.
            if (preset.source.contains("SPOTIFY")) {
                int hint = ThemeColors.placeholderColor;
                currentHolder.sourceNameView.setTextColor(hint);
                currentHolder.sourceNameView.setVisibility(View.VISIBLE);
                currentHolder.sourceNameView.setText(ResourceUtils.getString("Spotify"));
            } else
                currentHolder.sourceNameView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so a recycled row reports its current position and
        // preset. With no listener registered, a click does nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, preset);
                }

            }
        });

        return v;
    }

    private void loadPresetIcon(PresetItem item, final ImageView icon) {
        // Null or blank addresses end up as an empty string, which selects the source-based icons
        // in the else branch.
        String imageUrl = null;
        if (item.imageUrl != null && item.imageUrl.trim().length() != 0)
            imageUrl = item.imageUrl;

        if (imageUrl == null)
            imageUrl = "";

        final String finalImageUrl = imageUrl;

        if (!finalImageUrl.isEmpty()) {
            currentHolder.presetIcon.setTag(finalImageUrl);
            Resources res = WAApplication.instance.getResources();
            // The bitmap is decoded at the width_60 dimension on both sides, with the memory cache
            // left on and the source image cached on disk.
            int size = res.getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig config =
                    ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize)
                            .build();
            GlideMgtUtil.loadBitmap(context.getApplicationContext(), item.imageUrl, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The row may have been recycled for another preset while loading.
                    if (!finalImageUrl.equals(icon.getTag()))
                        return;
                    icon.setImageBitmap(bitmap);
                }

                @Override
                public void onError() {
                    // Same check against a recycled row. On failure the fallback is a generic
                    // image, or the source's own icon when the source string contains that marker
                    // in any letter case.
                    if (!finalImageUrl.equals(icon.getTag()))
                        return;
                    int resId = R.drawable.global_images;
                    if (item.source.toUpperCase().contains("SPOTIFY".toUpperCase()))
                        resId = R.drawable.icon_preset_spotify;
                    icon.setImageResource(resId);
                }
            });
        } else {
            // Source strings are matched by substring in this order, so a source containing two
            // markers takes the icon of the first one listed.
            if (true == item.source.contains("RecentlyQueue"))
                icon.setImageResource(R.drawable.icon_preset_recently);
            else if (item.source.contains("WiimuCustomList"))
                icon.setImageResource(R.drawable.icon_preset_custom);
            else if (item.source.contains("MyFavouriteQueue"))
                icon.setImageResource(R.drawable.icon_preset_favourite);
            else if (item.source.toUpperCase().contains("SPOTIFY".toUpperCase()))
                icon.setImageResource(R.drawable.icon_preset_spotify);
            else
                icon.setImageResource(R.drawable.global_preset_001);
        }
    }

    private void setPresetTitle(String name, PresetViewHolder currentHolder) {

        String presetName = PresetKeyDialog.toDisplayName(name);
        currentHolder.titleView.setText(presetName);

    }

    /**
     * Receives the 0-based position and the PresetItem of the clicked row.
     */
    public interface PresetClickListener {
        void onItemClick(int pos, PresetItem item);
    }

    private void bindIndexBadge(PresetItem preset, final int position, PresetViewHolder holder, boolean isEnabled) {
        if (defaultNames == null) {
            defaultNames = new String[]{
                    "devicemanage_deviceinfo_001_default",
                    "devicemanage_deviceinfo_002_default",
                    "devicemanage_deviceinfo_003_default",
                    "devicemanage_deviceinfo_004_default"};
        }
        if (selectedNames == null) {
            selectedNames = new String[]{
                    "devicemanage_deviceinfo_001_selected",
                    "devicemanage_deviceinfo_002_selected",
                    "devicemanage_deviceinfo_003_selected",
                    "devicemanage_deviceinfo_004_selected"};
        }
        // The badge replaces the plain number view on every row bound through getView, since both
        // of its branches call this method.
        holder.indexBadge.setVisibility(View.VISIBLE);
        holder.numberView.setVisibility(View.GONE);
        holder.indexBadge.setText("" + (position + 1));
        if (isEnabled) {
            // The drawable is looked up by resource name. If the lookup returns null, the badge
            // keeps its previous background and text color, which can come from a recycled row.
            Drawable drawable = ResourceUtils.getDrawableByName("devicemanage_deviceinfo_default");
            if (drawable != null) {
                holder.indexBadge.setBackground(drawable);
                int selectedTextColor = context.getResources().getColor(R.color.black);
                holder.indexBadge.setTextColor(selectedTextColor);
            }
        } else {
            Drawable drawable = ResourceUtils.getDrawableByName("devicemanage_deviceinfo_selected");
            if (drawable != null) {
                holder.indexBadge.setBackground(drawable);
                int defaultTextColor = context.getResources().getColor(R.color.white);
                holder.indexBadge.setTextColor(defaultTextColor);
            }
        }
        // Icon loading starts here, so it runs for empty slots and named slots alike.
        if (holder.presetIcon != null) {
            holder.presetIcon.setVisibility(View.VISIBLE);
            loadPresetIcon(preset, holder.presetIcon);
        }
        if (holder.iconLayout != null) {
            holder.iconLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Child views of one row, looked up once when the row is inflated and reused through the view
     * tag.
     */
    public class PresetViewHolder {
        public TextView numberView;
        public TextView titleView;
        public TextView sourceNameView;
        public TextView indexBadge;
        public ImageView presetIcon;
        public ImageView currentlyIcon;
        //图标布局
        public RelativeLayout iconLayout;
    }
}
