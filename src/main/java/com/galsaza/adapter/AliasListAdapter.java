/*
 * Shows a list of alias strings, each row with a radio button whose checked state is looked up in
 * checkedMap by the alias text, so only one row is chosen at a time. Tapping a row's radio button
 * runs selectItem, which clears the checks, marks the chosen alias, redraws the list and tells the
 * listener; selectByName does the same from a string but calls no listener. Aliases listed in
 * selectedItems are drawn with a disabled, blank radio button, and choosing one only fires
 * onAliasReselected. The aliases, checkedMap and selectedItems collections are supplied by the
 * caller and read in place, so they must agree: every alias shown needs an entry in checkedMap.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ViewUtils;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AliasListAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds String aliases; the order here gives the position used by getView, selectItem and the
     * listener callbacks.
     */
    Vector aliases = new Vector();
    OnAliasSelectListener listener;
    /**
     * key : alias str
     * value : checked  true or false
     */
    Map checkedMap = new HashMap();
    /**
     * Aliases listed here count as already taken: their rows are disabled, and picking one reports
     * a reselection instead of changing the checks.
     */
    List selectedItems = new ArrayList();

    final int iconRes = R.drawable.devicemanage_devicerename_002;
    int defaultIconRes = R.drawable.devicemanage_devicerename_002_default;
    /**
     * Drawable for a checked radio button, tinted with the theme accent in getView; the
     * constructor replaces it when the new layout is on.
     */
    int checkedIconRes = R.drawable.devicemanage_devicerename_003;

    private boolean multiSelect = false;

    public AliasListAdapter(Context context) {
        this.context = context;
        if (AppConfig.useNewLayout) {
            checkedIconRes = R.drawable.rename_select_checked;
        }
    }

    public List getAliases() {
        return aliases;
    }

    public Map getCheckedMap() {
        return checkedMap;
    }

    /**
     * Selects one row by index. If the alias at position is in selectedItems, only
     * onAliasReselected fires and no check changes. Otherwise each alias whose index is below both
     * checkedMap's size and the alias count is set to false, then the chosen alias is set to true,
     * the list is redrawn and onAliasSelected is called. Example: with three aliases and three map
     * entries, selecting 2 leaves a0 false, a1 false and a2 true.
     */
    public void selectItem(final int position) {
        if (selectedItems != null) {
            for (String item : (List<String>) selectedItems) {
                if (((String) this.aliases.get(position)).equals(item)) {
                    if (listener != null) {
                        listener.onAliasReselected(position, item);
                    }
                    return;
                }
            }
        }
        for (int index = 0; index < checkedMap.size(); index++) {
            if (index < this.aliases.size()) {
                String key = (String) this.aliases.get(index);
                checkedMap.put(key, false);
            }
        }
        // A position past the end leaves the cleared map as it is, with no redraw and no listener
        // call.
        if (position >= this.aliases.size()) {
            return;
        }
        String key = (String) this.aliases.get(position);
        checkedMap.put(key, true);
        notifyDataSetChanged();

        if (listener != null) {
            listener.onAliasSelected(position, key);
        }
    }

    /**
     * Clears the checks the same way as selectItem but goes by alias text and calls no listener.
     * An alias in selectedItems is ignored, and the given alias is marked true even when it is not
     * in the list.
     */
    public void selectByName(final String alias) {
        if (selectedItems != null) {
            for (String item : (List<String>) selectedItems) {
                if (alias.equals(item)) {
                    return;
                }
            }
        }
        for (int index = 0; index < checkedMap.size(); index++) {
            if (index < this.aliases.size()) {
                String key = (String) this.aliases.get(index);
                checkedMap.put(key, false);
            }
        }
        checkedMap.put(alias, true);
        notifyDataSetChanged();
    }

    /**
     * Only replaces the list reference; nothing is redrawn until notifyDataSetChanged runs.
     */
    public void setAliases(Vector aliases) {
        this.aliases = aliases;
    }

    public void setListener(OnAliasSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedItems(List aliases) {
        this.selectedItems = aliases;
    }

    public void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }

    public void setCheckedMap(Map checkedMap) {
        this.checkedMap = checkedMap;
    }

    @Override
    public int getCount() {
        return aliases.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AliasItemHolder holder = null;
        String alias = (String) this.aliases.get(position);

        if (convertView == null) {
            int layout_id = R.layout.item_add_alias_new;
            if (AppConfig.useNewLayout) {
                layout_id = R.layout.item_add_alias_new_muzo2;
            }

            convertView = LayoutInflater.
                    from(context).inflate(
                            layout_id, null);
            holder = new AliasItemHolder();
            holder.aliasText = (TextView) convertView.findViewById(R.id.vdevalias);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
            holder.itemView = convertView;
            convertView.setTag(holder);

            ViewUtils.applyFonts((ViewGroup) convertView);
        } else {
            holder = (AliasItemHolder) convertView.getTag();
        }
        if (AppConfig.useCustomFont) {
            FontManager.getInstance().applyFont(holder.aliasText, FontConfig.getInstance().getBoldFont());
        }

        holder.aliasText.setText(alias);

        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        holder.aliasText.setTextColor(context.getResources().getColor(R.color.white));

        if (holder.radioButton != null) {
            // In the old layout, row 0 shows only plain text: the radio button is hidden and the
            // method returns before the selected and checked logic runs.
            if (position == 0 && !AppConfig.useNewLayout) {
                holder.radioButton.setButtonDrawable(null);
                holder.radioButton.setVisibility(View.INVISIBLE);
                holder.aliasText.setTypeface(Typeface.DEFAULT);

                return convertView;
            } else {
                holder.aliasText.setTypeface(Typeface.DEFAULT_BOLD);
                holder.radioButton.setVisibility(View.VISIBLE);
            }
        }

        // Enabled first because a recycled row may have been disabled for a taken alias.
        if (holder.radioButton != null) {
            holder.radioButton.setEnabled(true);
        }
        // A taken alias gets a disabled button with a blank drawable; if it is also checked, the
        // checked drawable set below replaces the blank one.
        if (selectedItems != null) {
            for (String item : (List<String>) selectedItems) {
                if (((String) this.aliases.get(position)).equals(item)) {
                    holder.radioButton.setEnabled(false);
                    holder.radioButton.setButtonDrawable(new ColorDrawable());
                    break;
                }
            }
        }

        // The value is unboxed directly, so checkedMap must hold a Boolean for this alias.
        boolean isChecked = (Boolean) checkedMap.get(alias);
        if (holder.radioButton != null) {
            holder.radioButton.setChecked(isChecked);
        }

        if (isChecked) {
            if (holder.radioButton != null) {
                Drawable radioButtonDrawable = context.getResources().getDrawable(checkedIconRes);
                // Tinted with the theme accent colour; if tinting returns null, the button keeps
                // the drawable it already had.
                radioButtonDrawable = ResourceUtils.tintDrawable(WAApplication.instance, radioButtonDrawable, ThemeColors.accentColor);
                if (radioButtonDrawable != null) {
                    holder.radioButton.setButtonDrawable(radioButtonDrawable);
                }
            }
            if (holder.aliasText != null) {
                holder.aliasText.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            if (holder.radioButton != null) {
                holder.radioButton.setButtonDrawable(new ColorDrawable());
            }
            holder.aliasText.setTypeface(Typeface.DEFAULT);
        }

        if (holder.radioButton != null) {
            // Set again on each bind so that the captured position matches the row this recycled
            // view now shows.
            holder.radioButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectItem(position);
                }
            });
        }


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AliasItemHolder {
        View itemView;
        RadioButton radioButton;
        TextView aliasText;
        RelativeLayout layout;
    }

    public interface OnAliasSelectListener {
        void onAliasSelected(int position, String alias);

        // 重新选择
        void onAliasReselected(int position, String alias);
    }

}
