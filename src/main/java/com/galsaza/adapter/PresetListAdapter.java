/*
 * Fills a swipe-menu list of preset slots, each with a 1-based number, a display name derived from
 * the preset's source, an optional Spotify label and artwork. getView reuses row views through a
 * PresetItemHolder kept in the view's tag and branches on AppConfig.isThemeEnabled. The themed
 * path sets the name, a source icon from SearchSourceConfig and asynchronously loaded art. The
 * plain path draws a tinted local placeholder and either picks a source-specific icon or loads the
 * image URL. Async art is matched to its row through a per-load token held in the image view's
 * tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import com.swipemenulistview.SwipeMenuAdapter;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;
import config.AppConfig;
import config.ThemeColors;
import java.util.Map;
import presets.PresetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 预设界面列表适配器。
 *
 * <p>
 *     展示预设的序号、名称、来源与图片。与主题相关的样式（如 {@link #applyImageState(int, PresetItemHolder, boolean)}）
 *     依赖 {@link config.ThemeColors} 与 {@link config.AppConfig#isThemeEnabled}。
 * </p>
 *
 * <p>
 *     使用注意：
 *     <ul>
 *         <li>{@link #setPresets(List)} 会直接触发 {@link #notifyDataSetChanged()}。</li>
 *     </ul>
 * </p>
 */
public class PresetListAdapter extends SwipeMenuAdapter {
    /**
     * 预设选择监听器。
     */
    public interface PresetSelectListener {
        /**
         * 选择某个预设时的回调。
         *
         * @param position 被选中的列表位置。
         * @param items    完整的预设列表，可通过索引拿到 {@link preset.PresetItem}。
         */
        void onSelect(int position, List<PresetItem> items);
    }

    /**
     * 适配器持有的上下文，用于加载布局与资源。
     */
    Context context;
    /**
     * 当前绑定到列表上的预设集合，可通过 {@link #setPresets(List)} 更新。
     */
    List presets = new ArrayList();

    /**
     * 创建列表适配器实例。
     *
     * <p>
     *     构造器中仅保存上下文引用。
     * </p>
     *
     * @param context 加载布局与图片所用的 {@link Context}。
     */
    public PresetListAdapter(Context context) {
        // Only the context is kept; the list starts empty and the placeholder resources keep their
        // field defaults.
        this.context = context;
    }


    /**
     * Local placeholder that applyImageState draws for a slot with neither source nor image; the
     * next field is drawn for a slot with content.
     */
    private int emptyImageRes = R.drawable.devicemanage_devicecontents_001_an_c;
    private int presetImageRes = R.drawable.devicemanage_devicecontents_003_an_c;

    /**
     * 指定位置的列表项是否启用侧滑。
     *
     * @param position 列表项索引。
     * @return 固定返回 {@code false}。
     */
    @Override
    public boolean isSwipeEnabled(int position) {
        // Always false, so no row exposes the swipe menu.
        return false;
    }

    /**
     * 获取当前持有的预设集合。
     *
     * <p>
     *     直接修改集合后需要手动触发 {@link #notifyDataSetChanged()}，或改用 {@link #setPresets(List)}。
     * </p>
     *
     * @return 内部使用的预设列表引用。
     */
    public List getPresets() {
        return presets;
    }

    /**
     * 获取数据源中的条目数量。
     *
     * @return 预设数量，{@code presets} 为 {@code null} 时返回 0。
     */
    @Override
    public int getCount() {
        return (presets == null) ? 0 : presets.size();
    }

    /**
     * 根据位置获取当前项。
     *
     * @param position 列表项索引。
     * @return 返回输入的索引。
     */
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the PresetItem; read items through
        // getPresets instead.
        return position;
    }

    /**
     * 缺省的条目 ID。
     *
     * @param position 列表项索引。
     * @return 与 {@code position} 等值的 ID。
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新指定位置对应视图的内容与主题样式。
     *
     * <p>
     *     根据当前位置填充序号、名称与图标，并按是否启用主题选择不同的样式。
     * </p>
     *
     * @param position    列表项索引。
     * @param convertView 可复用的视图实例，可能为 {@code null}，需要现场创建。
     * @param parent      父容器。
     * @return 填充好的列表项视图。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PresetItemHolder holder = null;

        // A new row inflates the layout and caches its child views in a holder stored as the
        // view's tag. A recycled row reuses that holder, so every field set below must be set
        // again on each call, or a previous position's state would remain.
        if (convertView == null) {
            holder = new PresetItemHolder();
            // No parent is passed, so the layout_ attributes on the layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_key_preset_view_audiopro, null);

            holder.presetImage = (ImageView) convertView.findViewById(R.id.vpreset_img);
            holder.presetIcon  = (ImageView) convertView.findViewById(R.id.vpreset_img1);
            holder.indexText   = (TextView)  convertView.findViewById(R.id.vpreset_index);
            holder.nameText    = (TextView)  convertView.findViewById(R.id.vpreset_name);
            holder.numberText  = (TextView)  convertView.findViewById(R.id.tv_num);
            holder.sourceText  = (TextView)  convertView.findViewById(R.id.vsource_name);
            holder.sourceIcon  = (ImageView) convertView.findViewById(R.id.iv_source);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (PresetItemHolder) convertView.getTag();
        }

        // item.source must be non-null, because both branches below call trim on it.
        PresetItem item = (PresetItem) presets.get(position);


        // Slots are numbered from 1: position 0 shows "1" and position 4 shows "5".
        String localText = "" + (position + 1);

        // numberText is used without a null check here and below, so the layout must provide
        // tv_num.
        holder.numberText.setText("" + (position + 1));

        if (holder.indexText != null) {
            holder.indexText.setText(localText);
            holder.indexText.setTextColor(ThemeColors.titleTextColor);
        }
        holder.nameText.setTextColor(ThemeColors.hintTextColor);

        if (holder.sourceText != null) {
            // This check is case-sensitive and needs a non-null source, unlike the uppercase
            // comparison in loadPresetIcon.
            if(item.source.contains("SPOTIFY")) {
                holder.sourceText.setTextColor(ThemeColors.hintTextColor);
                holder.sourceText.setVisibility(View.VISIBLE);
                holder.sourceText.setText(ResourceUtils.getString("Spotify"));
            } else {
                holder.sourceText.setVisibility(View.GONE);
            }
        }

        if (AppConfig.isThemeEnabled) {
            // A preset counts as empty only when both source and imageUrl are blank; an empty source
            // with an image still gets its name from setPresetName.
            if (item.source.trim().length() == 0) {
                if (item.imageUrl == null || item.imageUrl.trim().length() == 0) {
                    // Example: a source of "" and an imageUrl of "  " both trim to empty, so the
                    // slot is labelled empty.
                    holder.nameText.setText(ResourceUtils.getString("NewPreset_Empty"));
                } else {
                    setPresetName(item.source, holder);
                }
            } else {
                setPresetName(item.source, holder);
            }

            // In the themed path the number colour is the title colour at 75% alpha.
            holder.numberText.setTextColor(ResourceUtils.withAlpha(0.75f,ThemeColors.titleTextColor));

            // The source icon is set synchronously; the art loads later and is applied only if the
            // token check in loadPresetArt passes.
            showSourceIcon(item, holder);
            loadPresetArt(item, holder);
        } else {
            // Plain path: an empty slot gets the empty placeholder and returns early, so
            // loadPresetIcon is not called for it and presetIcon stays hidden.
            if (item.source.trim().length() == 0) {
                if (item.imageUrl == null || item.imageUrl.trim().length() == 0) {
                    holder.nameText.setText(ResourceUtils.getString("preset_Content_is_empty"));

                    //未配置数据图片
                    holder.presetImage.setImageResource(emptyImageRes);
                    holder.numberText.setTextColor(ThemeColors.titleTextColor);
                    //设置图标
                    holder.indexText.setVisibility(View.GONE);
                    holder.nameText.setTextColor(Color.WHITE);
                    holder.presetIcon.setVisibility(View.GONE);

                    // Replaces the emptyImageRes image set just above with a wrapped, tinted copy
                    // and resets the number colour.
                    applyImageState(position, holder, false);

                    return convertView;
                }
            }

            // Every slot with a source or an image reaches this point; the number colour depends
            // on the light-theme flag.
            if(AppConfig.isLightTheme) {
                holder.numberText.setTextColor(Color.BLACK);
            } else {
                holder.numberText.setTextColor(ThemeColors.backgroundColor);
            }
            setPresetName(item.source, holder);

            //设置图标
            holder.indexText.setVisibility(View.GONE);
            holder.nameText.setTextColor(Color.WHITE);
            holder.presetIcon.setVisibility(View.GONE);

            // The tinted content placeholder fills presetImage, while loadPresetIcon sets
            // presetIcon.
            applyImageState(position, holder, true);
            loadPresetIcon(item, holder, position);
        }

        return convertView;
    }

    private void loadPresetIcon(PresetItem item, PresetItemHolder holder, int position) {
        // A null or blank imageUrl becomes the empty string, and that string is what the loader
        // receives in the last branch.
        String url = "";
        if (item.imageUrl != null && item.imageUrl.trim().length() != 0) {
            url = item.imageUrl;
        }

        //根据预设 URI 选择图标，其余情况加载图片地址
        holder.presetIcon.setImageResource(R.drawable.global_preset_001);
        // The default icon set just above is overwritten by each matching branch. Checks run in
        // order and the first match wins: a source containing both RecentlyQueue and SPOTIFY gets
        // the recently icon. Only the Spotify test ignores case.
        if(true == item.source.contains("RecentlyQueue")) {
            holder.presetIcon.setImageResource(R.drawable.icon_preset_recently);
        } else if(item.source.contains("WiimuCustomList")) {
            holder.presetIcon.setImageResource(R.drawable.icon_preset_custom);
        } else if(item.source.contains("MyFavouriteQueue")) {
            holder.presetIcon.setImageResource(R.drawable.icon_preset_favourite);
        } else if (item.source.toUpperCase().contains("SPOTIFY".toUpperCase())) {
            holder.presetIcon.setImageResource(R.drawable.icon_preset_spotify);
        } else {
            // The URL is stored in the view's tag before loading, and the same drawable serves as
            // both placeholder and error image.
            holder.presetIcon.setTag(url);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.presetIcon, url, config, null);
        }
    }

    private void setPresetName(String uriStr, PresetItemHolder holder) {
        // The display text comes entirely from PresetKeyDialog.toDisplayName applied to the source
        // string.
        String presetName = PresetKeyDialog.toDisplayName(uriStr);
        holder.nameText.setText(presetName);
    }

    private Drawable createDefaultDrawable() {
        // Themed builds use the preset icon resource. Otherwise it builds a rectangle with a
        // dashed outline in the selected colour: stroke width width_1, dash and gap both width_2,
        // each dimension truncated to int.
        if (AppConfig.isThemeEnabled) {
            return ResourceUtils.loadDrawable("icon_browse_preset");
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_1), ThemeColors.selectedTextColor,
                (int) WAApplication.appResources.getDimension(R.dimen.width_2),
                (int) WAApplication.appResources.getDimension(R.dimen.width_2));
        return gd;
    }

    private void loadPresetArt(PresetItem item, final PresetItemHolder holder) {
        // Does nothing for a null item.
        if (item == null) return;
        // The request is a square of the width_100 dimension on each side; if that resolves to 300
        // px, the request is 300x300.
        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);
        ImageLoadConfig.OverrideSize imageSize = new ImageLoadConfig.OverrideSize(size, size);
        ImageLoadConfig.Builder builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(imageSize);
        // Placeholder and error images are set on the builder only when theming is on.
        if (AppConfig.isThemeEnabled) {
            builder.setPlaceHolderResId(ResourceIds.getResourceId("icon_browse_preset"))
                    .setErrorResId(ResourceIds.getResourceId("icon_browse_preset"));
        }
        ImageLoadConfig config = builder.build();
        // Each load gets a fresh token marking the newest request for this view, and a callback
        // compares by identity and drops its result if the view was rebound since. Example: a row
        // bound for position 0 is recycled for position 5 before the first load finishes; the tag
        // now holds position 5's token, so position 0's bitmap is discarded.
        final Object loadToken = new Object();
        holder.presetImage.setTag(loadToken);
        // Clearing first keeps the previous row's art from showing while the new load runs.
        holder.presetImage.setImageDrawable(null);
        GlideMgtUtil.loadBitmap(context.getApplicationContext(), item.imageUrl,
                config, new BitmapLoadingListener() {
                    @Override
                    public void onError() {
                        if (holder.presetImage.getTag() != loadToken) return;
                        // On failure it shows the drawable from createDefaultDrawable, either the
                        // themed icon or the dashed rectangle.
                        holder.presetImage.setImageDrawable(createDefaultDrawable());
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (holder.presetImage.getTag() != loadToken) return;
                        holder.presetImage.setImageBitmap(bitmap);
                    }
                });
    }

    private void showSourceIcon(PresetItem item, PresetItemHolder holder) {
        int resourceId = 0;
        Map presetIcons;
        // The icon map is queried only when source is non-empty. A key with no entry leaves
        // resourceId at 0.
        if (!TextUtils.isEmpty(item.source)
                && (presetIcons = SearchSourceConfig.INSTANCE.getPresetIcons()).containsKey(item.source)) {
            // The map value is unboxed from Integer, and an id of 0 is treated the same as a
            // missing entry.
            resourceId = (Integer) presetIcons.get(item.source);
        }

        // Without an icon the drawable is cleared and the view is removed from layout, so a
        // recycled row does not keep another preset's icon.
        if (resourceId != 0) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(resourceId);
        } else {
            holder.sourceIcon.setImageDrawable(null);
            holder.sourceIcon.setVisibility(View.GONE);
        }
    }

    private void applyImageState(int position, PresetItemHolder holder, boolean hasContent) {
        // Both states wrap their local drawable and tint it with a colour state list built from
        // the title and hint colours; only the empty state also resets the number colour.
        if (hasContent) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(presetImageRes);
            drawable = ResourceUtils.wrapDrawable(drawable);
            drawable = ResourceUtils.tintDrawable(drawable, ResourceUtils
                    .createColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
            holder.presetImage.setImageDrawable(drawable);
        } else {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(emptyImageRes);
            drawable = ResourceUtils.wrapDrawable(drawable);
            drawable = ResourceUtils.tintDrawable(drawable, ResourceUtils
                    .createColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
            holder.presetImage.setImageDrawable(drawable);
            holder.numberText.setTextColor(ThemeColors.titleTextColor);
        }
    }

    /**
     * 更新当前持有的预设集合并刷新界面。
     *
     * <p>
     *     若传入 {@code null}，不会抛出异常，但列表无数据展示。
     * </p>
     *
     * @param items 最新的预设集合。
     */
    public void setPresets(List items) {
        // Stores the reference without copying; null is allowed because getCount returns 0 for it.
        this.presets = items;
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views; one instance lives in each convertView's tag.
     */
    class PresetItemHolder {

        ImageView sourceIcon;
        ImageView presetImage;
        ImageView presetIcon;
        TextView indexText;
        TextView nameText;
        TextView numberText;
        TextView sourceText;
        View rootView;
    }
}
