/*
 * Shows the security types of an unlisted network as rows, deriving each row's check from one
 * selected name rather than from the items themselves.
 */
package app.pridalix;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.OtherNetworkSecurityItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the security types of an unlisted network. The row whose name is the
 * selected security shows the tick; a tap reports the row's item to the listener.
 */
public class SecurityAdapter2 extends RecyclerView.Adapter<SecurityAdapter2.Holder> {

    public interface SecurityItemListener {
        void onSelected(OtherNetworkSecurityItem item);
    }

    private final Context context;
    private List<OtherNetworkSecurityItem> items = new ArrayList<>();
    private String selectedSecurity = "";
    private SecurityItemListener listener;

    public SecurityAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Neither setter notifies the RecyclerView, so the caller must signal the change for rows
     * already on screen to show it.
     */
    public void setItems(List<OtherNetworkSecurityItem> items) {
        this.items = items;
    }

    public void setSelectedSecurity(String selectedSecurity) {
        this.selectedSecurity = selectedSecurity;
    }

    public void setItemListener(SecurityItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_security, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OtherNetworkSecurityItem item = items.get(position);
        // bChecked is overwritten on every bind, so the selected name is the only source of the
        // tick; TextUtils.equals also counts two null names as equal.
        item.bChecked = TextUtils.equals(item.name, selectedSecurity);
        holder.name.setText(item.name);
        holder.name.setTextColor(ThemeColors.titleTextColor);
        // INVISIBLE keeps the tick's space, so the text stays in place when the selection moves.
        holder.tick.setVisibility(item.bChecked ? View.VISIBLE : View.INVISIBLE);
        // The listener is read at tap time, so one set after binding still gets taps; the tap
        // itself doesn't change the selection.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView tick;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_content);
            tick = view.findViewById(R.id.rb_select);
        }
    }
}
