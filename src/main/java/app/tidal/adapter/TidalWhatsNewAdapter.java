/*
 * Shows TiDalTracksBaseItem lists in one of three layouts chosen by the viewType passed with
 * setItems. Type 0 shows playlist rows with a track-count and duration subtitle, and type 2 uses a
 * square grid cell. Every other value uses a list row. Type 3 also wires a more button, shows the
 * duration and highlights the track playing on the selected device. getView works out a subtitle
 * and a fallback drawable for each row, binds the texts, then starts a fixed-size image load. Row
 * taps go to the item listener as a position, and more-button taps go to the more listener with
 * the whole list.
 */
package app.tidal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TidalWhatsNewAdapter extends WifiBaseAdapter {
    private Context context = null;
    private List items = new ArrayList();
    /**
     * Set together with the items. It picks the layout at inflation, and the subtitle, the icon
     * and the type-3 extras at bind time.
     */
    private int viewType;
    /**
     * subtitle and drawableRes are recomputed at the start of every getView call and only used
     * within it.
     */
    private String subtitle;
    private int drawableRes;
    private OnWhatsNewItemClickListener onItemClickListener;
    private OnWhatsNewMoreClickListener onMoreClickListener;

    public TidalWhatsNewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows already inflated keep the layout of the viewType in force when they were created,
     * because the layout is chosen only when convertView is null.
     */
    public void setItems(List items, int viewType) {
        this.items = items;
        this.viewType = viewType;
    }

    public void setOnItemClickListener(OnWhatsNewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnMoreClickListener(OnWhatsNewMoreClickListener listener) {
        this.onMoreClickListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WhatsNewViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new WhatsNewViewHolder();
            // Type 0 gets the wide row and type 2 the square grid cell. Types 1, 3 and any other
            // value get the list row.
            if (viewType == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main, null);
            } else if (viewType == 2) {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main_square_gridview, null);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_listview, null);
            }
            holder.itemView=v;
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) v.findViewById(R.id.vdescription);
            // findViewById returns null when the inflated layout lacks a view, which is why the
            // type-3 branch checks both of these before use.
            holder.moreButton = (Button) v.findViewById(R.id.vmore);
            holder.duration=(TextView) v.findViewById(R.id.vsong_duration);
            v.setTag(holder);
        } else {
            holder = (WhatsNewViewHolder)convertView.getTag();
            v = convertView;
        }

        TiDalTracksBaseItem info = (TiDalTracksBaseItem)items.get(position);

        // A null element returns the row untouched, so a recycled row keeps its previous content.
        if (info == null) {
            return v;
        }

        // Defaults used by every type except 0: the artist as subtitle and the general fallback
        // drawable.
        subtitle = info.artist;
        drawableRes = R.drawable.sourcemanage_tidalhome_013;
        holder.title.setTextColor(ThemeColors.titleTextColor);
        if (viewType == 0) {
            // Example: with 12 tracks the subtitle starts with "12 ", then the lower-cased
            // tidal_Tracks string, then the formatted duration in parentheses.
            subtitle = info.track + " "+ResourceUtils.getString("tidal_Tracks").toLowerCase()+"(" + ModelUtil.toTimeString(info.duration) + ")";
            drawableRes = R.drawable.sourcemanage_tidalhome_014;
        } else if(viewType == 3) {
            // Only type 3 shows and wires the more button. Its icon is mutated, then tinted with a
            // state list of the title and hint colors.
            if(holder.moreButton!=null){
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TidalPlay"," 点击了mListener vmore="+onItemClickListener);
                        if(onMoreClickListener!=null){
                            onMoreClickListener.onMoreClick(position, items);
                        }
                    }
                });
                Drawable d = ResourceUtils.mutateDrawable(WAApplication.instance.getResources()
                        .getDrawable(R.drawable.select_icon_search_more));
                d= ResourceUtils.applyTint(d,ResourceUtils.createColorStateList(ThemeColors.titleTextColor,ThemeColors.hintTextColor));
                holder.moreButton.setBackground(d);
            }
            if(holder.duration!=null){
                holder.duration.setText(ModelUtil.toTimeString(info.duration));
            }

            // The highlight check runs only when a device is selected. It compares title, album
            // and artist with the device's current albumInfo and otherwise resets the title color,
            // so a recycled row loses an old highlight.
            DeviceItem selDevice = WAApplication.instance.currentDevice;
            if (selDevice != null) {
                DeviceInfoExt devInfoExt = selDevice.devInfoExt;
                boolean tf = devInfoExt.albumInfo.title.equals(info.title)
                        && devInfoExt.albumInfo.album.equals(info.album)
                        && devInfoExt.albumInfo.artist.equals(info.artist);
                if (tf) {
                    holder.title.setTextColor(ThemeColors.selectedTextColor);
                    holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                } else {
                    holder.title.setTextColor(ThemeColors.titleTextColor);
                    holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                }
            }
        }

        // These run for every type after the branch, using the subtitle and drawable chosen above.
        holder.subtitle.setTextColor(Color.GRAY);
        holder.subtitle.setText(subtitle);
        holder.title.setText(info.title);
        // The fallback drawable is set before the load so a recycled row does not show the
        // previous image while the new one arrives.
        holder.icon.setImageResource(drawableRes);

        // Both sides of the requested image size come from the width_60 dimension converted to
        // pixels, giving a square request.
        int w = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(w,w);
        ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(drawableRes)
                .setErrorResId(drawableRes)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);

        // Row taps report only the position, unlike the more button, which also passes the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        return v;
    }

    /**
     * moreButton and duration stay null when the inflated layout has no such views.
     */
    static class WhatsNewViewHolder {
        View itemView;
        public TextView title = null;
        public ImageView icon = null;
        public TextView subtitle = null;
        Button moreButton;
        TextView duration;
    }

    public interface OnWhatsNewItemClickListener {
        void onItemClick(int position);
    }

    public interface OnWhatsNewMoreClickListener {
        void onMoreClick(int position, List items);
    }
}
