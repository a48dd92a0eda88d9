/*
 * Lists support solutions in a RecyclerView. Each row shows the item's title rendered from HTML, a
 * divider and a "more" arrow, all colored from ThemeColors. Tapping a row hands its
 * SupportSolutionsInfo to the registered listener. updateSolutions copies the caller's data into
 * the adapter's own list and does not refresh the view.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.SupportSolutionsInfo;

import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Supprot Solutions Adapter
 */

public class SupportSolutionsAdapter extends RecyclerView.Adapter {

    private final String tag = "SupportSolutionsAdapter_TAG";
    private Context context;

    public SupportSolutionsAdapter(Context context) {
        this.context = context;
    }

    private OnSolutionClickListener listener;

    /**
     * Owned by the adapter. updateSolutions empties and refills it, so later changes to the
     * caller's list do not show.
     */
    List<SupportSolutionsInfo> solutions = new ArrayList<>();


    public void updateSolutions(List<SupportSolutionsInfo> dataList) {
        // Clearing first means a null dataList leaves the list empty before addAll throws.
        solutions.clear();
        solutions.addAll(dataList);
    }

    public void setListener(OnSolutionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return solutions.size();
    }

    public static interface OnSolutionClickListener {
        void onSolutionClick(SupportSolutionsInfo item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder below, so the cast always matches.
        SupportSolutionsViewHolder viewHolder = (SupportSolutionsViewHolder) holder;
        SupportSolutionsInfo item = solutions.get(position);
        // Html.fromHtml renders markup in the title instead of showing tags as text.
        viewHolder.titleView.setText(Html.fromHtml(item.getTitle()));
        viewHolder.titleView.setTextColor(ThemeColors.titleTextColor);
        // The divider uses the title color at 40% alpha, so it follows the theme but stays
        // lighter.
        viewHolder.dividerView.setBackgroundColor(ResourceUtils.getColorWithAlpha(0.4f, ThemeColors.titleTextColor));
        viewHolder.moreView.setImageDrawable(ResourceUtils.loadTintedDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor));
        // Taps are taken on the inner RelativeLayout, not the whole item view.
        viewHolder.layout.setOnClickListener(v -> onItemClick(item, v));
    }

    private void onItemClick(SupportSolutionsInfo item, View v) {
        if (listener != null)
            listener.onSolutionClick(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item XML root's layout params are dropped and the
        // layout manager supplies its defaults.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_support_solutions, null);
        SupportSolutionsViewHolder holder = new SupportSolutionsViewHolder(view);
        return holder;
    }

    public static class SupportSolutionsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private TextView titleView;
        private ImageView moreView;
        private View dividerView;

        public SupportSolutionsViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_solution);
            titleView = itemView.findViewById(R.id.item_title);
            moreView = itemView.findViewById(R.id.item_more);
            dividerView = itemView.findViewById(R.id.item_spilt);
        }
    }

}
