package m6;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

import app.callback4.ItemViewProvider;
import base.BaseViewHolder2;

/**
 * The rows of a Deezer page. The list type names the row layout (through the factory): "Reveal"
 * and "Search History" show one row per music list, every other type one row per entry of the
 * first list.
 */
public class DeezerTrackAdapter extends RecyclerView.Adapter<BaseViewHolder2> {
    private final ItemViewProvider factory;
    private String listType = "Normal List";
    private List<LPPlayMusicList> data;

    public DeezerTrackAdapter(ItemViewProvider factory) {
        this.factory = factory;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public List<LPPlayMusicList> getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        this.data = (List<LPPlayMusicList>) data;
    }

    /** A next page: its entries go after those of the first list. */
    public void appendData(LPPlayMusicList page) {
        if (page == null || data == null || data.isEmpty() || data.get(0) == null || page.getList() == null) {
            return;
        }
        data.get(0).getList().addAll(page.getList());
    }

    private boolean isRowPerList() {
        return "Reveal".equals(listType) || "Search History".equals(listType);
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        if (isRowPerList()) {
            return data.size();
        }
        if (data.isEmpty() || data.get(0) == null || data.get(0).getList() == null) {
            return 0;
        }
        return data.get(0).getList().size();
    }

    /** The view type is the row layout itself. */
    @Override
    public int getItemViewType(int position) {
        return factory.getIndexByName(listType);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return factory.createState(view, layoutId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        holder.bind(data.get(isRowPerList() ? position : 0), position);
    }
}
