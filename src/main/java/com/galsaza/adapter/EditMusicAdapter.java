/*
 * Backs a ListView for editing playlists: each PlaylistItem row shows its title, a song count and
 * delete and edit buttons. Both buttons report the row position and the whole list to one
 * OnEditMusicActionListener, so removing or editing entries is left to the caller. getItems
 * returns the same list object the adapter reads, so changes through it show on the next refresh.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.PlaylistItem;

import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.List;

public class EditMusicAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw list; getView casts each element to PlaylistItem, so any other element type throws
     * ClassCastException.
     */
    List items;
    ListView listView;
    OnEditMusicActionListener listener;

    public EditMusicAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
    }

    public List getItems() {
        return items;
    }

    public void setListener(OnEditMusicActionListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the list element.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        EditMusicViewHolder holder;
        int i = position;
        // On the first use of a row view the holder is built once and stored as the view's tag.
        // Recycled views reuse it.
        if (view == null) {
            holder = new EditMusicViewHolder();
            // Inflated without a parent, so the XML root's layout params are not applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_edit_music, (ViewGroup) null);
            holder.deleteView = (ImageView) view.findViewById(R.id.vdel);
            holder.titleView = (TextView) view.findViewById(R.id.vtitle);
            holder.songsView = (TextView) view.findViewById(R.id.vsongs);
            holder.editView = (ImageView) view.findViewById(R.id.vedit);
            view.setTag(holder);
        } else {
            holder = (EditMusicViewHolder) view.getTag();
        }
        holder.titleView.setTextColor(ThemeColors.titleTextColor);
        PlaylistItem item = (PlaylistItem) this.items.get(i);
        holder.titleView.setText(item.title);
        // Counts of 0 and 1 use the singular string and 2 or more the plural. For example, 0 gives
        // "0 " followed by the singular text.
        if (item.songCount <= 1) {
            holder.songsView.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Song"));
        } else {
            holder.songsView.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Songs"));
        }
        // The edit icon goes through mutateDrawable before being tinted with a title/hint state
        // list.
        Drawable editDrawable = ResourceUtils.tintDrawable(ResourceUtils.mutateDrawable(this.context.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_bg)), ResourceUtils.createTextColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
        holder.editView.setBackground(editDrawable);
        holder.editView.setVisibility(View.VISIBLE);
        holder.deleteView.setImageResource(R.drawable.select_icon_mymusic_del);
        // New listeners are set on every bind so they capture this row's current position rather
        // than a recycled one.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EditMusicAdapter.this.listener != null) {
                    EditMusicAdapter.this.listener.onDelete(position, EditMusicAdapter.this.items);
                }
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EditMusicAdapter.this.listener != null) {
                    EditMusicAdapter.this.listener.onEdit(position, EditMusicAdapter.this.items);
                }
            }
        });
        return view;
    }

    /**
     * Both callbacks receive the tapped position and the adapter's full list.
     */
    public interface OnEditMusicActionListener {
        void onDelete(int i, List list);

        void onEdit(int i, List list);
    }

    class EditMusicViewHolder {
        public ImageView deleteView;
        public ImageView editView;
        public TextView songsView;
        public TextView titleView;

        EditMusicViewHolder() {
        }
    }
}
