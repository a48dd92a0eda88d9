/*
 * Backs a ListView with SettingInfoItem rows taken from the list passed to setItems, keeping the
 * reference so the caller's later changes show after notifyDataSetChanged. getView reuses row
 * views through a ViewHolder kept in the view tag, hides the content text when it is blank, and
 * forwards each row click by position to the one ItemClickListener.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;

import java.util.ArrayList;
import java.util.List;

public class SettingInfoAdapter extends BaseAdapter {

    private ItemClickListener itemClickListener;
    /**
     * Raw list; getView casts every element to SettingInfoItem, so it must hold only those.
     */
    private List items = new ArrayList();
    private Context context;

    public SettingInfoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list from setItems counts as empty instead of failing here.
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag; a new row is inflated without
        // a parent and gets one.
        if (view == null) {
            holder = new SettingInfoAdapter.ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dev_setting_info, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.rootView = view;
            view.setTag(holder);
        } else {
            holder = (SettingInfoAdapter.ViewHolder) view.getTag();
        }
        SettingInfoItem item = (SettingInfoItem) items.get(position);
        holder.titleView.setText(item.strTitle);
        // Blank content hides the second text entirely, e.g. the factory reset row with "" shows
        // only its title.
        if(StringUtils.isBlank(item.strContent))
        {
            holder.contentView.setVisibility(View.GONE);
        }
        else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.strContent);
        }
        // Set again on every bind so a recycled view reports its current position; with no
        // listener set, clicks are ignored.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null)
                {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return view;
    }

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public class ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView contentView;
    }
}
