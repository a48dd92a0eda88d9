/*
 * RecyclerView adapter for LPPlayMusicList data whose row count and binding depend on mode. In
 * Reveal mode, matched case-insensitively, each row binds the entry at its own position. In any
 * other mode the row count is the size of the first entry's inner list, and every row binds that
 * first entry with its position. The view type is the factory's index for mode and is also the
 * layout resource inflated for new holders.
 */
package amazon.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

import base.BaseViewHolder2;
import app.callback4.ItemViewProvider;

public class PlayListAdapter extends RecyclerView.Adapter {

    private List items;
    private ItemViewProvider viewHolderFactory;
    private String mode;

    public PlayListAdapter(ItemViewProvider viewHolderFactory, String mode) {
        this.viewHolderFactory = viewHolderFactory;
        this.mode = mode;
    }

    private boolean isNotReveal() {
        return !"Reveal".equalsIgnoreCase(mode);
    }

    public void bindItem(BaseViewHolder2 holder, int position) {
        LPPlayMusicList item = (LPPlayMusicList) items.get(isNotReveal() ? 0 : position);
        holder.bind(item, position);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int type) {
        return viewHolderFactory.createState(LayoutInflater.from(parent.getContext()).inflate(type, parent, false),
                type);
    }

    public void setItems(List data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        // Example: outside Reveal, items [p] where p.getList() has 5 elements give 5 rows. Null
        // items, an empty list, a null first entry or a null inner list give 0.
        return items == null ? 0 : (isNotReveal() ? (items.isEmpty() || items.get(0) == null || ((LPPlayMusicList) items.get(0)).getList() == null ? 0 : ((LPPlayMusicList) this.items.get(0)).getList().size()) : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderFactory.getIndexByName(mode);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder2) holder, position);
    }
}
