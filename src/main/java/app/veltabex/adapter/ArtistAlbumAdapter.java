/*
 * Builds rows for an artist's albums, each with a cover, title, artist name and hi-res badge, from
 * a list set through setItems. setLimit can cap how many rows appear. getView loads each cover
 * with Glide at a fixed square size taken from a dimension resource. It uses its own context for
 * image loading rather than the base adapter's loadCover.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.veltabex.artist.ArtistAlbumTracks;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class ArtistAlbumAdapter extends BaseVeltabexAdapter {
	private Context context = null;
	private int limit = 0;
	
	private List items = new ArrayList();
	
	public ArtistAlbumAdapter(Context ctx) 
	{
		this.context = ctx;
	}
	
	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}
	
	public void setLimit(int s) {
		this.limit = s;
	}
	
	// A positive limit caps the number of shown items
	@Override
	public int getCount() {
		if (this.limit > 0) {
			// With limit 6, 10 items give a count of 6 and 4 items give 4, while a limit of 0 or
			// less shows every item.
			return this.items != null ? (this.items.size() > this.limit ? this.limit : this.items.size()) : 0;
		}
		return this.items != null ? this.items.size() : 0;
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
		View v = convertView;
		ViewHolder vh = null;
		// A new row is inflated and its views looked up once; a recycled row returns its holder
		// from the tag.
		if(v == null)
		{
			vh = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_new_releases, null);
			vh.cover = (ImageView) v.findViewById(R.id.vicon);
			vh.title = (TextView) v.findViewById(R.id.vtitle);
			vh.desc = (TextView) v.findViewById(R.id.vdesc);
			vh.hiRes = (ImageView) v.findViewById(R.id.hi_res);
			v.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) v.getTag();
		}
		
		// Each element must be an ArtistAlbumTracks, or the cast throws.
		ArtistAlbumTracks item = (ArtistAlbumTracks) this.items.get(position);
		
		vh.title.setText(item.title);
		vh.title.setTextColor(ThemeColors.titleTextColor);
		vh.desc.setTextColor(ThemeColors.hintTextColor);
		vh.desc.setText(item.artist_name);
		// Visibility is set in both branches, so a recycled row never keeps the badge of its
		// previous album.
		if (item.hires) {
			vh.hiRes.setVisibility(View.VISIBLE);
		} else {
			vh.hiRes.setVisibility(View.GONE);
		}
		
		// The pixel size of width_60 sets both override dimensions, so the cover is decoded as a
		// square of that size.
		int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
		ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(size, size);
		// Placeholder and error image are both global_images, the memory cache stays on, and the
		// source image is cached on disk.
		ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setSize(os)
				.build();

		GlideMgtUtil.loadStringRes(this.context,
				vh.cover,
				item.image_large, cfg,
				null);
		
		return v;
	}

	/**
	 * Views found once at inflation and reused through the row's tag.
	 */
	public class ViewHolder {
		public ImageView cover = null;
		public TextView title = null;
		public TextView desc = null;
		public ImageView image = null;
		public ImageView hiRes = null;
		public TextView label = null;
		public TextView extra = null;
	}

}
