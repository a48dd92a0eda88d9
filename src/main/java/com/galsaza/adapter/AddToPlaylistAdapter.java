/*
 * Shows playlists as rows with a name, a song count and album art, so the user can pick one to add
 * music to. The list must be supplied through setItems before the view asks for a count, and each
 * element is cast to PlaylistItem. getView reuses a recycled row when one is passed in, finding
 * its child views through a holder stored as the row's tag, and then rebinds colours, text and art
 * on every call. Album art goes through the shared Glide helper, with the default icon as
 * placeholder, error image and the image when there is no album.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PlaylistItem;

import java.util.List;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class AddToPlaylistAdapter extends BaseImageAdapter {
	/**
	 * Raw list read by getCount and getView; every element must be a PlaylistItem.
	 */
	private List items = null;
	private Context context;

	public AddToPlaylistAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Picks between a fixed icon and a Glide load for the row's image. With no AlbumInfo,
	 * Glide.clear first cancels any load still pending on this recycled ImageView, so an older
	 * row's art cannot land after the default bitmap is set.
	 */
	private void loadAlbumArt(PlaylistItem item, AddToPlaylistViewHolder holder) {
		AlbumInfo albumInfo = item.getAlbumInfo();
		if (albumInfo == null) {
			Glide.clear(holder.iconView);
			holder.iconView.setImageBitmap(BitmapFactory.decodeResource(
					WAApplication.instance.getResources(),
					R.drawable.icon_no_album));
		} else {
			// The request is sized to a square of width_60 pixels on each side. It keeps memory
			// caching on and caches the source on disk.
			int dimen = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(dimen, dimen);
            ImageLoadConfig imageConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(getDefaultImageRes()).setErrorResId(getDefaultImageRes())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(context, holder.iconView, albumInfo.albumArtURI,
                    imageConfig, null);
		}
	}

	/**
	 * The same drawable as the no-album case, so placeholder, error and missing art all look
	 * alike.
	 */
	@Override
	protected int getDefaultImageRes() {
		return R.drawable.icon_no_album;
	}

	public List getItems() {
		return items;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing the
	 * items.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View currView = convertView;
		AddToPlaylistViewHolder holder = null;
		// Inflates only when nothing is recycled; the holder goes into the tag so later binds skip
		// findViewById.
		if (currView == null) {
			holder = new AddToPlaylistViewHolder();

			currView = LayoutInflater.from(context).inflate(
					R.layout.item_music_add2playlist, null);

			holder.iconView = (ImageView) currView.findViewById(R.id.vicon);
			holder.nameView = (TextView) currView.findViewById(R.id.vname);
			holder.countView = (TextView) currView.findViewById(R.id.vnums);

			currView.setTag(holder);
		} else {
			holder = (AddToPlaylistViewHolder) currView.getTag();
		}
		// Theme colours are read from static fields on every bind, so recycled rows pick up the
		// current theme.
		int itemDecriptionColor = ThemeColors.subtextColor;
		int itemBgColor = ThemeColors.cardBackgroundColor;
		int itemTitleColor = ThemeColors.titleTextColor;
		
		holder.countView.setTextColor(itemDecriptionColor);
		currView.setBackgroundColor(itemBgColor);
		holder.nameView.setTextColor(itemTitleColor);
		
		PlaylistItem item = (PlaylistItem) items.get(position);
		
		holder.nameView.setText(item.name);
		// Zero and one use the singular string, two and up the plural: count 1 gives "1 " plus
		// mymusic__Song, and count 5 gives "5 " plus mymusic__Songs.
		if(item.count < 2){
			holder.countView.setText(item.count + " " + ResourceUtils.getString("mymusic__Song"));
		}else if(item.count >= 2){
			holder.countView.setText(item.count + " " + ResourceUtils.getString("mymusic__Songs"));
		}

		loadAlbumArt(item, holder);

		return currView;
	}

	class AddToPlaylistViewHolder {
		ImageView iconView = null;
		TextView nameView = null;
		TextView countView = null;
	}
}
