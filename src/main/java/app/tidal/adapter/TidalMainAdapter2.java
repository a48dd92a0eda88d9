/*
 * Shows a single-text menu of TiDalMainBaseItem entries, each row drawing the item's name in the
 * theme title color. Rows flagged bLogitem get no trailing icon. All other rows get a right-hand
 * drawable tinted to the title color. The host supplies the list through setItems, and the
 * framework drives getCount and getView, which reuse rows through a holder stored in the view tag.
 */
package app.tidal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TidalMainAdapter2 extends SelectableBaseAdapter {
    private Context context = null;
    private List items = new ArrayList();

    public TidalMainAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the element.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MainViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new MainViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_tidal_whats_new, null);
            holder.title = (TextView) v.findViewById(R.id.vtxt_title);
            v.setTag(holder);
        } else {
            holder = (MainViewHolder)convertView.getTag();
            v = convertView;
        }

        TiDalMainBaseItem info = (TiDalMainBaseItem)items.get(position);

        holder.title.setText(info.name);
        holder.title.setTextColor(ThemeColors.titleTextColor);
        // The compound drawables are cleared explicitly because a recycled row may still carry the
        // icon from an earlier item that was not bLogitem.
        if (info.bLogitem == true) {
            holder.title.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_local_more);
            if (drawable != null) {
                // setBounds is required because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, uses the drawable's own bounds, and a freshly
                // loaded drawable has empty ones.
                drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.titleTextColor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.title.setCompoundDrawables(null, null, drawable, null);
            }
        }
        return v;
    }

    static class MainViewHolder {
        public TextView title = null;
    }
}
