/*
 * Backs a grid of home items: each cell shows an item's name and an image loaded by Glide from its
 * URL. Inflated cells are reused through a ViewHolder kept in the view tag, and the maxCount
 * passed to the constructor caps how many cells are shown.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalGridAdapter extends WifiBaseAdapter {
	private Context context = null;
	private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
	/**
	 * -1 means no cap; any other value limits the grid to at most that many cells.
	 */
	private int maxCount;

	public TidalGridAdapter(Context context, String label, int maxCount) {
		this.context = context;
		this.maxCount = maxCount;
	}
	
	/**
	 * Keeps the caller's list reference; a null list makes getCount return 0, so getView is never
	 * reached.
	 */
	public void setData(List<TiDalMainBaseItem> list){
		this.items = list;
	}

	/**
	 * Example: with maxCount 6, 10 items give 6 cells and 4 items give 4; with maxCount -1, all 10
	 * are shown.
	 */
	@Override
	public int getCount() {
		if (maxCount == -1)
			return (null == items) ? 0 : items.size();
		else
			return (null == items) ? 0 : (items.size() < maxCount ? items.size() : maxCount);
	}

	/**
	 * Returns the position, not the item, so callers that need the item must index the data list
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
        View root = null;
		// Only a fresh view is inflated and given a holder in its tag; a recycled convertView
		// keeps the holder from its first bind.
		if (convertView == null) {
			hodler = new ViewHolder();

			View view;
			LayoutInflater myInflater=LayoutInflater.from(context);
			view=myInflater.inflate(R.layout.item_tidal_gridview_rectangle, null);
            hodler.icon = (ImageView) view.findViewById(R.id.vicon);
			hodler.title = (TextView) view.findViewById(R.id.vtitle);
			view.setTag(hodler);
			root = view;
		} else {
            hodler = (ViewHolder) convertView.getTag();
            root = convertView;
		}
        TiDalMainBaseItem info = items.get(position);
        hodler.title.setTextColor(context.getResources().getColor(R.color.white));
        hodler.title.setText(info.name);
        // The fixed icon is set before the load so a recycled cell does not keep the previous
        // item's picture while the new one arrives.
        hodler.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
        Resources resources = WAApplication.instance.getResources();
        // The image is requested as a square sized by the width_60 dimension, shows the same
        // drawable as placeholder and on error, and caches the source image on disk.
        int size = resources.getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).
                setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).
                setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
                setSize(overrideSize).build();
		 GlideMgtUtil.loadStringRes(context, hodler.icon, info.imgUrl, imageLoadConfig, null);
		return root;
	}

	static class ViewHolder {
		public TextView title = null;
		public ImageView icon = null;
	}
}
