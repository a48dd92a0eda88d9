/*
 * Builds track rows for a playlist's detail list, each with an album cover, title, album artist,
 * status label and "more" button, and sends row and button taps by position to two listeners.
 * getView reuses a row's holder and fills it from the PlaylistDetailItem at that position. It
 * loads the album cover through loadCover with the stored fragment, then colors the title of the
 * track whose title matches the current device's album info.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class PlaylistDetailAdapter extends BaseVeltabexAdapter {
	private Context context = null;
	private Fragment fragment;

	private List items = new ArrayList();
	
	/**
	 * Either listener may be null, and its taps are then dropped.
	 */
	OnItemClickListener itemListener;
	OnMoreClickListener moreListener;

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public void setItemListener(OnItemClickListener l) {
		itemListener = l;
	}

	public interface OnMoreClickListener {
		public void onMoreClick(int position);
	}

	public void setMoreListener(OnMoreClickListener l) {
		moreListener = l;
	}

	public PlaylistDetailAdapter(Context ctx, Fragment fragment)
	{
		this.context = ctx;
		this.fragment = fragment;
	}
	
	public void setItems(List items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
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
		if(v == null)
		{
			vh = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_playlist_detail, null);
			vh.icon = (ImageView) v.findViewById(R.id.vicon);
			vh.title = (TextView) v.findViewById(R.id.vtxt1);
			vh.artist = (TextView) v.findViewById(R.id.vtxt2);
			vh.more = (ImageView) v.findViewById(R.id.vmore);
			vh.extract = (TextView) v.findViewById(R.id.vextract);

			vh.itemView = v;
			v.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) v.getTag();
		}

		// Each element must be a PlaylistDetailItem, or the cast throws.
		PlaylistDetailItem item = (PlaylistDetailItem) this.items.get(position);
		
		vh.title.setTextColor(ThemeColors.titleTextColor);
		vh.title.setText(item.title);
		vh.artist.setTextColor(ThemeColors.hintTextColor);
		vh.artist.setText(item.album_artist_name);
		// displayable is checked before streamable, so a track that is neither shows only the
		// unavailable label. A displayable but non-streamable track shows "Extract".
		if(!item.displayable) {
			vh.extract.setVisibility(View.VISIBLE);
			vh.extract.setText("Unavailale");
		} else if(!item.streamable) {
			vh.extract.setVisibility(View.VISIBLE);
			vh.extract.setText("Extract");
		} else {
			// Hiding and clearing the label keeps a recycled row from showing an earlier track's
			// state.
			vh.extract.setVisibility(View.GONE);
			vh.extract.setText("");
		}
		// Set again on every bind, so the captured position matches the row's current track.
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});

		vh.more.setImageResource(R.drawable.select_lpms_item_more);
		vh.more.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onMoreClick(position);
				}
			}
		});
		
		// The cover comes from the track's album image.
		loadCover(this.fragment, vh.icon, item.album_image_large);

		// Highlight the track the current device is playing
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		// Only trimmed titles are compared, with no id, so every row whose title matches the
		// playing title is highlighted. Once a device is present, this branch needs devInfoExt,
		// its albumInfo and both titles to be non-null.
		if(deviceItem != null) {
			DeviceInfoExt ext = deviceItem.devInfoExt;
			int playColor = ThemeColors.selectedTextColor;
			if(ext.albumInfo.title.trim().equals(item.title.trim()))
				vh.title.setTextColor(playColor);
			else {
				vh.title.setTextColor(ThemeColors.titleTextColor);
			}
		}
		
		return v;
	}

	/**
	 * Views found once at inflation and reused through the row's tag.
	 */
	public class ViewHolder {
		public View itemView = null;
		public ImageView icon = null;
		public ImageView more = null;
		public TextView title = null;
		public TextView artist = null;
		public TextView extract;
	}

}
