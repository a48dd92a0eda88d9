/*
 * Binds Douban station items to grid cells that show the name, track count and cover. The station
 * the current device is playing gets an animated beat marker, and an optional preset button is
 * shown. The adapter handles no clicks itself. A cover tap passes the position and the whole list
 * to OnAlbumItemClickListener, and a preset tap passes the station to OnPresetClickListener.
 * Whether the preset button shows depends on both the global AppConfig.hidePreset flag and the
 * per-adapter flag from setHidePreset.
 */
package douban.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import audio.SourceTypeUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DoubanAlbumInfo;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * 豆瓣频道列表
 */
public class DoubanAlbumAdapter extends SelectableBaseAdapter {

	Context context;
	/**
	 * Raw list whose elements getView casts to SourceItemDouban, so other element types fail only
	 * when a cell is bound. A null list set through setItems is shown as empty by getCount.
	 */
	List items = new ArrayList<>();
	private boolean hidePreset = false;

	/**
	 * Matches only while the device's DLNA track source is a Douban source and its album info is a
	 * DoubanAlbumInfo with an equal StationID. No current device, another source or another album
	 * type all give false.
	 */
	private boolean isNowPlaying(String id) {
		DeviceItem devItem = WAApplication.instance.currentDevice;
		if (devItem == null) {
			return false;
		}

		DeviceInfoExt devExt = devItem.devInfoExt;
		if (SourceTypeUtils.isDoubanSource(devExt.getDlnaTrackSource())) {
			AlbumInfo info = devExt.albumInfo;
			DoubanAlbumInfo albumInfo = info instanceof DoubanAlbumInfo ? (DoubanAlbumInfo) info : null;
			if (albumInfo != null && albumInfo.StationID.equals(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 设置是否隐藏预置按键
	 *
	 * @param hidePreset 是否隐藏
	 */
	public void setHidePreset(boolean hidePreset) {
		this.hidePreset = hidePreset;
	}
	/**
	 * 设置item
	 */
	public void setItems(List items2show) {
		// The caller's list is kept by reference, so later edits to it appear on the next redraw.
		this.items = items2show;

		notifyDataSetChanged();
	}

	public DoubanAlbumAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return ((items == null) ? 0 : items.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the element itself, whereas DoubanGroupAdapter returns the position.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OnAlbumItemClickListener itemClickListener;

	public void setItemClickListener(OnAlbumItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public interface OnAlbumItemClickListener {
		void onAlbumItemClick(int position, List items);
	}

	public OnPresetClickListener presetClickListener;

	public void setPresetClickListener(OnPresetClickListener listener) {
		this.presetClickListener = listener;
	}

	public interface OnPresetClickListener {
		void onPresetClick(SourceItemDouban album);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_douban_chlsgroup_detail, null);

			// Cell size comes from menuMarginTop: with 300, a cell is 140 wide and 150 high.
			convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop / 2 - 10, WAApplication.instance.menuMarginTop / 2));
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			viewHolder.beatView = (ImageView) convertView.findViewById(R.id.vbeat);
			viewHolder.numView = (TextView) convertView.findViewById(R.id.vnum);
			viewHolder.coverView = (ImageView) convertView.findViewById(R.id.vcover);
			viewHolder.presetButton = (Button) convertView.findViewById(R.id.vpreset);

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (AlbumViewHolder) convertView.getTag();
			// Reapplied on reuse, so recycled cells also follow the current menuMarginTop.
			convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop / 2 - 10, WAApplication.instance.menuMarginTop / 2));
		}

		// Name and PicUrl are read through the base type, while the track count and station id
		// need the SourceItemDouban cast.
		final SourceItemBase item = (SourceItemBase) items.get(position);
		viewHolder.titleView.setText(item.Name);
		viewHolder.numView.setText(String.valueOf(((SourceItemDouban) item).MaxTrackNumber));
		viewHolder.coverView.setVisibility(View.VISIBLE);

		// The beat drawable is set and started on every bind of the playing station, and every
		// other cell hides it.
		if (isNowPlaying(((SourceItemDouban) item).StationID)) {
			viewHolder.beatView.setVisibility(View.VISIBLE);
			viewHolder.beatView.setBackgroundResource(R.drawable.anim_play_beat_note_switch);
			((AnimationDrawable) viewHolder.beatView.getBackground()).start();
		}
		else {
			viewHolder.beatView.setVisibility(View.GONE);
		}

		// A blank URL shows the default Douban background directly. Otherwise Glide loads a bitmap
		// resized to a width_200 square, with that same background as placeholder and error image,
		// cached on disk as source data.
		if (StringUtils.isBlank(item.PicUrl)) {
			viewHolder.coverView.setImageResource(R.drawable.msc_bg_douban);
		}
		else {
			int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_200);
			ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
			ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.msc_bg_douban).setErrorResId(R.drawable.msc_bg_douban)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setSize(overrideSize).build();
			GlideMgtUtil.loadStringRes(context, viewHolder.coverView, item.PicUrl, cfg, null);
		}

		// Set on every bind so a recycled cell reports the position it now shows. The position is
		// captured at bind time, while the list is read from the field when the click happens.
		viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onAlbumItemClick(position, items);
				}
			}
		});

		// INVISIBLE keeps the button's space, so the cell layout is the same whether presets are
		// hidden or not. The click listener below is attached in both cases.
		if (AppConfig.hidePreset || hidePreset) {
			viewHolder.presetButton.setVisibility(View.INVISIBLE);
		}
		else {
			viewHolder.presetButton.setVisibility(View.VISIBLE);
		}

		viewHolder.presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (presetClickListener != null) {
					presetClickListener.onPresetClick((SourceItemDouban) item);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the inflated child views in the cell's tag, so recycled cells skip the findViewById
	 * lookups.
	 */
	static class AlbumViewHolder {
		TextView titleView;
		ImageView beatView;
		TextView numView;
		ImageView coverView;
		Button presetButton;
	}

}
