/*
 * List adapter that shows each item's text in a recycled row and highlights at most one selected
 * position. Callers replace the list or move the highlight, and each change asks the list view to
 * redraw.
 */
package app.ui.combobox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class ComboBoxAdapter extends BaseAdapter {
    private List items = null;
    private LayoutInflater inflater = null;

    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectedPosition = -1;

    public ComboBoxAdapter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference and redraws; a null list shows zero rows.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView tv = null;
        // The TextView is stored as the row's tag when the row is first inflated, so recycled rows
        // skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.combobox_item, null);
            tv = (TextView) view.findViewById(R.id.id_txt);
            view.setTag(tv);
        } else {
            tv = (TextView) view.getTag();
        }

        // Items are cast to CharSequence, so the list must hold strings or other CharSequences.
        tv.setText((CharSequence) items.get(i));

        // Both background and text colour are set on every call, because a recycled row may still
        // carry the highlighted style from another position.
        if (selectedPosition == i) {
            tv.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setBackgroundDrawable(new ColorDrawable(WAApplication.instance.getResources()
                    .getColor(R.color.white)));
            tv.setTextColor(Color.BLACK);
        }

        return view;
    }

}
