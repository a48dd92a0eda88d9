/*
 * Builds rows for a list of new-release albums, each with a cover, title, artist name and hi-res
 * badge, from a list set through setItems. A positive limit from setLimit trims the count. getView
 * fills only elements that are VeltabexNewReleasesItem and loads their covers through the base
 * adapter's loadCover with the stored fragment.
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
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class NewReleasesAdapter extends BaseVeltabexAdapter {
	private Context context = null;
	/**
	 * Passed to loadCover, which skips loading when the fragment has no activity.
	 */
	private Fragment fragment;
	private int limit = 0;

	private List items = new ArrayList();
	
	public NewReleasesAdapter(Context ctx, Fragment fragment)
	{
		this.context = ctx;
		this.fragment = fragment;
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
			// With limit 3, 8 items give 3 and 2 items give 2, and a null list gives 0 whatever
			// the limit.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh = null;
		// The item is read before inflation. Elements must be VeltabexBaseItem.
		final VeltabexBaseItem item = (VeltabexBaseItem) this.items.get(position);
		// Only a new row is inflated; a recycled one returns its holder from the tag.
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

		// Colors are reset on every bind before the type check, so even a row left unfilled gets
		// the theme colors.
		vh.title.setTextColor(ThemeColors.titleTextColor);
		vh.desc.setTextColor(ThemeColors.hintTextColor);
		// A row whose item is not a VeltabexNewReleasesItem keeps the text and cover the recycled
		// view last showed.
		if(item instanceof VeltabexNewReleasesItem) {
			VeltabexNewReleasesItem entity = (VeltabexNewReleasesItem) item;
			vh.title.setText(entity.title);
			vh.desc.setText(entity.artist_name);
			// Visibility is set in both branches, so a recycled row never keeps an earlier album's
			// badge.
			if (entity.hires) {
				vh.hiRes.setVisibility(View.VISIBLE);
			} else {
				vh.hiRes.setVisibility(View.GONE);
			}

			loadCover(this.fragment, vh.cover, entity.image_large);
		}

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
