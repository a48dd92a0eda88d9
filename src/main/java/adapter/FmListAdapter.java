/*
 * Feeds a ListView with plain name rows from one list whose element type depends on the mode:
 * Category names when the mode is 0, Section names otherwise.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import java.util.List;

import entity.Category;
import entity.Section;

/** Rows of the Qingting main page: station categories (mode 0) or front-page sections (mode 1), by name. */
public class FmListAdapter extends BaseAdapter {
    private final Context context;
    private List items;
    /**
     * Any value other than 0 makes getView cast each item to Section, so the mode has to match the
     * list passed to setItems.
     */
    private int mode = 0;

    public FmListAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_taglist, null);
        }
        TextView title = convertView.findViewById(R.id.vtitle);
        Object item = items.get(position);
        title.setText(mode == 0 ? ((Category) item).name : ((Section) item).name);
        // The icon is hidden on every bind, since these rows show only the name.
        convertView.findViewById(R.id.vicon).setVisibility(View.GONE);
        return convertView;
    }
}
