/*
 * Lists albums as rows of title text and a check mark, reusing the rate option row layout and its
 * view ids. An empty title shows placeholder text; otherwise the title goes through the preset
 * dialog's display name conversion. The check mark shows only when the album's iMoreStatus is
 * non-zero.
 */
package alarmui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.dlg.PresetKeyDialog;

import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter{
	List albums = new ArrayList();
	
	/**
	 * Replaces the list reference and redraws; its elements must be AlbumInfo.
	 */
	public void setAlbums(List albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	private Context context;
	public AlbumAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the album.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_frag_alarm_rate, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_rate_text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_rate_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumInfo item = (AlbumInfo)albums.get(position);
		// TextUtils.isEmpty treats both null and "" as empty.
		if(TextUtils.isEmpty(item.title))
			holder.nameView.setText(ResourceUtils.getString("preset_Content_is_empty"));
		else
			holder.nameView.setText(PresetKeyDialog.toDisplayName(item.title));

		holder.nameView.setTextColor(ThemeColors.shadowColor);
		// Visibility is set in both branches, so a recycled row never keeps an earlier row's icon
		// state.
		if (item.iMoreStatus==0) {
			holder.iconView.setVisibility(View.GONE);
		}
		else {
			holder.iconView.setImageResource(R.drawable.global_choice_an);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	

	class ViewHolder {
		public TextView nameView;
		public ImageView iconView;
	}  
}
