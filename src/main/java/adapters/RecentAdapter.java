/*
 * RecyclerView adapter that lists RecentItem entries with their track name and artist in theme
 * colours, marks pinned entries with a check image, and reports taps by adapter position to an
 * ItemClickListener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import java.util.ArrayList;
import java.util.List;

import app.playitem.RecentItem;
import config.ThemeColors;

/**
 * Rows of recently played stations (track name, artist), with a check mark on the pinned one; a
 * tap reports the row's position.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ItemHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Never null: it starts empty and setItems swaps in an empty list for null, so getItemCount
     * can call size directly.
     */
    private List<RecentItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public RecentAdapter(Context context) {
        this.context = context;
    }

    /** A null list shows no rows. */
    public void setItems(List<RecentItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // The whole list is redrawn, since no change for a single row is known.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_recently_mgt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        RecentItem item = items.get(position);
        holder.titleView.setText(item.trackName);
        holder.titleView.setTextColor(ThemeColors.titleTextColor);
        holder.artistView.setText(item.trackArtist);
        holder.artistView.setTextColor(ThemeColors.subtextColor);
        // Visibility is set both ways because a recycled holder may come from a pinned row.
        holder.checkView.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time so it matches the row after moves; it can be
                // RecyclerView.NO_POSITION if the row was removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Holds the three views found once per inflated row, so binding does no lookups.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView artistView;
        public final ImageView checkView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vsongname);
            artistView = itemView.findViewById(R.id.vsinger);
            checkView = itemView.findViewById(R.id.item_checkedImg);
        }
    }
}
