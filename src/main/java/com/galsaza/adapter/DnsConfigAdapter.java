/*
 * Lists DNS servers, one per row, each with an optional add button. Tapping the add button passes
 * that row's server string to the listener. setShowAddButton decides for all rows whether the
 * button is shown or removed from the layout.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.dns.ConfigurationDNSItem;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class DnsConfigAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds ConfigurationDNSItem objects. It starts as an empty list, and if null is set later it
     * counts as empty.
     */
    List items;
    OnDnsAddListener listener;
    private boolean showAddButton = true;

    public DnsConfigAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public void setListener(OnDnsAddListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setShowAddButton(boolean show) {
        showAddButton = show;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        DnsConfigHolder holder = null;
        final ConfigurationDNSItem item = (ConfigurationDNSItem) items.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.
                    from(context).inflate(
                            R.layout.item_configure_dns, null);
            holder = new DnsConfigHolder();
            holder.addButton = (ImageView) convertView.findViewById(R.id.vconfigdns_add_btn);
            holder.serverText = (TextView) convertView.findViewById(R.id.vconfigdns_tv);
            convertView.setTag(holder);

            ViewUtils.applyFonts((ViewGroup) convertView);
        } else {
            holder = (DnsConfigHolder) convertView.getTag();
        }

        if (holder.serverText != null) {
            holder.serverText.setTextColor(ThemeColors.titleTextColor);
            // Concatenating with "" produces a String, so a null server shows as the text null.
            holder.serverText.setText(item.getServer() + "");
        }

        if (holder.addButton != null) {
            if (showAddButton) {
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the server text takes the space the button used.
                holder.addButton.setVisibility(View.GONE);
            }
            // Set on each bind, even when the button is hidden, so the handler reports the server
            // of the row this recycled view now shows.
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDnsAdd(item.getServer());
                    }
                }

            });
        }
        return convertView;
    }

    public interface OnDnsAddListener {
        void onDnsAdd(String server);
    }

    class DnsConfigHolder {
        ImageView addButton;
        TextView serverText;
    }

}
