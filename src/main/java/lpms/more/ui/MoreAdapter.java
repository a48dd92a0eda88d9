/*
 * Shows an LPMSMoreBean's options as rows, each a title with a leading icon, and reports a row tap
 * to the bean as that option's type. Every row uses the one moreItem layout. That layout id also
 * serves as the view type, so onCreateViewHolder inflates the type directly. Rows are bound from
 * the bean set by setBean, and with no bean the list is empty.
 */
package lpms.more.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.more.bean.LPMSMoreBean;

import ui.model.ItemStyle;

import v4.AppContext;

public class MoreAdapter extends RecyclerView.Adapter {
    private LPMSMoreBean moreBean;

    private void dispatchItemClick(ItemStyle itemStyle, View view) {
        moreBean.onItemClick(itemStyle.getType());
    }

    public void bindItem(ItemViewHolder viewHolder, int i) {
        // A missing bean or a position at or past the option count leaves the holder untouched. So
        // does a null option, so a recycled row keeps its old title, icon and click action.
        if (moreBean == null || moreBean.getOptions().size() <= i) {
            return;
        }

        ItemStyle itemStyle = moreBean.getOptions().get(i);
        if (itemStyle != null) {
            viewHolder.title.setText(itemStyle.getTitle());
            int layoutStyle = itemStyle.getLayoutStyle();
            Context ctx = AppContext.context;
            // The option's layout style is used as the drawable resource id of the icon, drawn at
            // its intrinsic size on the left of the title.
            Drawable icon = ContextCompat.getDrawable(ctx, layoutStyle);
            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // The lambda captures this option, so a tap reports the type of the row as it was
            // bound.
            viewHolder.itemView.setOnClickListener((view) -> {
                MoreAdapter.this.dispatchItemClick(itemStyle, view);
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false);
        return new ItemViewHolder(view);
    }

    public void setBean(LPMSMoreBean moreBean) {
        this.moreBean = moreBean;
    }

    @Override
    public int getItemCount() {
        // A null bean or an empty option list gives zero rows, so bindItem is not called.
        return moreBean != null && !moreBean.getOptions().isEmpty() ? moreBean.getOptions().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return LayoutIds.moreItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItem((ItemViewHolder)viewHolder, position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.itemTitle);
        }
    }
}
