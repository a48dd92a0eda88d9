/*
 * Shows Bluetooth scan results in a RecyclerView and highlights at most one row, the one whose
 * index equals selectedPosition, where -1 means none. Each row casts its entry to
 * BLE3BluetoothItem, shows the device name, and picks its background and text colours from the
 * selection state and AppConfig flags. A tap rebinds every row and passes the item's BleDevice2
 * and index to the listener. The tap itself never changes selectedPosition, so the caller must
 * call setSelectedPosition to move the highlight.
 */
package app.pridalix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;
import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;

public class BleDeviceAdapter extends RecyclerView.Adapter {     Context context;
    /**
     * Holds raw objects; bindView casts each to BLE3BluetoothItem, so an entry of another type
     * fails when its row is bound.
     */
    private ArrayList items = new ArrayList<>();

    private OnDeviceClickListener listener;

    private int selectedPosition;

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public BleDeviceAdapter(Context context) {
        this.context = context;
        selectedPosition = -1;
        // The named drawables are the default backgrounds. With customStyle, both are replaced by
        // rounded rectangles whose stroke and fill share one colour: grey for unselected rows and
        // the theme's selected text colour for the selected row.
        selectedDrawable = ResourceUtils.getDrawable("bg_ble3_device_item");
        unselectedDrawable = ResourceUtils.getDrawable("bg_ble3_device_uncheck_item");
        if (AppConfig.customStyle) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            int strokeColor = Color.parseColor("#E0E0E4");
            int fillColor = strokeColor;
            drawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_2), strokeColor);
            drawable.setColor(fillColor);
            drawable.setCornerRadius((int) WAApplication.appResources.getDimension(R.dimen.width_5));
            unselectedDrawable = drawable;

            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setShape(GradientDrawable.RECTANGLE);
            int strokeColor1 = ThemeColors.selectedTextColor;
            int fillColor1 = strokeColor1;
            drawable1.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_2), strokeColor1);
            drawable1.setColor(fillColor1);
            drawable1.setCornerRadius((int) WAApplication.appResources.getDimension(R.dimen.width_5));
            selectedDrawable = drawable1;
        }
    }

    public void clearItems() {
        if (items != null) {     items.clear();     }
        // The selection is reset along with the list, so a new list starts with no row
        // highlighted.
        selectedPosition = -1;
        notifyDataSetChanged();     }

    public int getSelectedPosition() {
        return selectedPosition;    }

    public ArrayList getItems() {
        // Returns the live list; changes made through it show only after the adapter is notified.
        return items;   }

    public void bindView(BleDeviceHolder holder, final int position) {
        final BLE3BluetoothItem item = (BLE3BluetoothItem) items.get(position);
        holder.title.setText(item.bluetoothDevice.getDevice().getName());
        // An empty or missing device name falls back to 'UNKNOWN NAME'.
        if (TextUtils.isEmpty(item.bluetoothDevice.getDevice().getName())) {
            holder.title.setText("UNKNOWN NAME");
        }

        if (selectedPosition == position) {
            Drawable drawable = selectedDrawable;
            if (drawable != null) {     holder.layout.setBackground(drawable);}
            // Selected-row text colour: with altSelectedTextColor, customStyle gives white and the
            // default style gives the accent tint. Without it, customStyle gives the menu text
            // colour and the default style again gives the accent tint.
            if (AppConfig.altSelectedTextColor) {
                if (AppConfig.customStyle) {
                    holder.title.setTextColor(Color.WHITE);
                } else {
                    holder.title.setTextColor(ThemeColors.accentTintColor);
                }
            } else {
                if (AppConfig.customStyle) {
                    holder.title.setTextColor(ThemeColors.menuTextColor);
                } else {
                    holder.title.setTextColor(ThemeColors.accentTintColor);
                }
            }
        } else {
            Drawable drawable = unselectedDrawable;
            if (drawable != null) {     holder.layout.setBackground(drawable);
            }
            // Unselected rows get the accent tint in customStyle and the card background colour
            // otherwise.
            if (AppConfig.customStyle) {
                holder.title.setTextColor(ThemeColors.accentTintColor);
            } else {
                holder.title.setTextColor(ThemeColors.cardBackgroundColor);
            }
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time, so the listener receives the row's
                // index as of its last bind.
                notifyDataSetChanged();
                if (listener != null) {     listener.onDeviceClick(item.bluetoothDevice, position);     }
            }
        });
    }

    @Override
    public BleDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_pridalix3_device, parent, false);
        return new BleDeviceHolder(root);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;   }

    @Override
    public int getItemCount() {
        // setItems accepts null, which this count treats as an empty list.
        return items == null ? 0 : items.size();    }

    public void setItems(ArrayList items) {
        // Replaces the reference without notifying, so callers must trigger a refresh.
        this.items = items; }

    public void setOnDeviceClickListener(OnDeviceClickListener l) {
        listener = l;   }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {     bindView((BleDeviceHolder) holder, position);}

    public static class BleDeviceHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView title;

        public BleDeviceHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.item_layout);
            title = itemView.findViewById(R.id.tv_title);     }
    }

    public interface OnDeviceClickListener {  void onDeviceClick(BleDevice2 device, int position); }
}
