/*
 * Displays music lists through view holders from an ItemViewProvider, in one of two modes set by
 * setData. In mixed mode each element of data is one row and every row gets the provider's type
 * for "MixedView"; otherwise only the first list is used, one row per entry, with the view type
 * taken from its header's layout name.
 */
package ui.tunein;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callback4.ItemViewProvider;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import base.BaseViewHolder2;

import java.util.List;

public class TuneInAdapter extends RecyclerView.Adapter {

    private List data;

    private ItemViewProvider holderFactory;

    private boolean mixed;

    public TuneInAdapter(ItemViewProvider provider) {
        this.holderFactory = provider;
    }

    /**
     * Adds the new entries to the first list in place, so data must already hold a list and the
     * adapter still has to be notified of the change.
     */
    public void appendList(LPPlayMusicList musicList) {
        ((LPPlayMusicList) data.get(0)).getList().addAll(musicList.getList());
    }

    public TuneInHeader getHeader2() {
        if (data == null || data.isEmpty() || data.get(0) == null) {
            return null;
        }
        return (TuneInHeader) ((LPPlayMusicList) data.get(0)).getHeader();
    }

    public TuneInPlayItem getFirstItem() {
        if (data == null || data.isEmpty() || data.get(0) == null || ((LPPlayMusicList) data.get(0)).getList() == null || ((LPPlayMusicList) data.get(0)).getList().isEmpty()) {
            return null;
        }
        return (TuneInPlayItem) ((LPPlayMusicList) data.get(0)).getList().get(0);
    }

    public void bindHolder(BaseViewHolder2 holder, int position) {
        // Outside mixed mode every row is bound to the same first list, differing only by
        // position.
        holder.bind((LPPlayMusicList) data.get(mixed ? position : 0), position);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is used as a layout resource id for inflation, then passed on to the
        // provider.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return holderFactory.createState(rootView, viewType);
    }

    public void setData(List data, boolean mixed) {
        this.data = data;
        this.mixed = mixed;
    }

    public List getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        if (mixed) return data.size();
        // A null first list or a null entry list counts as zero rows.
        if (data.isEmpty() || data.get(0) == null || ((LPPlayMusicList) data.get(0)).getList() == null) return 0;
        return ((LPPlayMusicList) data.get(0)).getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mixed) return holderFactory.getIndexByName("MixedView");
        return holderFactory.getIndexByName(((TuneInHeader) ((LPPlayMusicList) data.get(0)).getHeader()).getLayout());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder2) holder, position);
    }


}
