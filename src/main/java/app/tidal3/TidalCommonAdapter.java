/*
 * Feeds a RecyclerView from a list of LPPlayMusicList objects, in one of two modes fixed at
 * construction. With a header, only the first music list is used: each of its tracks is one row,
 * every row is bound with that same list plus its position, and the header's layout type picks the
 * row layout. Without a header, each music list is one row using the "Reveal" layout.
 * holderFactory maps layout names to view types and builds the holders.
 */
package app.tidal3;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback4.ItemViewProvider;
import base.BaseViewHolder2;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

import java.util.List;

public class TidalCommonAdapter extends RecyclerView.Adapter {

    private ItemViewProvider holderFactory;
    private boolean hasHeader;

    /**
     * Raw list whose elements are cast to LPPlayMusicList throughout; null means there is no data
     * and zero rows.
     */
    private List musicLists;

    public TidalCommonAdapter(ItemViewProvider holderFactory, boolean hasHeader) {

        Log.e("TidalCommonAdapter", "TidalCommonAdapter create = " + hasHeader);
        this.holderFactory = holderFactory;
        this.hasHeader = hasHeader;
    }

    public void setItems(List items) {
        musicLists = items;
    }

    /**
     * Appends the tracks of the first incoming list to the tracks of the current first list.
     * Nothing changes if either side is null or empty, and only element 0 of items is read.
     */
    public void appendItems(List items) {
        if (musicLists != null && !musicLists.isEmpty() && musicLists.get(0) != null && ((LPPlayMusicList) musicLists.get(0)).getList() != null) {
            if (items != null && items.isEmpty() == false) {
                if (items.get(0) != null && ((LPPlayMusicList) items.get(0)).getList() != null) {
                    if (((LPPlayMusicList) items.get(0)).getList().isEmpty() == false) {
                        List addList = ((LPPlayMusicList) items.get(0)).getList();
                        ((LPPlayMusicList) musicLists.get(0)).getList().addAll(addList);
                    }
                }
            }
        }
    }

    /**
     * Returns the id of the first track in the first list, or an empty string when the lists, the
     * tracks or that first track are missing.
     */
    public String getFirstTrackId() {
        if (musicLists != null && musicLists.isEmpty() == false && musicLists.get(0) != null && ((LPPlayMusicList) musicLists.get(0)).getList() != null && ((LPPlayMusicList) musicLists
                .get(0)).getList().isEmpty() == false) {
            LPPlayItem Objitem = ((LPPlayMusicList) musicLists.get(0)).getList().get(0);
            if (Objitem != null) {
                String trackId = Objitem.getTrackId();
                return trackId;
            }
        }
        return "";
    }

    /**
     * Reads the track at position in the first list and casts it to TidalPlayItem. Returns null
     * when there is no list or position is not below the track count.
     */
    public TidalPlayItem getTidalItem(int position) {
        if (musicLists != null && musicLists.isEmpty() == false && musicLists.get(0) != null && ((LPPlayMusicList) musicLists.get(0)).getList() != null && ((LPPlayMusicList) musicLists
                .get(0)).getList().size() > position) {
            TidalPlayItem item = (TidalPlayItem) ((LPPlayMusicList) musicLists.get(0)).getList().get(position);
            return item;
        }
        return null;
    }

    public void bindItem(BaseViewHolder2 holder, int position) {
        // In header mode the row position indexes the tracks, so the whole first list is passed
        // and the holder picks its entry by position.
        LPPlayMusicList musicList = (LPPlayMusicList) this.musicLists.get(this.hasHeader ? 0 : position);
        holder.bind(musicList, position);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed directly to inflate as the layout resource, so getIndexByName must
        // return a layout id.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return holderFactory.createState(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder2) holder, position);
    }

    @Override
    public int getItemCount() {
        if (this.musicLists == null) {
            return 0;
        } else if (this.hasHeader) {
            // getItemViewType reads musicLists.get(0) without checks; it is only reached for
            // positions below this count, which is nonzero only when that list and its tracks
            // exist.
            if (!this.musicLists.isEmpty() && this.musicLists.get(0) != null && ((LPPlayMusicList) this.musicLists.get(0)).getList() != null) {
                List list = ((LPPlayMusicList) this.musicLists.get(0)).getList();
                return list.size();
            } else {
                return 0;
            }
        } else {
            return this.musicLists.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        String layoutType;
        // Every row gets the same type: the header's layout type in header mode, and "Reveal" when
        // there is no header mode or the header is null.
        if (this.hasHeader) {
            TidalPlayHeader item = (TidalPlayHeader) ((LPPlayMusicList) this.musicLists.get(0)).getHeader();
            if (item != null) {
                layoutType = item.getLayoutType();
            } else {
                layoutType = "Reveal";
            }
        } else {
            layoutType = "Reveal";
        }

        int ret = holderFactory.getIndexByName(layoutType);
        return ret;
    }
}
