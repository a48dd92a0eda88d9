/*
 * Supplies rows for a menu list, each showing a localized label and a checkmark that shows only
 * when the label text equals the name last passed to setSelected. The constructor prepares one
 * tinted checkmark drawable, and getView sets that same drawable object on each row it binds. Rows
 * are recycled through a holder kept in the view tag. Calling setSelected stores the name and asks
 * the list to redraw, so the checkmark moves on the next layout pass.
 */
package app.rhapsody.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class MenuAdapter2 extends BaseAdapter {

	private LayoutInflater inflater = null;
    /**
     * Starts empty, so no row is checked until setSelected is called; it must not become null,
     * because getView calls equals on it.
     */
    private String selectedName = "";
    /**
     * Stays null when the resource is not found; getView then leaves the checkmark image as the
     * layout defines it.
     */
    Drawable selectedIcon;

	public MenuAdapter2() {
		super();
		this.inflater = LayoutInflater.from(WAApplication.instance);
        // Loaded and tinted once here instead of on every bind.
        Drawable d = ResourceUtils.loadDrawable(WAApplication.instance, 0, "icon_menu_choosed");
        if (d != null) {
            selectedIcon = ResourceUtils.tintDrawable(WAApplication.instance, d, ThemeColors.selectedTextColor);
        }
	}

    public void setSelected(String name) {
        this.selectedName = name;
        notifyDataSetChanged();
    }
	    
    @Override
    public int getCount() {
        // Reports a single row.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MenuHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_menu_item,
                    null);
            holder = new MenuHolder();
            holder.checkmark = (ImageView) convertView.findViewById(R.id.isSelected);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        if (selectedIcon != null ) {
            holder.checkmark.setImageDrawable(selectedIcon);
        }

        holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        if (position == 0) {
            holder.name.setText(ResourceUtils.getString("torraria_My_Music"));
            // Selection is matched against the displayed localized text, so setSelected must be
            // given that same localized string for the mark to show.
            if (selectedName.equals(ResourceUtils.getString("torraria_My_Music"))) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.INVISIBLE);
            }
        } else if (position == 1) {
            holder.name.setText(ResourceUtils.getString("torraria_Featured"));
            if (selectedName.equals(ResourceUtils.getString("torraria_Featured"))) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.INVISIBLE);
            }
        }


        // The view is returned whether or not a label was set for this position.
        return convertView;
    }

    private class MenuHolder {
        public TextView name;
        public ImageView checkmark;
    }

}
