/*
 * Shows picked images plus a trailing add entry while fewer than maxCount images are held.
 * setItems copies the caller's list and, when there is room, appends a blank ImageItem;
 * getItemViewType reports that last entry as the add type. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes each holder to bindItem. bindItem loads the image,
 * sets the add label, wires add and delete clicks to the listener and applies theme colours. The
 * listener is read at click time, so setListener may be called before or after binding.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.galsaza.AudioPro.R;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器。
 *
 * <p>
 *     展示已选图片，并在未达到数量上限时于列表末尾提供「添加」入口。适配器支持两种
 *     列表项布局（图片项/添加按钮项），并通过 {@link ImageActionListener} 回调
 *     外部的删除与添加操作。
 * </p>
 *
 * <p>
 *     使用注意：
 *     <ul>
 *         <li>{@link #setItems(List)} 会根据数量限制自动补充「添加」按钮。</li>
 *         <li>{@link #bindItem(ImageViewHolder, int)} 只绑定当前布局中存在的控件。</li>
 *         <li>需要调用 {@link #setListener(ImageActionListener)} 绑定回调，
 *         否则删除与添加按钮无响应。</li>
 *     </ul>
 * </p>
 */
public class ImagePickerAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the add layout only
     * for 0 and the image layout for any other value.
     */
    private final int viewTypeAdd = 0;
    private final int viewTypeImage = 1;
    /**
     * 标记是否需要在尾部展示「添加」按钮。
     */
    private boolean hasAddButton;
    /**
     * 当前需要展示的图片数据列表。
     */
    private List items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * 支持的最大图片数量。
     */
    private final int maxCount;
    /**
     * 外部交互监听器。
     */
    private ImageActionListener listener;

    /**
     * 初始化图片选择适配器。
     *
     * @param context  当前上下文，用于加载布局与资源。
     * @param images   初始图片集合，内部会拷贝以避免外部列表变更影响展示。
     * @param maxCount 最大图片数量上限。
     */
    public ImagePickerAdapter(Context context, List images, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        this.inflater = LayoutInflater.from(context);
        // Runs last so that maxCount is already assigned when setItems compares the item count
        // against it; before assignment it would read 0.
        setItems(images);
    }

    /**
     * 按主题色设置「添加」按钮的文字、背景边框与图标颜色。
     *
     * @param holder 承载「添加」按钮视图的 {@link ImageViewHolder}。
     */
    private void applyAddButtonStyle(ImageViewHolder holder) {
        if (holder.addText != null) {
            holder.addText.setTextColor(ThemeColors.titleTextColor);
        }
        if (holder.addLayout != null) {
            // The loaded drawable is cast to GradientDrawable, so bg_feedback_img must be one; its
            // stroke is one width_1 dimension wide in the title colour.
            GradientDrawable gd = (GradientDrawable) ResourceUtils.loadDrawable("bg_feedback_img");
            gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.width_1), ThemeColors.titleTextColor);
            holder.addLayout.setBackground(gd);
        }
        if (holder.addIcon != null) {
            holder.addIcon.setImageDrawable(ResourceUtils.loadTintedDrawable("selector_image_add",
                    ThemeColors.titleTextColor));
        }
    }

    /**
     * 将指定索引的图片或按钮数据绑定到视图控件。
     *
     * @param holder   图片/按钮共用的 {@link ImageViewHolder}。
     * @param position 数据索引位置。
     */
    public void bindItem(final ImageViewHolder holder, final int position) {
        // The add entry is also an ImageItem, the blank one appended by setItems, so this cast
        // holds for every position.
        final ImageItem item = (ImageItem) items.get(position);
        if (holder.imageView != null) {
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, item.uri, holder.imageView, 0, 0);
        }
        if (holder.addText != null) {
            holder.addText.setText(ResourceUtils.getString("setting_Photos"));
        }
        if (holder.addLayout != null) {
            // Listeners are attached again on every bind, replacing the ones left from the
            // holder's previous position.
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onAddClick();
                    }
                }
            });
        }
        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // Reports the position captured at bind time; image entries sit at 0..n-1
                        // in the same order as the list given to setItems, because the add
                        // placeholder is always appended after them.
                        listener.onDeleteClick(position);
                    }
                }
            });
        }
        // Styling runs for every holder; its null checks skip the controls that the image layout
        // lacks.
        applyAddButtonStyle(holder);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case viewTypeAdd:
                itemView = inflater.inflate(R.layout.list_item_add, parent, false);
                break;
            default:
                itemView = inflater.inflate(R.layout.list_item_image, parent, false);
                break;
        }
        // Each new row view goes through TabletUtils.setViewAdaptive before the holder looks up
        // its children.
        TabletUtils.setViewAdaptive(itemView);

        return new ImageViewHolder(itemView);
    }

    /**
     * 更新图片列表，并根据数量限制自动添加或移除「添加」按钮。
     *
     * @param items 最新图片集合。
     */
    public void setItems(List items) {
        // Copies the list, so later changes to the caller's list are not shown until setItems is
        // called again. Example with maxCount 3: two images give a count of 2, which is below 3,
        // so a placeholder makes 3 entries with the last one as add; three images give 3, so no
        // placeholder is added.
        this.items = new ArrayList(items);
        if (getItemCount() < maxCount) {
            this.items.add(new ImageItem());
            hasAddButton = true;
        } else {
            hasAddButton = false;
        }
        // Refreshes every row, so the bind-time positions captured by the click listeners are
        // renewed.
        notifyDataSetChanged();
    }

    /**
     * 设置交互监听器。
     *
     * @param listener 实现「添加」与「删除」回调的实例，可为空。
     */
    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add type is reported only for the last position and only while a placeholder was
        // appended, so a full list shows image layouts only.
        if (hasAddButton && position == getItemCount() - 1) {
            return viewTypeAdd;
        }
        return viewTypeImage;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    /**
     * 图片列表中单个条目的 ViewHolder。
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView deleteButton;
        private ImageView addIcon;
        private TextView addText;
        private RelativeLayout addLayout;
        private RelativeLayout picLayout;

        /**
         * 构造方法，解析图片与「添加」按钮的控件引用。
         *
         * @param itemView 列表项根视图。
         */
        public ImageViewHolder(View itemView) {
            // Views missing from the inflated layout come back null from findViewById; bindItem
            // and applyAddButtonStyle check each one before use, which lets one holder class serve
            // both layouts.
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            addIcon = itemView.findViewById(R.id.iv_add);
            addText = itemView.findViewById(R.id.tv_add);
            addLayout = itemView.findViewById(R.id.rl_add);
            picLayout = itemView.findViewById(R.id.rl_pic);
        }
    }

    /**
     * 图片添加与删除操作的回调接口。
     */
    public interface ImageActionListener {
        /**
         * 用户点击「添加」按钮时触发。
         */
        void onAddClick();

        /**
         * 用户点击某一张图片的删除按钮时触发。
         *
         * @param position 被删除图片的索引位置。
         */
        void onDeleteClick(int position);
    }
}
