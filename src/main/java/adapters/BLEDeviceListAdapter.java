/*
 * ListView adapter over BLE scan results: each row shows the name of the device wrapped in a
 * BLE3BluetoothItem, and a tap hands that item's BleDevice2 to the listener.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;

import config.ThemeColors;

import java.util.ArrayList;

/** ListView adapter of the speakers found by the BLE scan; a tap reports the row's device. */
public class BLEDeviceListAdapter extends BaseAdapter {

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BleDevice2 device);
    }

    private final Context context;
    /**
     * Raw list whose elements getView casts to BLE3BluetoothItem; the list passed in is used as
     * is.
     */
    private ArrayList items;
    private OnDeviceSelectedListener listener;

    public BLEDeviceListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pridalix3_device, parent, false);
        }
        BLE3BluetoothItem item = (BLE3BluetoothItem) items.get(position);
        // The name is read from the device under the scan entry; a null or empty name is shown as
        // UNKNOWN NAME.
        String name = item.bluetoothDevice.getDevice().getName();
        TextView title = convertView.findViewById(R.id.tv_title);
        title.setText(TextUtils.isEmpty(name) ? "UNKNOWN NAME" : name);
        // The theme colour is applied again on each bind, so rows use ThemeColors as it stands
        // when they are drawn.
        title.setTextColor(ThemeColors.titleTextColor);
        // The lambda captures this row's item, so the listener gets the device the row shows even
        // if the list is replaced without a refresh.
        convertView.setOnClickListener(v -> {
            if (listener != null)
                listener.onDeviceSelected(item.bluetoothDevice);
        });
        return convertView;
    }
}
