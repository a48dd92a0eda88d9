/*
 * Backs a list of streaming-quality rows. The caller fills it with VeltabexStreamingItem objects
 * through setItems and registers a tap listener. getView draws each row from the item's name,
 * bChecked and enable fields. The adapter keeps no selection of its own and setItems does not
 * notify, so after a tap the caller must update the flags and call notifyDataSetChanged.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexStreamingItem;

import java.util.List;

/**
 * The streaming qualities: a name per row, a check mark on the chosen one, and rows the account
 * cannot stream dimmed. Taps are reported by position.
 */
public class QualityAdapter extends BaseAdapter {
    private final Context context;
    private List items;
    private OnItemClickListener itemListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public QualityAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to its view before setItems
        // is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_check, parent, false);
        }
        VeltabexStreamingItem item = (VeltabexStreamingItem) items.get(position);
        TextView name = v.findViewById(R.id.vtxt1);
        ImageView check = v.findViewById(R.id.vicon);
        name.setText(item.name);
        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
        // or not a row is checked.
        check.setVisibility(item.bChecked ? View.VISIBLE : View.INVISIBLE);
        // A disabled row is only dimmed to 40% opacity. Its click handler is still set, so the
        // listener must check enable itself.
        v.setAlpha(item.enable ? 1f : 0.4f);
        v.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        });
        return v;
    }
}
