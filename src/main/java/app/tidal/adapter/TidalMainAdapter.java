/*
 * Builds main menu rows in one of two forms, chosen by each item's bLogitem flag. One is an
 * account-style row with a Glide-loaded remote image and a logout button; the other is a plain row
 * with a tinted local icon and an arrow beside the title. Views are recycled through a ViewHolder
 * in the view tag, so each bind resets every part the other form may have changed. Image loads
 * finish asynchronously and hand their result to the UI thread, where the icon's tag decides
 * whether the row still shows the same item. Logout clicks are reported with the row position
 * through OnItemClickListener.
 */
package app.tidal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class TidalMainAdapter extends SelectableBaseAdapter {
	private Context context = null;
	private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();

	public TidalMainAdapter(Context context) {
		this.context = context;

	}
	
	public void setItems(List<TiDalMainBaseItem> list){
		this.items = list;
	}

	/**
	 * Only the logout button reports clicks; with a null listener those clicks do nothing.
	 */
	OnItemClickListener listener;
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return (null == items) ? 0 : items.size();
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
		ViewHolder hodler = null;
		if (convertView == null) {
			hodler = new ViewHolder();

			View view;
			LayoutInflater myInflater = LayoutInflater.from(context);
			view = myInflater.inflate(R.layout.item_tidal_main, null);
			hodler.icon = (ImageView) view.findViewById(R.id.vimg_icon);
			hodler.title = (TextView) view.findViewById(R.id.vtxt_title);
			hodler.logoutView = (TextView) view.findViewById(R.id.vlogout);
			view.setTag(hodler);
			convertView = view;
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		TiDalMainBaseItem info = items.get(position);
		// Marks which item this icon currently shows. The async callbacks compare against it
		// because a recycled row may be rebound to another item before its image arrives.
		hodler.icon.setTag(info);
		hodler.icon.setVisibility(View.VISIBLE);
		// Set before the branch so the row has an icon while an async load is still pending.
		hodler.icon.setImageResource(info.img_id);
		if (hodler.logoutView != null){
			hodler.logoutView.setText(ResourceUtils.getString("tidal_Logout"));
		}

		hodler.title.setText(info.name);
		hodler.title.setTextColor(ThemeColors.titleTextColor);
		if (info.bLogitem) {
			hodler.logoutView.setVisibility(View.VISIBLE);
			hodler.logoutView.setTextColor(ThemeColors.titleTextColor);
			// Clears the arrow that a recycled plain row may have left on the title.
			hodler.title.setCompoundDrawables(null, null, null, null);
			Resources resources = WAApplication.appResources;
			// The remote image is requested as a square sized by the width_80 dimension, with the
			// same drawable as placeholder and on error.
			int size = resources.getDimensionPixelSize(R.dimen.width_80);
			ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
			ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).
					setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_001).
					setErrorResId(R.drawable.sourcemanage_tidalhome_001).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
					setSize(overrideSize).build();
			final ImageView icon = hodler.icon;
			// Loads into a bitmap callback rather than straight into the view, so the result can
			// be checked against the tag and replaced by a tinted fallback on failure.
			GlideMgtUtil.loadBitmap(context, info.imgUrl, imageLoadConfig, new BitmapLoadingListener() {
				@Override
				public void onError() {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Stops if the row now shows another item. The comparison is by
							// identity, so only the same item object passes.
							if (icon.getTag() != info) return;
							int color = ThemeColors.hintTextColor;
							Drawable drawable = WAApplication.appResources.getDrawable(R.drawable.sourcemanage_tidalhome_001);
							Drawable drawable1 = ResourceUtils.tintDrawable(WAApplication.instance, drawable, color);

							if (drawable1 != null) {
								drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
								icon.setImageDrawable(drawable1);
							}
						}
					});
				}

				@Override
				public void onSuccess(final Bitmap bitmap) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (icon.getTag() != info) return;
							// A null bitmap is handled like an error: the placeholder is shown,
							// tinted with the hint color.
							if (bitmap == null){
								int color = ThemeColors.hintTextColor;
								Drawable drawable = WAApplication.appResources.getDrawable(R.drawable.sourcemanage_tidalhome_001);
								Drawable drawable1 = ResourceUtils.tintDrawable(WAApplication.instance, drawable, color);

								if (drawable1 != null) {
									drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
									icon.setImageDrawable(drawable1);
								}
							} else {
                                icon.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
			// Reattached on every bind so it reports this bind's position, not the position the
			// recycled view was first built for.
			hodler.logoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null){
						listener.onItemClick(position);
					}
				}
			});
		} else {
			int img_id = info.img_id;
            // Example: img_id 0 uses the default menu drawable, and a non-zero id whose lookup
            // returns null falls back to the same drawable.
            Drawable drawable = img_id == 0 ? WAApplication.appResources.getDrawable(R.drawable.sourcemanage_tidalhome_010) : WAApplication.appResources.getDrawable(img_id);
            if (drawable == null){
                drawable = WAApplication.appResources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
            }
            // Local icons are tinted with the hint color, the same tint used for the remote-image
            // fallback.
            int color = ThemeColors.hintTextColor;
            Drawable drawable1 = ResourceUtils.tintDrawable(WAApplication.instance, drawable, color);

            if (drawable1 != null) {
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                hodler.icon.setImageDrawable(drawable1);
            }
            // Hidden for plain rows because a recycled account row may have left it visible.
            hodler.logoutView.setVisibility(View.GONE);
			Drawable drawable3 = WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_local_more);
			if (drawable3 != null) {
				Drawable drawable2 = ResourceUtils.tintDrawable(WAApplication.instance, drawable3, ThemeColors.titleTextColor);
				// setCompoundDrawables draws using the drawable's existing bounds, so they are set
				// to its minimum size first; without bounds, the arrow would not appear.
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				hodler.title.setCompoundDrawables(null, null, drawable2, null);
			}
		}

		// convertView was replaced by the new view when inflated, so this returns either the fresh
		// row or the recycled one.
		return convertView;
	}

	static class ViewHolder {
		public TextView title = null;
		public ImageView icon = null;
		public TextView logoutView = null;
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}
}
