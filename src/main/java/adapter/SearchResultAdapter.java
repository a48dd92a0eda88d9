/*
 * RecyclerView adapter for media items that binds each LPPlayItem's name, artist and cover into
 * one shared row layout and sends taps to an ItemListener. The historyMode flag decides, at bind
 * time, both the side button's icon and whether a tap on it removes the item or asks for more
 * actions.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

import java.util.List;

import p9.ThreadUtils2;
import res.ViewIds;

/**
 * Media server search rows: cover, title and artist. As search results each row has a more
 * button; as search history (setHistoryMode(true)) it has a remove button instead.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemListener {
        void onItemSelected(LPPlayItem item, int position);

        void onItemRemoved(LPPlayItem item);

        void onItemMore(LPPlayItem item, int position);
    }

    private List<LPPlayItem> data;
    private ItemListener itemListener;
    private boolean historyMode;

    /**
     * The list is kept as given and no change is announced; the caller notifies the adapter after
     * replacing it.
     */
    public void setData(List<LPPlayItem> data) {
        this.data = data;
    }

    public List<LPPlayItem> getData() {
        return data;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Read only in onBindViewHolder, so rows already bound keep their old button until they are
     * bound again.
     */
    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_list_normal, parent, false);
        // A plain anonymous holder is enough because every view is looked up by id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LPPlayItem item = data.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(ViewIds.trackTitle)).setText(item.getTrackName());
        ((TextView) itemView.findViewById(ViewIds.trackSubtitle)).setText(item.getTrackArtist());
        ImageView cover = itemView.findViewById(ViewIds.trackCover);
        ImageLoader.load(itemView.getContext(), cover, item.getTrackImage(), ThreadUtils2.getPlaceholderRes(item), null);
        ImageView button = itemView.findViewById(ViewIds.trackMore);
        button.setImageResource(historyMode ? R.drawable.lpms_icon_search_history_delete : R.drawable.icon_local_more_n);
        // The listener field is read when tapped, not when bound, so a listener set later still
        // gets the taps; a removal passes the item alone, while more and select pass the holder's
        // current adapter position, which can be RecyclerView.NO_POSITION once the row is gone.
        button.setOnClickListener(v -> {
            if (itemListener == null) return;
            if (historyMode) {
                itemListener.onItemRemoved(item);
            } else {
                itemListener.onItemMore(item, holder.getAdapterPosition());
            }
        });
        itemView.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemSelected(item, holder.getAdapterPosition());
        });
    }
}
