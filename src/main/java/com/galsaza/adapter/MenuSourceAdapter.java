/*
 * Binds a list of MenuSlidePLMItem sources to rows, highlighting the row whose input-type code
 * matches the menu bar's current index. Row taps pass the item's type string to a
 * SourceClickListener. The menu bar model is fetched from the MenuSlideModel singleton on each
 * bind, and the listener is read only when a tap happens.
 */
package com.galsaza.adapter;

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
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlidePLMItem;
import com.galsaza.model.menubar.MenuBarModel;
import com.galsaza.model.menuslide.MenuSlideModel;
import config.ThemeColors;
import device.audioinput.AudioInputHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备来源（音源）列表适配器。
 */
public class MenuSourceAdapter extends RecyclerView.Adapter {
    /**
     * 用户点击某个音源类型时的回调接口。
     */
    public interface SourceClickListener {
        /**
         * 当用户点击某个音源类型时触发。
         *
         * @param type 被点击的音源类型标识。
         */
        void onTypeSelected(String type);
    }

    private Context context;
    LayoutInflater inflater;
    List items = new ArrayList();
    private String selectedSource = "";

    private SourceClickListener listener;

    /**
     * 创建音源列表适配器实例。
     *
     * @param context 当前使用的 {@link Context}。
     */
    public MenuSourceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Forwards only the type; when no listener is set, the tap is dropped.
     */
    private void onSourceClicked(String type, View view) {
        if (listener != null) {
            listener.onTypeSelected(type);
        }
    }

    /**
     * 设置音源点击监听器。
     *
     * @param listener 监听器实例，可为 {@code null}。
     */
    public void setListener(SourceClickListener listener) {
        this.listener = listener;
    }

    /**
     * 更新列表数据。
     *
     * @param items 最新的音源数据；为 {@code null} 时列表为空。
     */
    public void setItems(List items) {
        // Keeps the caller's list by reference and does not notify, so the caller must refresh the
        // adapter after changing or replacing it.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuBarModel myModel = MenuSlideModel.getInstance().getMenuBar();
        MenuSlidePLMItem item = (MenuSlidePLMItem) items.get(position);

        // The current index is read before reload is called, so the highlight below compares
        // against the value held before reloading.
        int currenIndex = myModel.getCurrentIndex();
        myModel.reload();

        String type = item.type;
        // Example: if item.type maps to code 3 and the menu bar's current index is 3, this row
        // shows the mask and uses the selected colour; any other code hides the mask.
        int index = AudioInputHelper.getInputTypeCodeFor(type);

        MenuSourceViewHolder pHolder = (MenuSourceViewHolder) holder;
        // Title and mask are updated together, and only when both views exist in the layout.
        if (pHolder.titleText != null && pHolder.maskView != null) {
            pHolder.titleText.setText(item.title);

            if (currenIndex == index) {
                pHolder.maskView.setVisibility(View.VISIBLE);
                // The mask's background must be a GradientDrawable; its stroke is set to the
                // selected colour at 50% alpha and its fill to the same colour at 10%.
                GradientDrawable drawable = (GradientDrawable) pHolder.maskView.getBackground();
                int strokeColor = ResourceUtils.withAlpha(0.5f, ThemeColors.selectedTextColor);
                int fillColor = ResourceUtils.withAlpha(0.1f, ThemeColors.selectedTextColor);
                drawable.setStroke(WAApplication.appResources.getDimensionPixelSize(R.dimen.width_1), strokeColor);
                drawable.setColor(fillColor);
                pHolder.titleText.setTextColor(ThemeColors.selectedTextColor);
            } else {
                pHolder.maskView.setVisibility(View.GONE);
                pHolder.titleText.setTextColor(ThemeColors.titleTextColor);
            }
        }

        if (pHolder.itemLayout != null) {
            // The row background is tinted to the title colour at 10% alpha on every bind, and the
            // click lambda captures this row's type.
            pHolder.itemLayout.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.titleTextColor));
            pHolder.itemLayout.setOnClickListener(view -> onSourceClicked(type, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every position uses the same layout.
        View itemView = inflater.inflate(R.layout.item_menu_slide_device_source, parent, false);
        return new MenuSourceViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the position it was
        // created for.
        return position;
    }

    /**
     * 音源列表项的 ViewHolder。
     */
    public static class MenuSourceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private ImageView maskView;
        RelativeLayout itemLayout;

        /**
         * 初始化子视图引用。
         *
         * @param itemView 音源列表项根视图。
         */
        public MenuSourceViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.v_item);
            titleText = itemView.findViewById(R.id.v_title);
            maskView = itemView.findViewById(R.id.v_mask);
        }
    }
}
