/*
 * Binds a list of live channel items to rows showing a title, an artist, a thumbnail and a preset
 * button, keeping a ViewHolder in each row's tag. Callers set the list with setItems, hide the
 * button with setButtonHidden and receive button taps through StationItemClickListener. getView
 * reads the application's current device on each call. With no device the row is drawn plain and
 * the button listener is cleared. With a device, the title is highlighted when it matches the
 * device's album info, and the button listener is attached.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import entity.LiveChannel;
import media.MediaItem;

import app.resources3.ResourceUtils;

public class StationDetailAdapter extends WifiBaseAdapter {
	private Context context = null;
	private List items = new ArrayList();
	/**
	 * Public and also set by setSelectionListener; it is read at tap time, so replacing it affects
	 * rows already bound.
	 */
	public StationItemClickListener selectionListener;
	/**
	 * ORed with AppConfig.hidePresetButton, so either flag hides the button.
	 */
	private boolean buttonHidden = false;

	public StationDetailAdapter(Context c) {
		this.context = c;
	}

	public List getItems() {
		return items;
	}

	public void setButtonHidden(boolean buttonHidden) {
		this.buttonHidden = buttonHidden;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setSelectionListener(
			StationItemClickListener listener) {
		selectionListener = listener;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the boxed position rather than the element; the items are read through getItems.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row needs its child views looked up; a recycled row brings its
		// holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_station_detail, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.vdescription);
			holder.presetButton = (Button) convertView.findViewById(R.id.vpreset);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Items must be LiveChannels. Their thumbs must be non-null, with a String or nothing
		// under "small_thumb".
		final MediaItem item = (MediaItem) items.get(position);
		holder.titleView.setText(item.title);
		holder.subtitleView.setText(item.artist);
		// The placeholder is shown until the thumbnail load below completes, so a recycled row
		// never shows the previous channel's image.
		holder.iconView.setImageResource(R.drawable.global_images);
		int thumbSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(thumbSize, thumbSize);
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setSize(overrideSize)
				.build();
		// The thumbnail is a square bitmap of the width_60 dimension in pixels, using the same
		// image for placeholder and error.
		GlideMgtUtil.loadStringRes(context, holder.iconView, (String) ((LiveChannel) item).thumbs.get("small_thumb"), config, null);

		// A fresh drawable is built on every bind, wrapped and tinted with a tint list built from
		// the title and hint colours.
		final Drawable setDrawable = ResourceUtils.applyTint(ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset)), ResourceUtils.createTintList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
		holder.presetButton.setBackground(setDrawable);

		if (AppConfig.hidePresetButton || buttonHidden) {
			// INVISIBLE rather than GONE, so the button still takes its space and the row layout
			// does not shift.
			holder.presetButton.setVisibility(View.INVISIBLE);
		} else {
			holder.presetButton.setVisibility(View.VISIBLE);
		}

		// With no current device, the row resets the title colour and clears the preset
		// listener, then returns before highlighting.
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if(currentDevice == null){
			holder.titleView.setTextColor(ThemeColors.titleTextColor);
			// The listener is cleared so that a recycled row does not keep the callback bound to
			// the previous row's item.
			holder.presetButton.setOnClickListener(null);
			return convertView;
		}
		AlbumInfo songInfo = currentDevice.devInfoExt.albumInfo;
		String artist = songInfo.artist;
		String album = songInfo.album;
		String title = songInfo.title;
		// "<UNKNOWN>" metadata is compared as an empty string
		artist = artist.toUpperCase().contains("<UNKNOWN>") ? "" : artist;
		album = album.toUpperCase().contains("<UNKNOWN>") ? "" : album;
		title = title.toUpperCase().contains("<UNKNOWN>") ? "" : title;
		// Example: device title "Jazz FM", album "<Unknown>", artist "Host". The album becomes "",
		// so an item with title "Jazz FM", album "" and artist "Host" is highlighted.
		if (title.equals(item.title) && album.equals(item.album)
				&& artist.equals(item.artist)) {
			holder.titleView.setTextColor(ThemeColors.selectedTextColor);
		} else {
			holder.titleView.setTextColor(ThemeColors.titleTextColor);
		}

		// position and item are final captures, so the tap reports the item this row was last
		// bound to.
		holder.presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectionListener != null) {
					selectionListener.onItemClick(position, item);
				}
			}
		});
		return convertView;
	}

	public interface StationItemClickListener {
		/**
		 * Called with the row position and the bound MediaItem, not the whole list.
		 */
		void onItemClick(int position, MediaItem item);
	}

	public static class ViewHolder {
		public TextView titleView = null;
		public TextView subtitleView = null;
		public Button presetButton = null;
		public ImageView iconView = null;
	}
}
