/*
 * Builds the numbered track rows of a new-release detail list, each with a title, a status label
 * and a "more" button, and forwards row and button taps by position to two separate listeners.
 * getView fills each reused row from the element at its position. It then compares the track with
 * the album info of the application's current device to color the playing track. Items and
 * listeners are set from outside and read at bind or click time.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class NewReleaseTracksAdapter extends BaseVeltabexAdapter {
	private Context context = null;
	
	private List items = new ArrayList();
	
	/**
	 * Either listener may be null, and a tap is then ignored.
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
	
	public NewReleaseTracksAdapter(Context ctx)
	{
		this.context = ctx;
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
			v = LayoutInflater.from(context).inflate(R.layout.item_newrelease_detail_tracks, null);
			vh.more = (ImageView) v.findViewById(R.id.vmore);
			vh.title = (TextView) v.findViewById(R.id.vtitle);
			vh.num = (TextView) v.findViewById(R.id.vnum);
			vh.extract = (TextView) v.findViewById(R.id.vextract);
			
			vh.itemView = v;
			v.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) v.getTag();
		}

		NewReleaseDetailTracks item = (NewReleaseDetailTracks) this.items.get(position);
		
		vh.title.setTextColor(ThemeColors.titleTextColor);
		vh.title.setText(item.title != null ? item.title : "");
		// Rows are numbered from one, so position 0 shows "1".
		vh.num.setText(position + 1 + "");
		vh.num.setTextColor(ThemeColors.hintTextColor);
		// Set again on every bind, so the captured position stays current for recycled rows.
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});
		// displayable is checked before streamable, so a track that is neither shows only the
		// unavailable label. A displayable but non-streamable track shows "Extract".
		if(!item.displayable) {
			vh.extract.setVisibility(View.VISIBLE);
			vh.extract.setText("Unavailale");
		} else if(!item.streamable) {
			vh.extract.setVisibility(View.VISIBLE);
			vh.extract.setText("Extract");
		}else {
			// Hiding and clearing the label keeps a recycled row from showing the previous track's
			// state.
			vh.extract.setVisibility(View.GONE);
			vh.extract.setText("");
		}
		vh.more.setImageResource(R.drawable.select_lpms_item_more);
		vh.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onMoreClick(position);
				}
			}
		});

		// Highlight the track the current device is playing
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		// With no current device, the title keeps the color set at the top of the bind.
		if(deviceItem != null) {
			DeviceInfoExt ext = deviceItem.devInfoExt;
			int playColor = ThemeColors.selectedTextColor;
			// A row is highlighted only when the trimmed id equals the song id and the trimmed
			// title equals the album info title. item.id must be non-null here; a null title is
			// never highlighted.
			if(ext != null && ext.albumInfo != null && TextUtils.equals(item.id.trim(),
					ext.albumInfo.song_id+"") && item.title != null && TextUtils.equals(item.title.trim(), ext.albumInfo.title.trim())) {
				vh.title.setTextColor(playColor);
			} else {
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
		public ImageView more = null;
		public TextView num = null;
		public TextView extract = null;
		public TextView title = null;
	}

}
