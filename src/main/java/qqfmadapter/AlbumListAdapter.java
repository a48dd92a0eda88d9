/*
 * Binds each AlbumListBean into a reused album row; the row's more and count views are hidden
 * once, when it is inflated, and the title, description and cover are set again on every bind.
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
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.utils.glide.GlideMgtUtil;

import java.util.List;

import config.ThemeColors;

/** Rows of the albums of a QQ FM category: cover, name and description. */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private List items;

    public AlbumListAdapter(Context context) {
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout's root size attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            // Hidden only at inflate time; recycled rows keep these views gone, so nothing in
            // getView needs to hide them again.
            convertView.findViewById(R.id.vmore).setVisibility(View.GONE);
            convertView.findViewById(R.id.vnum).setVisibility(View.GONE);
        }
        // Each item must be an AlbumListBean, otherwise the cast fails.
        AlbumListResult.AlbumListBean item = (AlbumListResult.AlbumListBean) items.get(position);
        TextView title = convertView.findViewById(R.id.vtitle);
        title.setText(item.getAlbum_name());
        // Colours are read from ThemeColors on every bind, so a recycled row picks up the current
        // values.
        title.setTextColor(ThemeColors.primaryTextColor);
        TextView desc = convertView.findViewById(R.id.vupdtime);
        desc.setText(item.getAlbum_desc());
        desc.setTextColor(ThemeColors.subtextColor);
        // The cover is loaded by GlideMgtUtil with defConfig and no callback.
        GlideMgtUtil.loadStringRes(context, (ImageView) convertView.findViewById(R.id.vicon), item.getAlbum_cover(), GlideMgtUtil.defConfig, null);
        return convertView;
    }
}
