/*
 * Binds a list of LPPlayItems to rows of one inflated layout, each showing the item's name, artist
 * and cover; items of type 5 also get a more button. setData only stores the list reference, so
 * the caller must notify the adapter after setting or changing it. The click lambdas read the
 * listener field when tapped, so a listener set or cleared after binding still takes effect.
 */
package tracklist;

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
 * The rows of a media server folder: sub-folders and tracks, each with its cover, title and
 * artist; tracks (type 5) also have a more button. Taps go to the TrackClickListener.
 */
public class TrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface TrackClickListener {
        void onItemClick(LPPlayItem item, int position);

        void onItemTap(LPPlayItem item);

        void onMoreClick(LPPlayItem item, int position);
    }

    /**
     * Held as given; getItemCount and onBindViewHolder read it directly, so changes to this list
     * show after the adapter is notified.
     */
    private List<LPPlayItem> data;
    private TrackClickListener trackClickListener;

    public void setData(List<LPPlayItem> data) {
        this.data = data;
    }

    public List<LPPlayItem> getData() {
        return data;
    }

    public void setTrackClickListener(TrackClickListener listener) {
        this.trackClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every view type; the anonymous holder adds nothing, since the views
        // are looked up again on each bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_list_normal, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position is below getItemCount here, so data is not null.
        LPPlayItem item = data.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(ViewIds.trackTitle)).setText(item.getTrackName());
        ((TextView) itemView.findViewById(ViewIds.trackSubtitle)).setText(item.getTrackArtist());
        ImageView cover = itemView.findViewById(ViewIds.trackCover);
        ImageLoader.load(itemView.getContext(), cover, item.getTrackImage(), ThreadUtils2.getPlaceholderRes(item), null);
        ImageView more = itemView.findViewById(ViewIds.trackMore);
        // Only type 5 shows the button; any other type hides it with GONE, so a reused row does
        // not keep the button of its earlier item.
        if (item.getItemType() == 5) {
            more.setVisibility(View.VISIBLE);
            more.setImageResource(R.drawable.icon_local_more_n);
            more.setOnClickListener(v -> {
                // getAdapterPosition is read at click time, so it follows moves made after
                // binding; it is NO_POSITION (-1) while the row is being removed.
                if (trackClickListener != null) trackClickListener.onMoreClick(item, holder.getAdapterPosition());
            });
        } else {
            more.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> {
            if (trackClickListener != null) {
                // onItemTap runs before onItemClick, and both get the item captured at bind time.
                trackClickListener.onItemTap(item);
                trackClickListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }
}
