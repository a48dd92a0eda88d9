/*
 * Shows text options as button rows plus a trailing "more" row, reporting clicks to an
 * ActionListener. The item count is one past the list size, and any position at or beyond the list
 * size is bound as the more row, with a centered title and no icon. Tapping a row's container
 * sends its text or a more-click, while the icon sends the position.
 */
package ui.tunein;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import res.StringRes;
import res.ViewIds;
import v4.AppContext;

public class ButtonAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to CharSequence for display and to String on click, so a
     * text click needs String elements.
     */
    private List items;

    private Context context;

    private ActionListener listener;

    public ButtonAdapter(Context context) {
        this.context = context;
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // The first row hides its footer and every later row shows it.
        holder.footerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // With two items, positions 0 and 1 are options and position 2 is the more row.
        if (position >= this.items.size()) {
            holder.iconView.setVisibility(View.GONE);
            holder.titleView.setGravity(Gravity.CENTER);
            holder.titleView.setText(AppContext.getString(StringRes.MORE));
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.START);
            holder.titleView.setText((CharSequence) items.get(position));
            // Listeners are set on every bind because holders are recycled; each closes over this
            // bind's position.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (position >= ButtonAdapter.this.items.size()) {
                        listener.onMoreClick();
                    } else {
                        listener.onTextClick((String) items.get(position));
                    }
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, so it is inflated directly; every row
        // uses LayoutIds.BUTTON.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ItemViewHolder(rootView);
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the more row.
        if (this.items == null || this.items.isEmpty()) {
            return 0;
        }
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return LayoutIds.BUTTON;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView iconView;
        public TextView titleView;
        public View footerView;

        /**
         * Looks up the four child views once per holder, so bindItem only updates them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.BUTTON_CONTAINER);
            iconView = itemView.findViewById(ViewIds.ICON);
            titleView = itemView.findViewById(ViewIds.TITLE);
            footerView = itemView.findViewById(ViewIds.FOOTER);
        }

    }

    public interface ActionListener {
        void onTextClick(String option);

        void onItemClick(int position);

        void onMoreClick();
    }
}
