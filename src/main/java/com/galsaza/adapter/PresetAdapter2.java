/*
 * Turns a list of preset items into RecyclerView rows, with optional leading rows, the presets,
 * and an optional trailing footer row. A row is bound with either a read-only layout or an
 * editable layout, depending on config flags. Binding subtracts headerCount from the adapter
 * position to get a preset index, then fills in the number, title and artwork, highlights the row
 * that matches the current title (and, in the editable layout, the current source), and forwards
 * taps to a registered listener. Deleting presets asks a device service to remove them by name,
 * then uploads the whole key mapping with those slots blanked. Only after that upload succeeds are
 * the local items blanked, on the handler's thread, so setHandler must be called before any
 * deletion.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.SourceTypeChecker;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import presets.PresetItem;
import v4.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;

/**
 * Extends the raw RecyclerView.Adapter, so onCreateViewHolder returns a plain ViewHolder and
 * onBindViewHolder picks the bind method with instanceof checks.
 */
public class PresetAdapter2 extends RecyclerView.Adapter {
    /**
     * Shared by all instances because it is static. Only bindEditablePreset writes it, storing the
     * adapter position (header rows included) of a row whose title and source match the current
     * ones. Nothing in this class resets it.
     */
    public static int selectedPosition = -1;
    /**
     * Static, so shared by all instances. Each constructor call sets it back to -1.
     */
    public static int lastPosition = -1;
    private Context context = null;
    /**
     * Used only for empty slots in the read-only layout, wrapped and tinted with the disabled
     * theme colour before display.
     */
    private int emptyPresetIcon = R.drawable.devicemanage_devicecontents_001_an_c;

    /**
     * Set on filled read-only rows. bindNumberBadge then calls loadArtwork on the same ImageView,
     * so the icon actually shown is the artwork or a source-specific drawable.
     */
    private int presetIcon = R.drawable.devicemanage_devicecontents_002_an_c;
    private int fallbackIcon = R.drawable.devicemanage_devicecontents_003_an_c;
    private LayoutInflater inflater;
    /**
     * Raw list of PresetItem supplied by the caller. Deletions blank fields in place rather than
     * removing entries, so its size, and with it getItemCount, stays the same after a delete.
     */
    private List presets;
    /**
     * When non-null, clearPresetAt and deletePreset look up the device service by this value
     * instead of the current device's uuid.
     */
    private String uuid;
    private Activity activity;
    /**
     * Target for the posts made by delete success callbacks. It must be set through setHandler
     * before those callbacks run, or the post call fails.
     */
    private Handler handler;

    /**
     * Resets the shared static lastPosition, which affects every other instance as well.
     */
    public PresetAdapter2(Context context) {
        lastPosition = -1;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holder for the read-only row layout. Views missing from the inflated layout stay null, which
     * is why bind code checks iconView, iconLayout and sourceNameText before using them.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView numText;
        public TextView numberBadge;
        public ImageView iconView;
        public TextView titleText;
        public TextView sourceNameText;
        public ImageView currentlyIcon;
        public RelativeLayout iconLayout;

        public PresetViewHolder(View view) {
            super(view);
            this.root = view;
            this.numText = (TextView) view.findViewById(R.id.tv_num);
            this.numberBadge = (TextView) view.findViewById(R.id.vimg_num);
            this.iconView = (ImageView) view.findViewById(R.id.vpreset_icon);
            this.titleText = (TextView) view.findViewById(R.id.vpreset_title);
            this.sourceNameText = (TextView) view.findViewById(R.id.vsource_name);
            this.currentlyIcon = (ImageView) view.findViewById(R.id.vpreset_currently);
            this.iconLayout = (RelativeLayout) view.findViewById(R.id.icon_layout);
        }
    }

    /**
     * Checked rows, stored as decimal strings of adapter positions; position 3 is stored as "3".
     * Checkbox changes add and remove entries, deletePresets and clearPresets parse them back into
     * indexes, and clearSelection empties the list.
     */
    List<String> selectedPositions = new ArrayList<>();
    /**
     * In edit mode, filled rows show their checkbox, and a tap on the old layout toggles that
     * checkbox instead of calling the preset listener.
     */
    private boolean editMode = false;

    /**
     * Chooses the group row layout and number styling, and makes the support check use
     * selectedDevice instead of currentDevice.
     */
    private boolean groupMode = false;

    /**
     * No method here changes this from 0, so adapter positions and preset indexes coincide unless
     * a subclass or reflection changes it.
     */
    private int headerCount = 0;
    /**
     * Either 0 or 1, set by setFooterVisible. A value of 1 adds one footer row (view type 2) after
     * the presets.
     */
    private int footerCount = 0;
    /**
     * The title is compared without regard to case. The source is compared exactly with
     * TextUtils.equals, so a null currentSource matches only a null item source.
     */
    private String currentTitle, currentSource;

    // Uploads the preset list with the deleted entry blanked, then clears it locally.
    private void clearPresetAt(final int position) {
        // Uses the adapter's own uuid when set. Otherwise it falls back to the current device, and
        // returns silently when there is none.
        DeviceItem master = WAApplication.instance.currentDevice;
        DeviceService service = null;
        if (uuid == null) {
            if (master == null) {
                return;
            }
            service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master.uuid);
        } else {
            service = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
        }
        if (service == null) {
            return;
        }
        if (this.presets == null) {
            return;
        }

        // Matching is by name, so every slot whose name equals the target's is blanked in the
        // upload. For example, with names A, B, A, clearing position 0 uploads "", B, "", while
        // the local update below blanks only position 0.
        PresetItem preset = (PresetItem) presets.get(position);
        List newList = new ArrayList();
        for (int index = 0; index < presets.size(); index++) {
            PresetItem item = (PresetItem) presets.get(index);
            if (item.name.equals(preset.name)) {
                PresetItem emptyItem = new PresetItem();
                emptyItem.name = "";
                emptyItem.source = "";
                emptyItem.imageUrl = "";
                newList.add(emptyItem);
            } else {
                newList.add(item);
            }

        }
        // The whole list is sent, not just the changed slot, so the device's mapping is replaced
        // by newList in full.
        service.setKeyMapping(newList, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                // Blanking the local item and calling notifyDataSetChanged are posted to handler,
                // so that work runs on the handler's thread rather than on whatever thread
                // delivers the result.
                PresetAdapter2.this.handler.post(new Runnable() {
                    public void run() {
                        ((PresetItem) presets.get(position)).name = "";
                        ((PresetItem) presets.get(position)).imageUrl = "";
                        ((PresetItem) presets.get(position)).source = "";
                        PresetAdapter2.this.notifyDataSetChanged();
                    }
                });
            }

            // A failed upload is ignored. The local list and the display stay unchanged.
            public void onFailure(Throwable error) {
            }
        });

    }

    /**
     * Blanks several slots at once. list holds preset indexes as strings, and slots are matched by
     * name as in clearPresetAt. Only the current device is used here; uuid is never consulted.
     */
    private void clearPresets(final List list) {

        DeviceItem master = WAApplication.instance.currentDevice;
        if (master == null) {
            return;
        }
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master.uuid);
        if (service == null) {
            return;
        }
        if (this.presets == null) {
            return;
        }
        List newList = new ArrayList();
        for (int index = 0; index < presets.size(); index++) {
            PresetItem preset = (PresetItem) presets.get(index);
            boolean contain = false;
            for (int j = 0; j < list.size(); j++) {
                // Each pass of the outer loop parses every entry again, so the cost is
                // presets.size() times list.size(). With names A, B, C and list ["0","2"], the
                // uploaded list is "", B, "".
                PresetItem tobeDelete = (PresetItem) presets.get(Integer.parseInt((String) list.get(j)));
                if (preset.name.equals(tobeDelete.name)) {
                    contain = true;
                    PresetItem emptyItem = new PresetItem();
                    emptyItem.name = "";
                    emptyItem.source = "";
                    emptyItem.imageUrl = "";
                    newList.add(emptyItem);
                    break;

                }
            }
            if (!contain) {
                newList.add(preset);
            }

        }
        service.setKeyMapping(newList, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                PresetAdapter2.this.handler.post(new Runnable() {
                    public void run() {
                        // Locally, only the listed indexes are blanked. Other slots that share a
                        // blanked name keep their data until the list is reloaded.
                        for (int i = 0; i < list.size(); i++) {
                            int index = Integer.parseInt((String) list.get(i));
                            ((PresetItem) presets.get(index)).name = "";
                            ((PresetItem) presets.get(index)).imageUrl = "";
                            ((PresetItem) presets.get(index)).source = "";
                        }
                        PresetAdapter2.this.notifyDataSetChanged();
                    }
                });
            }

            public void onFailure(Throwable error) {
            }
        });

    }

    /**
     * Looks up a drawable resource for the item's source in the search config's preset icon map.
     * An empty source or a missing key gives 0, which hides the icon.
     */
    private void bindSourceIcon(
            final PresetItem item, final PresetAdapter2.EditablePresetViewHolder holder
    ) {
        Map iconMap;
        int res;
        if (!TextUtils.isEmpty(item.source)
                && (iconMap = SearchSourceConfig.INSTANCE.getPresetIcons()).containsKey(item.source)) {
            // Unboxes the map value, so a key mapped to null would throw here.
            res = (Integer) iconMap.get(item.source);
        } else {
            res = 0;
        }

        if (res != 0) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(res);
        } else {
            holder.sourceIcon.setImageDrawable(null);
            holder.sourceIcon.setVisibility(View.GONE);
        }
    }

    private String[] defaultIconNames, selectedIconNames;

    /**
     * Despite its name, size receives the adapter position, so the badge shows position + 1;
     * position 0 shows "1". isAdd is true for filled slots (default background, black text) and
     * false for empty ones (selected background, white text).
     */
    private void bindNumberBadge(final PresetItem
                                         onItem, final int size, final PresetViewHolder holder, final boolean isAdd
    ) {

        // Built once, on first use, and kept for the life of the adapter.
        if (defaultIconNames == null) {
            defaultIconNames = new String[]{"devicemanage_deviceinfo_001_default", "devicemanage_deviceinfo_002_default", "devicemanage_deviceinfo_003_default", "devicemanage_deviceinfo_004_default",};
        }
        if (selectedIconNames == null) {
            selectedIconNames = new String[]{"devicemanage_deviceinfo_001_selected", "devicemanage_deviceinfo_002_selected", "devicemanage_deviceinfo_003_selected", "devicemanage_deviceinfo_004_selected",};
        }
        holder.numberBadge.setVisibility(View.VISIBLE);
        holder.numText.setVisibility(View.GONE);
        holder.numberBadge.setText(size + 1 + "");
        if (isAdd) {
            Drawable drawable = ResourceUtils.getDrawable("devicemanage_deviceinfo_default");
            // When the named drawable does not resolve, background and text colour are left as
            // they were, possibly styled from a recycled row.
            if (drawable != null) {
                holder.numberBadge.setBackground(drawable);
                holder.numberBadge.setTextColor(context.getResources().getColor(R.color.black));
            }

        } else {
            Drawable drawable = ResourceUtils.getDrawable("devicemanage_deviceinfo_selected");
            if (drawable != null) {
                holder.numberBadge.setBackground(drawable);
                holder.numberBadge.setTextColor(context.getResources().getColor(R.color.white));
            }

        }

        // Replaces whatever image bindPresetItem set just before with the item's artwork or a
        // source-based drawable.
        if (holder.iconView != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            loadArtwork(onItem, holder.iconView);
        }
        if (holder.iconLayout != null) {
            holder.iconLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A null or blank imageUrl becomes "", which selects the fixed source-based drawables. A
     * non-blank URL is loaded at a width_100 square. item.source must be non-null, because both
     * branches call methods on it.
     */
    private void loadArtwork(final PresetItem onItem, ImageView imageview) {
        String url = (onItem.imageUrl == null || onItem.imageUrl.trim().length() == 0) ? "" : onItem.imageUrl;
        if (!url.isEmpty()) {
            // Tags the view with the URL being loaded, matching the tag set in bindPresetItem.
            imageview.setTag(url);
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);

            ImageLoadConfig.ImageSize imageSize = new ImageLoadConfig.ImageSize(size, size);
            int loadIcon = R.drawable.icon_preset_spotify;
            // The source is upper-cased first, so this marker test ignores case. Sources without
            // the marker get the generic placeholder and error image.
            if (!onItem.source.toUpperCase().contains("SPOTIFY")) {
                loadIcon = R.drawable.global_images;
            }
            ImageLoadConfig config = ImageLoadConfig.with(ImageLoader.defaultConfig)
                    .setSkipMemoryCache(false)
                    .setCrossFade(true)
                    .setPlaceholder(loadIcon)
                    .setErrorImage(loadIcon)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(imageSize)
                    .build();
            ImageLoader.loadImage(AppContext.context, imageview, onItem.imageUrl, config, null);

        } else {
            // The source checks run in order and the first substring match wins. These tests are
            // case-sensitive except the last, which upper-cases the source first.
            if (true == onItem.source.contains("RecentlyQueue")) {
                imageview.setImageResource(R.drawable.icon_preset_recently);
            } else if (onItem.source.contains("WiimuCustomList")) {
                imageview.setImageResource(R.drawable.icon_preset_custom);
            } else if (onItem.source.contains("MyFavouriteQueue")) {
                imageview.setImageResource(R.drawable.icon_preset_favourite);
            } else if (onItem.source.toUpperCase().contains("SPOTIFY")) {
                imageview.setImageResource(R.drawable.icon_preset_spotify);
            } else {
                imageview.setImageResource(R.drawable.global_preset_001);
            }

        }

    }

    /**
     * Converts the stored preset name with PresetKeyDialog.toDisplayName before showing it.
     */
    private void bindTitle(String title, PresetAdapter2.PresetViewHolder holder) {
        title = PresetKeyDialog.toDisplayName(title);

        holder.titleText.setText(title);
    }

    private void bindPresetItem(final int position, final PresetViewHolder holder) {
        // Rows before headerCount carry no preset and are left unbound.
        int index = position - headerCount;
        if (index < 0) {
            return;
        }
        final PresetItem item = (PresetItem) presets.get(index);
        holder.iconView.setTag(item.imageUrl);
        holder.numText.setText((index + 1) + "");
        // A slot counts as empty only when the name is blank and the image URL is null or blank.
        // name must be non-null, because trim() is called on it.
        if (item.name.trim().length() == 0 && (item.imageUrl == null || item.imageUrl.trim().length() == 0)) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(emptyPresetIcon);
            drawable = ResourceUtils.wrapDrawable(drawable);
            int color = ThemeColors.disabledColor;
            final Drawable tinted = ResourceUtils.tintWithColorList(drawable, ResourceUtils.createColorStateList(color, color));
            holder.iconView.setImageDrawable(tinted);
            holder.numText.setTextColor(color);
            holder.titleText.setText(ResourceUtils.getString("NewPreset_Empty"));
            // Passes the adapter position, not index, as the badge number. The two are equal while
            // headerCount is 0.
            bindNumberBadge(item, position, holder, false);
        } else {
            bindTitle(item.name, holder);
            holder.iconView.setImageResource(presetIcon);
            holder.numText.setTextColor(ThemeColors.subtextColor);

            bindNumberBadge(item, position, holder, true);
        }

        holder.titleText.setTextColor(context.getResources().getColor(R.color.white));

        // The white set just above is replaced by the highlight colour when the shown text matches
        // currentTitle, ignoring case. An empty title never highlights.
        if (!TextUtils.isEmpty(holder.titleText.getText().toString()) && holder.titleText.getText().toString().equalsIgnoreCase(currentTitle)) {
            holder.titleText.setTextColor(ThemeColors.highlightColor);

        }
        if (holder.sourceNameText != null) {
            // This test is case-sensitive, unlike the upper-cased test in loadArtwork, so a
            // lower-case marker loads the matching artwork placeholder but shows no source label.
            if (item.source.contains("SPOTIFY")) {
                holder.sourceNameText.setTextColor(ThemeColors.subtextColor);
                holder.sourceNameText.setVisibility(View.VISIBLE);
                holder.sourceNameText.setText(ResourceUtils.getString("Spotify"));
            } else {
                holder.sourceNameText.setVisibility(View.GONE);
            }
        }

        // A new listener replaces the one left by a recycled row. It reports the adapter position
        // along with the item captured at bind time.
        holder.root.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if (PresetAdapter2.this.presetClickListener != null) {
                    PresetAdapter2.this.presetClickListener.onPresetClick(position, item);
                }

            }
        });
    }

    /**
     * Holder for leading rows (view type 0). Binding does nothing with it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the footer row (view type 2). Either field is null if the inflated footer layout
     * lacks that id.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView titleText;

        public DividerViewHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.v_divider);
            this.titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for the editable row layouts. checkBox, playButton, deleteLayout, deleteText and
     * albumCoverFloat may be null depending on which layout was inflated, and the bind code checks
     * each before use.
     */
    public static class EditablePresetViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView sourceIcon;
        public ImageView albumCover;
        public ImageView albumCoverFloat;
        public TextView numText;
        public TextView titleText;

        public CheckBox checkBox;
        public ImageView playButton;
        public LinearLayout deleteLayout;
        public TextView deleteText;

        public EditablePresetViewHolder(View root) {
            super(root);
            this.root = root;
            sourceIcon = (ImageView) root.findViewById(R.id.iv_source);
            albumCover = (ImageView) root.findViewById(R.id.iv_album_cover);
            albumCoverFloat = (ImageView) root.findViewById(R.id.iv_album_cover_float);
            numText = (TextView) root.findViewById(R.id.tv_num);
            titleText = (TextView) root.findViewById(R.id.vpreset_title);
            checkBox = (CheckBox) root.findViewById(R.id.iv_checked);
            playButton = (ImageView) root.findViewById(R.id.iv_play_btn);
            deleteLayout = (LinearLayout) root.findViewById(R.id.ll_delete);
            deleteText = (TextView) root.findViewById(R.id.tv_item_delete);

        }
    }

    /**
     * Removes one preset on the device by name and, on success, calls clearPresetAt to upload the
     * blanked mapping. position is used directly as a preset index; the only caller here passes
     * index, not the adapter position.
     */
    private void deletePreset(final int position) {
        DeviceItem master = WAApplication.instance.currentDevice;
        DeviceService service = null;
        if (uuid == null) {
            if (master == null) {
                return;
            }
            service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master.uuid);
        } else {
            service = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
        }
        if (service == null) {
            return;
        }


        service.deletePreset(((PresetItem) presets.get(position)).name, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                clearPresetAt(position);
            }

            // Failure is silent. Nothing is cleared and nothing is logged.
            public void onFailure(Throwable error) {
            }
        });
    }

    private void bindEditablePreset(final int position, final EditablePresetViewHolder holder) {
        // The index is final because the delete listener below captures it, while the checkbox and
        // click listeners capture the adapter position instead.
        final int index = position - headerCount;
        if (index < 0) {
            return;
        }
        final PresetItem item = (PresetItem) presets.get(index);

        // The new non-group layout shows a dimmed number at 75% alpha. Every other case sets a
        // bold number with a width_24 pixel size, a size that is never reset when the holder is
        // later rebound into the first case.
        if (AppConfig.useNewLayout && !groupMode) {
            holder.numText.setTextColor(ResourceUtils.applyAlpha(0.75f, ThemeColors.primaryTextColor));
            holder.numText.setText((index + 1) + "");
        } else {
            holder.numText.setTextColor(ThemeColors.primaryTextColor);
            holder.numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.resources.getDimension(R.dimen.width_24));
            holder.numText.setTypeface(Typeface.DEFAULT_BOLD);

            holder.numText.setText((index + 1) + "");

        }


        if (AppConfig.useEditablePresetLayout) holder.titleText.setTextColor(ThemeColors.primaryTextColor);
        else holder.titleText.setTextColor(ThemeColors.subtextColor);

        // The opposite of the empty test in bindPresetItem: a slot is filled when it has a
        // non-blank name or a non-blank image URL.
        if (item.name.trim().length() != 0 || (item.imageUrl != null && item.imageUrl.trim().length() != 0)) {
            holder.root.setEnabled(true);
            if (AppConfig.useNewLayout && !groupMode) {
                if (holder.playButton != null) {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {

                // Only the old or group layouts tint the number's existing background white. A
                // view without a background is left alone.
                Drawable drawable = holder.numText.getBackground();
                if (drawable != null) {
                    drawable = ResourceUtils.tintWithColor(drawable, Color.WHITE);
                    holder.numText.setBackground(drawable);
                }
            }
            String title = item.name;
            title = PresetKeyDialog.toDisplayName(title);

            holder.titleText.setText(title);

            if (!TextUtils.isEmpty(holder.titleText.getText().toString()) && holder.titleText.getText().toString().equalsIgnoreCase(currentTitle)) {
                if (TextUtils.equals(item.source, currentSource)) {
                    // Only rows whose title and source both match update the static
                    // selectedPosition and get the highlight colour.
                    selectedPosition = position;

                    holder.titleText.setTextColor(ThemeColors.highlightColor);
                }
            }
            bindSourceIcon(item, holder);
            DeviceItem device;
            if (groupMode) {
                device = WAApplication.instance.selectedDevice;
            } else {
                device = WAApplication.instance.currentDevice;
            }
            // Sources the device may not play are dimmed and shown as unauthorized.
            if (SourceTypeChecker.INSTANCE.isPandoraSupported(device, item.source) || !SourceTypeChecker.INSTANCE.isSupportedSource(item.source)) {
                holder.albumCover.setImageResource(R.mipmap.pic_unauthorized);
                // Dimmed rows keep their cover loading skipped. The else branch resets alpha to 1
                // so a recycled, dimmed holder does not stay faded.
                holder.root.setAlpha(0.4f);
            } else {
                holder.root.setAlpha(1.0f);
                loadAlbumCover(item, holder);
            }
            if (editMode) {
                if (holder.checkBox != null) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                if (AppConfig.useNewLayout) {
                    if (holder.playButton != null) {
                        // In edit mode on the new layout, the sort drawable is assigned but the
                        // button is hidden. Leaving edit mode restores the play drawable but does
                        // not make the button visible again; that happens only in the branch
                        // above, for the new non-group layout.
                        Drawable drawable = ResourceUtils.getDrawable("icon_preset_sort");
                        holder.playButton.setImageDrawable(drawable);
                        holder.playButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if (holder.checkBox != null) {
                    holder.checkBox.setVisibility(View.GONE);
                }
                if (AppConfig.useNewLayout) {
                    if (holder.playButton != null) {
                        Drawable drawable = ResourceUtils.getDrawable("icon_list_play_btn");

                        holder.playButton.setImageDrawable(drawable);
                    }
                }


            }
            if (holder.checkBox != null) {
                // The old listener is detached before setChecked so that restoring a recycled
                // row's state does not add or remove entries in selectedPositions. The new
                // listener then records later user toggles by adapter position.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(selectedPositions.contains(position + ""));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            selectedPositions.add(position + "");
                        } else {
                            selectedPositions.remove(position + "");
                        }
                    }
                });
            }

            if (AppConfig.useNewLayout) {
                if (holder.deleteText != null) {
                    holder.deleteText.setTextColor(ThemeColors.primaryTextColor);
                    holder.deleteText.setText(ResourceUtils.getString("preset_Delete"));
                }
                if (holder.deleteLayout != null) {
                    holder.deleteLayout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the preset index, so deletePreset and clearPresetAt operate
                            // on presets.get(index).
                            deletePreset(index);
                        }
                    });
                }
            }


        } else {
            // Empty slots hide the floating cover, checkbox, source icon and play button, and show
            // either a browse drawable (new layout) or a dashed outline.
            if (holder.albumCoverFloat != null) {
                holder.albumCoverFloat.setVisibility(View.GONE);
            }
            if (AppConfig.useNewLayout) {
                Drawable drawable = ResourceUtils.getDrawable("icon_browse_preset");


                holder.albumCover.setImageDrawable(drawable);
            } else {
                holder.albumCover.setImageDrawable(createBorderDrawable());
            }
            holder.titleText.setText(ResourceUtils.getString("NewPreset_Empty"));
            if (holder.checkBox != null) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.sourceIcon.setImageDrawable(null);
            holder.sourceIcon.setVisibility(View.GONE);

            if (holder.playButton != null) {
                holder.playButton.setVisibility(View.GONE);
            }

            holder.root.setAlpha(1.0f);
            // A disabled view does not dispatch clicks, so the listener set below never fires for
            // an empty slot.
            holder.root.setEnabled(false);

        }

        // In edit mode only the old layout reacts to a tap, by flipping the checkbox, which
        // updates selectedPositions through its listener. Outside edit mode the tap goes to
        // presetClickListener.
        holder.root.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if (PresetAdapter2.this.editMode) {
                    if (!AppConfig.useNewLayout) {
                        if (holder.checkBox != null) {
                            if (holder.checkBox.isChecked()) {
                                holder.checkBox.setChecked(false);
                            } else {
                                holder.checkBox.setChecked(true);
                            }
                        }
                    }
                } else {
                    if (PresetAdapter2.this.presetClickListener != null) {
                        PresetAdapter2.this.presetClickListener.onPresetClick(position, item);
                    }
                }
            }
        });
    }

    /**
     * Builds the empty-slot outline used by the old editable layout: a rectangle whose stroke is
     * width_1 wide in the highlight colour.
     */
    private GradientDrawable createBorderDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // The stroke is dashed, with a dash width and a gap of width_2 each.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_1), ThemeColors.highlightColor, (int) WAApplication.appResources.getDimension(R.dimen.width_2), (int) WAApplication.appResources.getDimension(R.dimen.width_2));
        return drawable;
    }

    /**
     * Styles the footer row only on the new layout, where the hint text is centred and coloured as
     * a link. The text variant is chosen by AppConfig.spotifyHintVariant, and a tap forwards to
     * headerListener. On the old layout the footer keeps its inflated appearance.
     */
    private void bindDivider(int position, final DividerViewHolder holder) {

        if (AppConfig.useNewLayout) {
            View divider = holder.divider;
            final TextView title = holder.titleText;
            if (title != null) {
                title.setGravity(Gravity.CENTER);
                if (!AppConfig.spotifyHintVariant) {
                    title.setText(ResourceUtils.getString("spotify_How_to_preset_Spotify_"));
                } else {
                    title.setText(ResourceUtils.getString("spotify_How_to_preset_Spotify"));
                }

                title.setTextColor(ThemeColors.linkColor);
                title.setOnClickListener((View v) -> {
                    onHeaderClick(v);
                });
            }
            if (divider != null) {
                divider.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            }
        }
    }

    /**
     * Does nothing when no header listener has been set.
     */
    private void onHeaderClick(View view) {
        if (headerListener != null) headerListener.onHeaderClick();

    }

    /**
     * Loads the item's image URL into the cover at a width_100 square with crop type 1. On the new
     * layout the browse drawable doubles as placeholder and error image; otherwise the loader's
     * defaults apply.
     */
    private void loadAlbumCover(PresetItem onItem, final PresetAdapter2.EditablePresetViewHolder holder) {
        if (onItem == null) {
            return;
        }
        int imageSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);
        ImageLoadConfig.ImageSize size = new ImageLoadConfig.ImageSize(imageSize, imageSize);
        if (holder.albumCoverFloat != null) {
            // The floating cover is shown here and hidden by the empty-slot branch, so its
            // visibility follows whether the slot is filled.
            holder.albumCoverFloat.setVisibility(View.VISIBLE);
        }

        ImageLoadConfig.Builder builder = ImageLoadConfig.with(ImageLoader.defaultConfig)
                .setSkipMemoryCache(false)
                .setCrossFade(true)
                .setCropType(1)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size);

        if (AppConfig.useNewLayout) {
            builder.setPlaceholder(ResourceIds.getDrawableId("icon_browse_preset")).setErrorImage(ResourceIds.getDrawableId("icon_browse_preset"));

        }
        ImageLoadConfig config = builder.build();
        ImageLoader.loadImage(AppContext.context, holder.albumCover, onItem.imageUrl, config, null);
    }

    /**
     * Optional. Taps on preset rows are dropped while it is null.
     */
    OnPresetClickListener presetClickListener;
    OnHeaderClickListener headerListener;

    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

    public interface OnPresetClickListener {
        void onPresetClick(int position, PresetItem onItem);
    }

    public void setPresetClickListener(OnPresetClickListener listener) {
        this.presetClickListener = listener;
    }

    public void setHeaderListener(OnHeaderClickListener listener) {
        this.headerListener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setPresets(List presets) {
        this.presets = presets;
    }

    /**
     * For example, headerCount 0, five presets and a visible footer give 6 rows.
     */
    public int getItemCount() {
        return this.headerCount + this.getPresetCount() + this.footerCount;
    }

    /**
     * Type 0 covers positions before headerCount, type 2 covers positions after the last preset
     * while footerCount is non-zero, and everything else is type 1. With headerCount 0, five
     * presets and a footer, positions 0–4 are type 1 and position 5 is type 2.
     */
    public int getItemViewType(int position) {
        int presetCount = this.getPresetCount();
        if (this.headerCount != 0 && position < this.headerCount) {
            return 0;
        }
        if (this.footerCount != 0 && position >= this.headerCount + presetCount) {
            return 2;
        }
        return 1;
    }

    /**
     * Empties only the stored selection. Checkbox views already bound keep their state until they
     * are rebound.
     */
    public void clearSelection() {
        this.selectedPositions.clear();
    }

    /**
     * Sends one device delete request per listed index without waiting for the results, and logs
     * only failures. It then blanks slots through clearPresets. The blanking step always reads
     * selectedPositions, whatever list was passed in.
     */
    public void deletePresets(final List list) {
        DeviceItem master = WAApplication.instance.currentDevice;
        if (master == null) {
            return;
        }
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master.uuid);
        if (service == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            // Entries must be decimal strings of valid preset indexes. A non-numeric string throws
            // NumberFormatException, and an index outside presets throws
            // IndexOutOfBoundsException.
            int position = Integer.parseInt((String) list.get(i));

            service.deletePreset(((PresetItem) presets.get(position)).name, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map result) {
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger2.e("PRESET-UI", "delete preset fail e:" + error);
                }
            });

        }

        clearPresets(selectedPositions);
    }

    /**
     * Dispatches on the holder's class rather than on view type. Leading-row holders get no
     * binding.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmptyViewHolder) {

        } else {
            if (viewHolder instanceof PresetViewHolder) {
                bindPresetItem(position, (PresetViewHolder) viewHolder);
            } else if (viewHolder instanceof EditablePresetViewHolder) {
                bindEditablePreset(position, (EditablePresetViewHolder) viewHolder);
            } else if (viewHolder instanceof DividerViewHolder) {
                bindDivider(position, (DividerViewHolder) viewHolder);
            }
        }


    }

    /**
     * Rows are inflated with a null parent, so layout parameters on the root element of the XML
     * are not applied.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            holder = new EmptyViewHolder((View) null);
        } else if (viewType == 2) {
            int id;
            if (AppConfig.useNewLayout) {
                id = R.layout.item_preset_content_footer_layout_new;
            } else {
                id = R.layout.item_preset_content_footer_layout;
            }
            View v = this.inflater.inflate(id, (ViewGroup) null);
            holder = new DividerViewHolder(v);
        } else if (viewType == 1) {
            // The read-only layout is inflated first. When the editable layout is enabled, that
            // view is discarded in favour of a layout picked by the new-layout flag and groupMode.
            View view = this.inflater.inflate(R.layout.item_dev_content_audiopro, (ViewGroup) null);
            if (AppConfig.useEditablePresetLayout) {
                if (AppConfig.useNewLayout) {
                    int id;
                    if (groupMode) {
                        id = R.layout.item_dev_preset_content_muzo2_new;
                    } else {
                        id = R.layout.item_dev_preset_content_muzo2_new_list;
                    }
                    view = this.inflater.inflate(id, (ViewGroup) null);
                } else {
                    view = this.inflater.inflate(R.layout.item_dev_preset_content_muzo2, (ViewGroup) null);
                }
                holder = new PresetAdapter2.EditablePresetViewHolder(view);
            } else {
                holder = new PresetViewHolder(view);
            }
        }

        return holder;
    }

    /**
     * Deletes every checked row, using the string positions in selectedPositions.
     */
    public void deleteSelectedPresets() {
        deletePresets(selectedPositions);
    }

    /**
     * A null list counts as zero presets, so getItemCount still works before setPresets is called.
     */
    public int getPresetCount() {
        return this.presets == null ? 0 : this.presets.size();
    }

    /**
     * The payload goes to RecyclerView, but onBindViewHolder here has no payload overload, so the
     * whole row is rebound.
     */
    public void refreshPreset(int position) {
        notifyItemChanged(position, R.id.vpreset_title);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCurrentTitle(String title) {
        this.currentTitle = title;
    }

    public void setCurrentSource(String currentSource) {
        this.currentSource = currentSource;
    }

    /**
     * Takes effect on the next count and view-type query. The caller must notify the adapter for
     * the change to appear on screen.
     */
    public void setFooterVisible(boolean visible) {
        if (visible) {
            footerCount = 1;
        } else {
            footerCount = 0;
        }
    }

    /**
     * Affects both layout choice in onCreateViewHolder and binding, so holders already created
     * keep the layout picked under the previous mode.
     */
    public void setGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
    }
}
