/*
 * Builds rows for purchased albums, each with a cover, title, artist, hi-res label and genre
 * label, and reports row taps by position to a listener. It reuses the search-album row layout.
 * getView fills a recycled holder from the VeltabexPurchasesAlbumItem at the position and loads
 * the cover through the base adapter's loadCover with the stored fragment.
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
import com.galsaza.model.veltabex.purchases.VeltabexPurchasesAlbumItem;
import com.zentalia.wiimu.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

public class PurchasesAlbumAdapter extends BaseVeltabexAdapter {
	private Context context = null;
	private Fragment fragment;


	private List items = new ArrayList();


	/**
	 * May be null, and a tap is then ignored.
	 */
	OnItemClickListener itemListener;

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public void setItemListener(OnItemClickListener l) {
		itemListener = l;
	}

	public PurchasesAlbumAdapter(Context ctx, Fragment fragment)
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
			v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search_album, null);
			vh.itemView = v;
			vh.icon = (ImageView) v.findViewById(R.id.vicon);
			vh.name = (TextView) v.findViewById(R.id.vtxt1);
			vh.artist = (TextView) v.findViewById(R.id.vtxt2);
			vh.hiRes = (TextView) v.findViewById(R.id.vtxt3);
			vh.genre = (TextView) v.findViewById(R.id.vtxt4);
			v.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) v.getTag();
		}

		VeltabexPurchasesAlbumItem item = (VeltabexPurchasesAlbumItem) this.items.get(position);
		vh.name.setText(item.title);
		vh.artist.setText(item.artist_name);
		// The hi-res text is the string resource named HI-RES, upper-cased. The hidden branch also
		// clears the text, so a recycled row carries no old label.
		if(item.hires) {
			vh.hiRes.setVisibility(View.VISIBLE);
			vh.hiRes.setText(ResourceUtils.getString("HI-RES").toUpperCase());
		} else {
			vh.hiRes.setVisibility(View.GONE);
			vh.hiRes.setText("");
		}

		// A genre that StringUtils.isBlank judges blank hides and clears the label; otherwise the
		// label is shown with the genre name.
		if(StringUtils.isBlank(item.genre_name)) {
			vh.genre.setVisibility(View.GONE);
			vh.genre.setText("");
		} else {
			vh.genre.setVisibility(View.VISIBLE);
			vh.genre.setText(item.genre_name);
		}
		loadCover(this.fragment, vh.icon, item.image_large);

		// Set again on every bind, so the captured position matches the row's current album.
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
	 * Views found once at inflation and reused through the row's tag.
	 */
	public class ViewHolder {
		public View itemView = null;
		public ImageView icon = null;
		public TextView name = null;
		public TextView artist = null;
		public TextView hiRes = null;
		public TextView genre = null;
	}

}
