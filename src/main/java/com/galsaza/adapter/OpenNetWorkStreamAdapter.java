/*
 * Shows saved network streams as rows with a title, a URL and either a delete icon or a more icon,
 * depending on the display mode. setItems copies the given list into the adapter's own list, and
 * both setItems and setDisplayMode redraw the whole list. Clicks on the row, the delete icon or
 * the more icon go to the listener with that row's stream.
 */
package com.galsaza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.OpenNetWorkStream;

import java.util.LinkedList;
import java.util.List;

public class OpenNetWorkStreamAdapter extends RecyclerView.Adapter {

    private final String tag = "OpenNetWorkStreamAdapter";

    private LinkedList<OpenNetWorkStream> items = new LinkedList<>();

    private int displayMode = 0; // 0 normal, 1 delete

    OnStreamActionListener listener;

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's list do not
     * show until setItems is called again.
     */
    public void setItems(List list) {

        items.clear();

        items.addAll(list);

        this.notifyDataSetChanged();
    }

    public void setListener(OnStreamActionListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 1 shows delete icons on every row; any other value shows the more icons.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final OpenNetWorkStream stream = items.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        if (displayMode == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setVisibility(View.GONE);
        }
        else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
        }

        // Listeners are attached on every bind so that they capture the stream now at this
        // position; each checks for a listener at click time.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(stream);
                }
            }
        });

        viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked(stream);
                }
            }
        });

        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(stream);
                }
            }
        });

        viewHolder.titleText.setText(stream.getTitle());
        viewHolder.urlText.setText(stream.getUrl());
    }

    /**
     * The view type is a layout resource ID, so it is inflated directly.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        ViewHolder viewHolder = new ViewHolder(inflater.inflate(viewType, parent, false));

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        int layoutID = R.layout.item_open_network_stream;

        return layoutID;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        //icon
        public ImageView deleteIcon;
        public ImageView moreIcon;

        //text
        public TextView titleText;
        public TextView urlText;

        /**
         * The whole row is the click target for opening a stream.
         */
        public RelativeLayout rowLayout;

        public ViewHolder(View view) {
            super(view);

            deleteIcon = (ImageView) view.findViewById(R.id.icon_del);
            moreIcon = (ImageView) view.findViewById(R.id.icon_more);

            titleText = (TextView) view.findViewById(R.id.tv1);
            urlText = (TextView) view.findViewById(R.id.tv2);

            rowLayout = (RelativeLayout) view.findViewById(R.id.vlayout);
        }
    }

    public interface OnStreamActionListener {

        void onMoreClicked(OpenNetWorkStream stream);

        void onDeleteClicked(OpenNetWorkStream stream);

        void onItemClicked(OpenNetWorkStream stream);
    }
}
