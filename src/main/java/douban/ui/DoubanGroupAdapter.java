/*
 * Renders a vertical list of Douban station groups, each row a title plus an ExpendGridView filled
 * by a nested DoubanAlbumAdapter. Clicks in a nested grid are re-raised with this adapter's
 * context. A cover tap becomes onGroupItemClick with the row index, the station index and this
 * adapter's full group list. A preset tap hands the station to onAlbumClick. The hide-preset flag
 * is pushed down to each row's nested adapter on every bind.
 */
package douban.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.source.SourceGroup;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * 豆瓣频道分组列表
 */
public class DoubanGroupAdapter extends SelectableBaseAdapter {

	Context context;
	/**
	 * Raw list of SourceGroup objects; each group must hold at least one station, because getView
	 * reads the first one for the row title.
	 */
	List items = new ArrayList<>();
	private boolean hidePreset = false;

	/**
	 * Redraws rows without swapping the list, so in-place changes to the shared list become
	 * visible.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Affects only rows bound after the call; refresh rebinds the visible ones.
	 */
	public void setHidePreset(boolean hidePreset) {
		this.hidePreset = hidePreset;
	}
	/**
	 * 设置展示数据  没数据不展示Item
	 */
	public void setItems(List items2show) {
		this.items = items2show;

		notifyDataSetChanged();
	}

	public DoubanGroupAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return ((items==null)?0:items.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the group, so callers must index items themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OnGroupItemClickListener groupClickListener;

	public void setGroupClickListener(OnGroupItemClickListener listener) {
		this.groupClickListener = listener;
	}

	public interface OnGroupItemClickListener {
		void onGroupItemClick(int groupIdx, int albumIdx, List items);
	}

	public OnAlbumClickListener albumClickListener;

	public void setAlbumClickListener(OnAlbumClickListener listener) {
		this.albumClickListener = listener;
	}

	public interface OnAlbumClickListener {
		void onAlbumClick(SourceItemDouban albumItem);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_douban_chlsgroup, null);

			viewHolder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			viewHolder.gridView = (ExpendGridView) convertView.findViewById(R.id.vgrid);
			viewHolder.layoutView = (LinearLayout) convertView.findViewById(R.id.id_layout);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		SourceGroup source = (SourceGroup) items.get(position);
		// The row title is the Group_name of the group's first station.
		viewHolder.titleView.setText(((SourceItemDouban) source.items.get(0)).Group_name);
		viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
		viewHolder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.content_bg));

		DoubanAlbumAdapter albumAdapter = null;
		// A recycled row keeps its grid and nested adapter. Only a row's first bind creates the
		// adapter; later binds just swap in the new group's stations.
		if (viewHolder.gridView.getAdapter() == null) {
			albumAdapter = new DoubanAlbumAdapter(context);
			viewHolder.gridView.setAdapter(albumAdapter);
		}
		else {
			albumAdapter = (DoubanAlbumAdapter) viewHolder.gridView.getAdapter();
		}

		albumAdapter.setItems(source.items);
		albumAdapter.setHidePreset(hidePreset);
		// Replaced on each bind so the captured row position matches the group now shown. The
		// nested adapter's list argument is ignored in favour of this adapter's group list.
		albumAdapter.setItemClickListener(new DoubanAlbumAdapter.OnAlbumItemClickListener() {
			@Override
			public void onAlbumItemClick(int albumIdx, List items) {
				if (groupClickListener != null) {
					groupClickListener.onGroupItemClick(position, albumIdx, DoubanGroupAdapter.this.items);
				}
			}
		});
		albumAdapter.setPresetClickListener(new DoubanAlbumAdapter.OnPresetClickListener() {
			@Override
			public void onPresetClick(SourceItemDouban album) {
				if (albumClickListener != null) {
					albumClickListener.onAlbumClick(album);
				}
			}
		});
		return convertView;
	}

	class GroupViewHolder {
		LinearLayout layoutView;
		TextView titleView;
		ExpendGridView gridView;
	}

}
