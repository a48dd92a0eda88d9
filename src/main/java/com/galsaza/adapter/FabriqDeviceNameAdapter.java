/*
 * Backs a single-choice ListView of device names held in a Vector. Tapping a row calls
 * selectPosition, which stores the position, flags that name true in checkedMap, refreshes and
 * reports the choice. A row is highlighted only when its position equals selectedPosition and its
 * name equals selectedName. selectPosition never changes selectedName, so the highlight also needs
 * the caller to call setSelectedName.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;

import com.zentalia.wiimu.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FabriqDeviceNameAdapter extends BaseAdapter {
    /**
     * Drives the row count and the text of each row.
     */
    Vector<String> names = new Vector();
    OnDeviceNameSelectedListener listener;
    List items = new ArrayList();
    /**
     * Maps a name to a Boolean flag; selectPosition keeps at most the chosen name set to true
     * among the names it clears.
     */
    Map checkedMap = new HashMap();
    Context context;
    private String selectedName = "";
    private int selectedPosition = 0;

    public FabriqDeviceNameAdapter(Context context) {
        this.context = context;
    }

    public void setNames(Vector<String> names) {
        this.names = names;
    }

    public void setListener(OnDeviceNameSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public void setCheckedMap(Map checkedMap) {
        this.checkedMap = checkedMap;
    }

    /**
     * A blank selectedName matches nothing. Otherwise the match is an exact, case-sensitive
     * equals.
     */
    private boolean isSelected(String savedName) {
        if (StringUtils.isBlank(this.selectedName)) {
            return false;
        }
        if (this.selectedName.equals(savedName)) {
            return true;
        }
        return false;
    }

    public void selectPosition(int pos) {
        this.selectedPosition = pos;
        // Clears flags for names whose index is below both the map size and the name count. With 5
        // names and 3 map entries, only names 0 to 2 are reset.
        for (int i = 0; i < this.checkedMap.size(); i++) {
            if (i < this.names.size()) {
                this.checkedMap.put(this.names.get(i), Boolean.valueOf(false));
            }
        }
        // An out-of-range position still updates selectedPosition and the cleared flags. It then
        // returns with no refresh and no callback.
        if (pos >= this.names.size()) {
            return;
        }

        // This local shadows the field, which keeps whatever value the caller set.
        String selectedName = this.names.get(pos);
        this.checkedMap.put(selectedName, Boolean.valueOf(true));
        // The list is redrawn before the listener runs.
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onNameSelected(pos, selectedName);
        }
    }

    public int getCount() {
        return this.names.size();
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        DeviceNameViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_fabriq_devname, null);
            holder = new DeviceNameViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.vname);
            view.setTag(holder);
            // Layout defaults are applied once, when the row view is first created, not on reuse.
            ViewUtils.applyLayoutDefaults((ViewGroup) view);
        } else {
            holder = (DeviceNameViewHolder) view.getTag();
        }
        String name = this.names.get(position);
        TextView textView = holder.nameView;
        // A null name shows as empty text. The empty string is blank, so it can never count as
        // selected.
        if (name == null) {
            name = "";
        }
        textView.setText(name);
        holder.nameView.setTextColor(this.context.getResources().getColor(R.color.white));
        // Example: with selectedPosition 2 and selectedName "Kitchen", row 2 is highlighted only
        // if names[2] is exactly "Kitchen".
        boolean checked = this.selectedPosition == position && isSelected(name);
        if (checked) {
            holder.nameView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            view.setBackgroundColor(ThemeColors.accentColor);
        } else {
            holder.nameView.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
            view.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
        }
        // A tap re-runs selectPosition, which refreshes the list and notifies the listener.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FabriqDeviceNameAdapter.this.selectPosition(position);
            }
        });
        return view;
    }

    public interface OnDeviceNameSelectedListener {
        void onNameSelected(int i, String str);
    }

    class DeviceNameViewHolder {
        TextView nameView;

        DeviceNameViewHolder() {
        }
    }
}
