/*
 * Backs a grid of track cells showing title, artist and cover art; each cover loads through Glide
 * from the item's albumArtURI after a fixed drawable is shown. Cells are recycled through a
 * ViewHolder in the view tag, and maxCount caps the cell count, with -1 meaning no cap. A tap
 * anywhere on a cell is reported with its position through OnItemClickListener.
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class TidalTracksAdapter extends WifiBaseAdapter {
	private Context context = null;
	private Resources resources = null;
	private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
	/**
	 * -1 shows every item; otherwise, for example, 12 items with maxCount 8 show 8 cells.
	 */
	private int maxCount;
	private String label;

	public TidalTracksAdapter(Context context, String label, int maxCount) {
		this.context = context;
		this.label = label;
		this.maxCount = maxCount;
		resources = WAApplication.instance.getResources();
	}

	/**
	 * Returns the stored list itself, so changes made through it change what the adapter shows.
	 */
	public List<TiDalTracksBaseItem> getItems() {
		return items;
	}

	public void setItems(List<TiDalTracksBaseItem> list) {
		this.items = list;
	}
	OnItemClickListener listener;
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * A null list gives 0 cells, so getView is never reached.
	 */
	@Override
	public int getCount() {
		if (maxCount == -1)
			return (null == items) ? 0 : items.size();
		else
			return (null == items) ? 0 : (items.size() < maxCount ? items.size() : maxCount);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
        View root;
		if (convertView == null) {
			hodler = new ViewHolder();

			View view;
			LayoutInflater myInflater=LayoutInflater.from(context);
			view=myInflater.inflate(R.layout.item_whatsnew_main_square_gridview,	null);
			hodler.icon = (ImageView) view.findViewById(R.id.vicon);
			hodler.title = (TextView) view.findViewById(R.id.vtitle);
			hodler.description = (TextView) view.findViewById(R.id.vdescription);
			// The inflated root is kept in the holder so the click listener can be set on the
			// whole cell at bind time.
			hodler.root = view;
			view.setTag(hodler);
            root = view;
		} else {
            hodler = (ViewHolder) convertView.getTag();
            root = convertView;
		}
		// TiDalTracksBaseItem is assignable to AlbumInfo, whose artist, title and albumArtURI
		// fields fill the cell.
		AlbumInfo info = items.get(position);
		hodler.description.setText(info.artist);
		hodler.title.setText(info.title);

		// Reset before the load so a recycled cell does not show the previous cover.
		hodler.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
        Resources resources = WAApplication.instance.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
        // Covers are requested as a square sized by the width_60 dimension, with the same drawable
        // as placeholder and on error, and the source image is cached on disk.
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).
                setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013).
                setErrorResId(R.drawable.sourcemanage_tidalhome_013).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
				setSize(overrideSize).build();
		GlideMgtUtil.loadStringRes(context,hodler.icon, info.albumArtURI,
				imageLoadConfig, null);

		hodler.title.setTextColor(ThemeColors.titleTextColor);
		hodler.description.setTextColor(ThemeColors.hintTextColor);
		// Replaced on every bind so a recycled cell reports its current position rather than an
		// old one.
		hodler.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onItemClick(position);
				}
			}
		});
		return root;
	}

	static class ViewHolder {
		public TextView title = null;
		public ImageView icon = null;
		public TextView description = null;
		View root;
	}

	public interface  OnItemClickListener{
		void onItemClick(int position);
	}
}
