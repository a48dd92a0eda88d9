/*
 * Shows each DeezerPlayItem's track name in a one-line text row and marks one row as activated.
 * Setting a new list moves the mark back to the first row. Both setters redraw the list.
 */
package m6;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalia.lpmsdeezer.bean.DeezerPlayItem;

import java.util.List;

/** The choices of a Deezer mix page (e.g. its moods), one name a row; the chosen one is marked. */
public class OptionsAdapter extends BaseAdapter {
    private List<DeezerPlayItem> optionItems;
    private int selectedPosition;

    public List<DeezerPlayItem> getOptionItems() {
        return optionItems;
    }

    public void setOptionItems(List<DeezerPlayItem> optionItems) {
        this.optionItems = optionItems;
        // A new list always starts with its first row marked, so an index from the previous list
        // is never carried over.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return optionItems == null ? 0 : optionItems.size();
    }

    @Override
    public DeezerPlayItem getItem(int position) {
        return optionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getTrackName());
        // The mark is the row's activated state, so the look comes from its state-aware background
        // or text colors. Recycled rows keep their old state, which is why every bind sets it,
        // true or false.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
