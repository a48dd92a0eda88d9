package hf;

import java.util.List;

/** The row listeners of the Deezer list adapters: the row index and the adapter's data. */
public final class AdapterListeners {

    private AdapterListeners() {
    }

    public interface ItemClickListener {
        void onItemClick(int position, List items);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, List items);
    }
}
