/*
 * Binds a list of PlayMoreItem rows into one cell layout and chooses per row what the second text
 * shows: the subtitle for the top item, the formatted sleep countdown for the sleep row, otherwise
 * the item's value. setData swaps the list without notifying, while setSleepTime notifies a full
 * redraw so the sleep row updates. Clicks pass the item's type to the listener.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.playviewmore.PlayMoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the play view's "more" menu: the top item shows title and subtitle, spacer groups show
 * nothing, the other rows show icon, title and value (the sleep row the remaining sleep time).
 */
public class PlayMoreAdapter extends RecyclerView.Adapter<PlayMoreAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PlayMoreItem.EnumType type);
    }

    private final Context context;
    private List<PlayMoreItem> data = new ArrayList<>();
    private OnItemClickListener listener;
    private int sleepTime;

    public PlayMoreAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PlayMoreItem> data) {
        // A null list becomes empty so getItemCount and onBindViewHolder never read null; no
        // change is notified here, so the rows refresh only on a later notify.
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Remaining sleep time in seconds; 0 or less shows none. */
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_play_control_more_menu_cell_muzo2_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlayMoreItem item = data.get(position);
        PlayMoreItem.EnumMoreGroup group = item.getGroup();
        // TYPE_SPILT and TYPE_BOTTOM rows act as spacers: their title is hidden, though the second
        // text and the icon still follow the item.
        boolean spacer = group == PlayMoreItem.EnumMoreGroup.TYPE_SPILT || group == PlayMoreItem.EnumMoreGroup.TYPE_BOTTOM;
        holder.title.setText(item.getTitle());
        String value = item.getValue();
        if (group == PlayMoreItem.EnumMoreGroup.TYPE_TOP_ITEM) {
            value = item.getSubTitle();
        } else if (item.getType() == PlayMoreItem.EnumType.TYPE_SLEEP) {
            // formatElapsedTime gives minutes and seconds, adding hours past an hour: 754 seconds
            // shows "12:34", 3725 shows "1:02:05".
            value = sleepTime > 0 ? DateUtils.formatElapsedTime(sleepTime) : "";
        }
        holder.subTitle.setText(value);
        // An empty or null value hides the second text; visibility is set in both cases, so a
        // reused cell never keeps its previous state.
        holder.subTitle.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        holder.title.setVisibility(spacer ? View.GONE : View.VISIBLE);
        // An icon id of 0 means no icon, and the view is hidden instead of keeping a reused cell's
        // old image.
        if (item.getIcon() != 0) {
            holder.icon.setImageResource(item.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // Rows with no type ignore taps.
            if (listener != null && item.getType() != null) {
                listener.onItemClick(item.getType());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.play_contol_dialog_cell_title);
            subTitle = itemView.findViewById(R.id.play_contol_dialog_cell_sub_title);
            icon = itemView.findViewById(R.id.play_contol_dialog_cell_icon);
        }
    }
}
