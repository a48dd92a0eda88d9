/*
 * Renders a list of VeltabexBaseItem tracks and forwards row gestures to optional listeners by
 * position. setTracks and setItems both replace the same list reference without notifying. None of
 * the listeners is required. getView reuses a recycled row when one is given, fills in title,
 * artist and cover, and marks the title selected when the base class reports the current song. It
 * then wires up the tap, the long press and the more button. Covers load through the base class,
 * using the fragment passed to the constructor.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;

import java.util.List;

/**
 * Veltabex tracks, one row each: cover, title and artist, and a more button. A row tap plays
 * (OnPlayListener) or reports the item (OnItemClickListener); the more button or a long press
 * opens the track's options (OnOptionListener, or else OnItemLongClickListener).
 */
public class TrackListAdapter extends BaseVeltabexAdapter {
    private final Context context;
    private final Fragment fragment;
    /**
     * Shared by setTracks, setItems and getItems and stored as given, so changes the caller makes
     * to the list appear on the next redraw.
     */
    private List items;
    private OnPlayListener playListener;
    private OnOptionListener optionListener;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public interface OnPlayListener {
        void onPlay(int position);
    }

    public interface OnOptionListener {
        void onOption(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int pos);
    }

    public TrackListAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setTracks(List tracks) {
        this.items = tracks;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setOnOptionListener(OnOptionListener listener) {
        optionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public VeltabexBaseItem getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing. For example,
        // position 5 in a five-item list returns null.
        return items == null || position < 0 || position >= items.size() ? null : (VeltabexBaseItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With both listeners set, only onOption runs. With neither set, the gesture still reaches
     * here and nothing happens.
     */
    private void showOptions(int position) {
        if (optionListener != null) {
            optionListener.onOption(position);
        } else if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search, parent, false);
        }
        // Relies on the host asking only for positions below getCount, so item is non-null here.
        VeltabexBaseItem item = getItem(position);
        TextView title = v.findViewById(R.id.item_veltabex_title);
        title.setText(item.title);
        // Selected state is set on every bind, so a recycled row does not keep the highlight of
        // the track it showed before.
        title.setSelected(isCurrentSong(item));
        ((TextView) v.findViewById(R.id.item_veltabex_subtitle)).setText(item.artist);
        loadCover(fragment, (ImageView) v.findViewById(R.id.item_veltabex_icon), item.getImageUrl());
        // Listeners are set again on every bind, so a recycled row reports its new position. When
        // both are set, one tap fires play first and then item click.
        v.setOnClickListener(view -> {
            if (playListener != null) {
                playListener.onPlay(position);
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        v.setOnLongClickListener(view -> {
            showOptions(position);
            // Returning true consumes the long press, so the row's normal click does not follow
            // it.
            return true;
        });
        // The more button shares the long-press path, so both choose the same listener in
        // showOptions.
        v.findViewById(R.id.item_veltabex_more).setOnClickListener(view -> showOptions(position));
        return v;
    }
}
