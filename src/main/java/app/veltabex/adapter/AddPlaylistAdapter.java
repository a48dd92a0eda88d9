/*
 * Builds the rows of a list of playlists, each with a cover, name, owner, track count and
 * duration, and reports row taps by position to a listener set from outside. The caller supplies
 * data with setItems and the listener with setItemListener. getView reads the element at the given
 * position, reuses a recycled row through its ViewHolder tag, and fills that row. Covers load
 * through the base adapter's loadCover with the stored fragment.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class AddPlaylistAdapter extends BaseVeltabexAdapter {
	private Context context;
	private Fragment fragment;

	/**
	 * Elements are cast to VeltabexBaseItem in getView, and a null list gives a count of zero.
	 */
	private List items = new ArrayList();

	private OnItemClickListener itemListener = null;

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * Stores the list reference as given, and getCount and getView read it directly on each call.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	public void setItemListener(OnItemClickListener l) {
		this.itemListener = l;
	}
	
	public AddPlaylistAdapter(Context ctx, Fragment fragment)
	{
		this.context = ctx;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the element, so the result is an Integer equal
		// to position.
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
		// Inflation and the findViewById lookups run only for a new row, and a recycled row brings
		// its holder back through its tag.
		if(v == null)
		{
			vh = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_addplaylist, null);
			vh.icon = (ImageView) v.findViewById(R.id.vicon1);
			vh.name = (TextView) v.findViewById(R.id.vtxt1);
			vh.owner = (TextView) v.findViewById(R.id.vtxt2);
			vh.trackCount = (TextView) v.findViewById(R.id.vtxt3);
			vh.duration = (TextView) v.findViewById(R.id.vtxt4);
			vh.itemView = v;
			v.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) v.getTag();
		}

		VeltabexBaseItem totalInfo = (VeltabexBaseItem) this.items.get(position);
		// A non-playlist element returns the row untouched, so a recycled view keeps whatever it
		// last showed.
		if(!(totalInfo instanceof VeltabexPlaylistItem)) {
			return v;
		}
		VeltabexPlaylistItem item = (VeltabexPlaylistItem)  totalInfo;
		// Only the first entry of image_large is used; a playlist without covers gets the default icon.
		loadCover(this.fragment, vh.icon, item.image_large.length > 0 ? item.image_large[0] : "");
		vh.name.setText(item.name);
		vh.name.setTextColor(ThemeColors.titleTextColor);
		vh.owner.setText("By " + item.owner_name);
		vh.owner.setTextColor(ThemeColors.hintTextColor);
		// A blank track count is shown as "0".
		vh.trackCount.setText(StringUtils.isBlank(item.tracks_count) ? "0" : item.tracks_count);
		vh.trackCount.setTextColor(ThemeColors.hintTextColor);
		// A zero duration leaves the text empty instead of showing a formatted zero.
		if(item.getDuration() != 0) {
			vh.duration.setText(TimeFormatUtils.formatDuration(item.getDuration()));
		} else {
			vh.duration.setText("");
		}
		vh.duration.setTextColor(ThemeColors.hintTextColor);

		// Both icons are tinted with the title color, and when a drawable comes back null the row
		// keeps the compound drawable it already had.
		Drawable tracksDrawable = ResourceUtils.getDrawable("sourcemanage_veltabex_015_default", ThemeColors.titleTextColor);
		if (tracksDrawable != null) {
			vh.trackCount.setCompoundDrawables(tracksDrawable, null, null, null);
		}

		Drawable timeDrawable = ResourceUtils.getDrawable("sourcemanage_veltabex_016_default", ThemeColors.titleTextColor);
		if (timeDrawable != null) {
			vh.duration.setCompoundDrawables(timeDrawable, null, null, null);
		}
		// A fresh listener is set on each bind, so the captured position always matches the
		// element now shown in the row.
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});
		return v;
	}

	/**
	 * Holds the views found once at inflation, so rebinding skips the lookups.
	 */
	public class ViewHolder {
		public View itemView = null;
		public ImageView icon = null;
		public TextView name = null;
		public TextView owner = null;
		public TextView trackCount = null;
		public TextView duration = null;
	}

}
