/*
 * Lists alarm repeat options as rows of name text and a check icon, with the icon shown only when
 * an item's state is non-zero. Rows are reused through a ViewHolder, and on each bind the icon is
 * tinted with the theme accent colour.
 */
package alarmui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import alarmmodel.RateItem;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlarmRateAdapter extends BaseAdapter{
	
	List rates = new ArrayList();
	
	/**
	 * Swaps in the list reference and redraws; its elements must be RateItem.
	 */
	public void setRates(List rates) {
		this.rates = rates;
		notifyDataSetChanged();
	}

	private Context context;
	public AlarmRateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the item.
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
		RateItem item = (RateItem)rates.get(position);
		holder.nameView.setText(item.name);
		
		// A state of 0 hides the icon; any other value shows it, set in both branches so recycled
		// rows stay correct.
		if(item.state==0)
			holder.iconView.setVisibility(View.GONE);
		else
			holder.iconView.setVisibility(View.VISIBLE);


		holder.nameView.setTextColor(ThemeColors.shadowColor);
		if(AppConfig.customTheme){
			holder.nameView.setTextColor(ThemeColors.titleTextColor);
		}

		// The drawable is wrapped and tinted with the accent colour; the tinted copy replaces the
		// plain image set here only when tinting returns one.
		holder.iconView.setImageResource(R.drawable.global_choice_an);
		Drawable temp = ResourceUtils.wrapDrawable(WAApplication.instance.getResources()
				.getDrawable(R.drawable.global_choice_an));
		int color = ThemeColors.accentColor;
		temp = ResourceUtils.tintDrawable(temp, ResourceUtils.createTintList(color,color));
		if (holder.iconView != null&&temp!=null) {
			holder.iconView.setImageDrawable(temp);
		}
		return convertView;
	}
	

	class ViewHolder {
		public TextView nameView;
		public ImageView iconView;
	}  
}
