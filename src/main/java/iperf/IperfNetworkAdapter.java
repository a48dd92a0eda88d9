/*
 * Backs a RecyclerView list of text lines, with one TextView row per string. Lines are appended
 * one at a time through addItem, or the whole list is swapped with setItems.
 */
package iperf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;

import java.util.ArrayList;
import java.util.List;

public class IperfNetworkAdapter  extends RecyclerView.Adapter<IperfNetworkAdapter.InfoViewHolder> {
    public static class InfoViewHolder extends RecyclerView.ViewHolder
    {
        public TextView infoText;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.tv_info);
        }
    }

    private Context context;
    private List items = new ArrayList<String>();

    /**
     * Empty or null lines are ignored. A null list, left by setItems(null), is recreated before
     * appending, and the new last row is reported as inserted.
     */
    public void addItem(String data)
    {
        if(TextUtils.isEmpty(data))
            return;
        if(items==null){
            items = new ArrayList<String>();
        }
        items.add(items.size(),data);
        notifyItemInserted(items.size() - 1);
        notifyItemRangeChanged(items.size() - 1, 1);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getItems() {
        return items;
    }

    public void bindItem(InfoViewHolder holder, int position)
    {
        // Each element is expected to be a String; any other type fails this cast.
        String info = (String) items.get(position);
        holder.infoText.setText(info);
    }

    public IperfNetworkAdapter(Context ctx)
    {
        context = ctx;
    }
    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The row is inflated without a parent, so the layout params on the row's XML root are not
        // applied.
        view = LayoutInflater.from(context).inflate(R.layout.item_iperf_network_info, null);
        return new InfoViewHolder(view);
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the view itself.
     */
    public void setItems(List data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
