/*
 * Shows recently played entries as rows with a check icon, a title and an artist. Items are
 * supplied through setItems, each one a RecentlyMgtInfo. getView reuses recycled rows through a
 * tagged holder. Each bind chooses a checked or a tinted unchecked icon from the item's getChecked
 * value. Tapping the icon only reports the position and the icon view to the listener; the adapter
 * does not change the item's checked state itself.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;

import java.util.List;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class RecentlyMgtAdapter extends BaseAdapter {
	/**
	 * Must be set before the list asks for a count; setItems does not notify, so the caller must
	 * refresh.
	 */
	List items = null;
	private Context context;
	private OnItemCheckListener listener;
	/**
	 * The listener is read when a tap happens, so it can be set after rows are bound.
	 */
	public void setOnItemCheckListener(OnItemCheckListener listener){
		this.listener= listener;
	}

	public RecentlyMgtAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List items) {
		this.items = items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View currView = convertView;
		ViewHolder holder = null;
		// Inflates only when no row is recycled; later binds find child views through the tagged
		// holder.
		if (currView == null) {
			holder = new ViewHolder();

			currView = LayoutInflater.from(context).inflate(
					R.layout.item_recently_mgt, null);

			holder.checkedImage = (ImageView) currView.findViewById(R.id.item_checkedImg);
			holder.titleView = (TextView) currView.findViewById(R.id.vsongname);
			holder.artistView = (TextView) currView.findViewById(R.id.vsinger);

			currView.setTag(holder);
		} else {
			holder = (ViewHolder) currView.getTag();
		}
		// The subtext colour is used only to tint the unchecked icon; artistView keeps its layout
		// colour.
		int itemTitleColor = ThemeColors.titleTextColor;
		int itemDecriptionColor =ThemeColors.subtextColor;
		int itemBgColor = ThemeColors.cardBackgroundColor;
		holder.titleView.setTextColor(itemTitleColor);
		currView.setBackgroundColor(itemBgColor);
		
		RecentlyMgtInfo recentlyMgtInfo = (RecentlyMgtInfo) items.get(position);
		// If tinting returns null, the icon is left as the recycled row had it.
		if(recentlyMgtInfo.getChecked()){
			holder.checkedImage.setImageResource(R.drawable.icon_music_checked_pressed);
		}else{
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_music_checked);
			if(drawable!=null){
				Drawable newDrawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, itemDecriptionColor);
				if(newDrawable!=null){
					holder.checkedImage.setImageDrawable(newDrawable);
				}
			}
		}
		// The click listener is replaced on every bind, so a recycled icon reports the position it
		// now shows.
		final ImageView checkedImage = holder.checkedImage;
		holder.checkedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener!=null){
					listener.onItemCheck(position,checkedImage);
				}
				
			}
		});

		// getAlbumInfo must return non-null, since title and artist are read from it without a
		// check.
		AlbumInfo album = recentlyMgtInfo.getAlbumInfo();
		
		holder.titleView.setText(album.title);
		holder.artistView.setText(recentlyMgtInfo.getAlbumInfo().artist);
		

		return currView;
	}

	class ViewHolder {
		public ImageView checkedImage;
		public TextView titleView;
		public TextView artistView;
	}
	
	/**
	 * Gets the icon view as well as the position, so the handler can update the icon directly
	 * without a full refresh.
	 */
	public interface OnItemCheckListener {
		public void onItemCheck(int position,ImageView imageView);
	}
}
