/*
 * Shows a list of QQ FM category beans as rows, each with the category's name in the theme's
 * primary text colour and its cover loaded through GlideMgtUtil. The caller hands the list in
 * through setItems, and getCount, getItem and getView then read that same list by position.
 */
package qqfmadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult;
import com.utils.glide.GlideMgtUtil;

import java.util.List;

import config.ThemeColors;

/** Rows of QQ FM categories: cover and name. */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private List items;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and the rows change on screen only after the
     * caller calls notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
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
        // Every element must be a CategoryListBean, or this cast throws. A recycled row gets its
        // title, colour and cover set again here, so no values from its earlier position remain.
        CategoryListResult.CategoryListBean item = (CategoryListResult.CategoryListBean) items.get(position);
        TextView title = convertView.findViewById(R.id.vtitle);
        title.setText(item.getCategory_name());
        title.setTextColor(ThemeColors.primaryTextColor);
        GlideMgtUtil.loadStringRes(context, (ImageView) convertView.findViewById(R.id.vicon), item.getCategory_cover(), GlideMgtUtil.defConfig, null);
        return convertView;
    }
}
