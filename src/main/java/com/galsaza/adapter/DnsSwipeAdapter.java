/*
 * Lists DNS servers in swipe rows, where a server can be deleted with a delete icon or a delete
 * button; both report the server string to the listener. createView builds a row and attaches a
 * swipe listener that enables the second child of the swipe layout, with all its descendants, only
 * while the layout is open. bindView fills the row for a position and turns swiping off on every
 * bind. When the list holds only one server, its delete icon is disabled and tinted with the track
 * colour, so that server cannot be removed from the icon.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.views.view.swipelayout.SimpleSwipeListener;
import com.views.view.swipelayout.SwipeLayout;
import com.views.view.swipelayout.SwipeItemController;
import com.galsaza.AudioPro.R;
import com.galsaza.model.dns.ConfigurationDNSItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.List;

public class DnsSwipeAdapter extends SwipeItemController {

    private Context context;

    List items;
    OnDnsDeleteListener listener;
    /**
     * Decides whether delete icons are shown at all.
     */
    private boolean showDelete = true;

    public DnsSwipeAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(OnDnsDeleteListener listener) {
        this.listener = listener;
    }

    public void setShowDelete(boolean show) {
        showDelete = show;
    }

    public interface OnDnsDeleteListener {
        void onDnsDelete(String server);
    }

    @Override
    public int getSwipeLayoutId(int position) {
        // Every row uses the same swipe view id.
        return R.id.swipe;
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

    /**
     * Sets enabled on v and then, depth first, on every view below it; a null view is skipped.
     */
    private void setViewsEnabled(View v, boolean enabled) {
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                setViewsEnabled(child, enabled);
            }
        }
    }

    @Override
    public void bindView(int position, View convertView) {
        // Each item is cast to ConfigurationDNSItem. The null checks below keep a null entry out
        // of the text and away from the listener.
        final ConfigurationDNSItem item = (ConfigurationDNSItem) items.get(position);

        TextView server = (TextView) convertView.findViewById(R.id.vconfigdns_tv);
        ImageView delete_icon = (ImageView) convertView.findViewById(R.id.vconfigdns_delete_btn);
        Button btnDelete = convertView.findViewById(R.id.vconfigdns_delete);
        // The button label is set from the "alarm_Delete" string on every bind.
        btnDelete.setText(ResourceUtils.getString("alarm_Delete"));

        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutId(position));
        // Swiping is turned off on every bind, so the user cannot drag a row open.
        swipeLayout.setSwipeEnabled(false);

        if (showDelete) {
            delete_icon.setVisibility(View.VISIBLE);
        } else {
            delete_icon.setVisibility(View.GONE);
        }

        // With one server left, the icon is disabled and tinted with the volume track colour; with
        // more, it is enabled and tinted red (#FF3B30).
        if (getCount() == 1)  {
            delete_icon.setEnabled(false);
            Drawable deleteIcon = context.getResources().getDrawable(R.drawable.configure_dns_del_icon);
            deleteIcon.setTint(ThemeColors.volumeTrackColor);
            delete_icon.setImageDrawable(deleteIcon);
        } else {
            delete_icon.setEnabled(true);
            Drawable deleteIcon = context.getResources().getDrawable(R.drawable.configure_dns_del_icon);
            deleteIcon.setTint(Color.parseColor("#FF3B30"));
            delete_icon.setImageDrawable(deleteIcon);
        }

        if (server != null && item != null) {
            server.setText(item.getServer());
            server.setTextColor(ThemeColors.titleTextColor);
        }

        delete_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null && item != null) {
                    listener.onDnsDelete(item.getServer());
                }
            }
        });

        // Uses the same handler as the icon, so both paths report the same server.
        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null && item != null) {
                    listener.onDnsDelete(item.getServer());
                }
            }
        });
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_configure_swipelayout, null);
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutId(position));
        // The listener is attached once for each created view, not on every bind.
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            private void setChildrenEnabled(SwipeLayout layout, boolean enabled) {
                // Child 1 of the swipe layout is enabled, with everything below it, by onOpen and
                // disabled by onClose, so its controls take input only while the row is open.
                View v = layout.getChildAt(1);
                setViewsEnabled(v, enabled);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                setChildrenEnabled(layout, true);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                setChildrenEnabled(layout, false);
            }

        });
        return view;
    }

}
