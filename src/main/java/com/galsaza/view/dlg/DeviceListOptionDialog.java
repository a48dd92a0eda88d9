/*
 * Shows a checkable list of devices with a group name field, for choosing which devices form a
 * group and what it is called. The initial name is the first item's existing group name if that
 * device already has related devices, and otherwise a free "Group N". Taps only flip each item's
 * selected flag. Confirm hands the same item list, with its flags as they now stand, and the typed
 * name to the GroupNameListener. Confirm does not close the dialog; that is left to the listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import app.resources3.ResourceUtils;
import selection.DeviceCheckItem;

import java.util.List;

public class DeviceListOptionDialog extends Dialog {
    private Context context = null;
    private View contentView = null;
    private ListView listView = null;
    protected Handler handler = new Handler();
    private List items;
    private DeviceListAdapter adapter;
    private Button confirmButton;
    private EditText nameInput;
    private GroupNameListener listener;

    /**
     * The items must be DeviceCheckItem instances. The first one also decides the initial group
     * name.
     */
    public DeviceListOptionDialog(Context ctx, List lst) {
        super(ctx, R.style.ActionSheetDialogStyle);
        context = ctx;
        items = lst;
        Window window = getWindow();
        // Requested before setContentView, which Android requires for window features.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        setCancelable(true);

        if (context == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dlg_fabriq_device_list_option, null);
        setContentView(contentView);
        initViews();
        bindListeners();
        onPostInit();

    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int index, long id) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener set, Confirm does nothing. The list passed on is the
                // adapter's own list, the same object the constructor received.
                if (listener != null) {
                    String name = nameInput.getText().toString();
                    List lst = adapter.getItems();
                    listener.onConfirm(lst, name);
                }
            }
        });
    }

    private void onPostInit() {


    }

    private void initViews() {
        nameInput = (EditText) contentView.findViewById(R.id.et_dev_name);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        listView = (ListView) contentView.findViewById(R.id.list_view);

        confirmButton.setText(ResourceUtils.getString("OK"));
        // A null list closes the dialog before the name or adapter is set up.
        if (items == null) {
            dismiss();
            return;
        }
        // Only the first item is used to decide whether the selection is already a group.
        DeviceItem merged = ((DeviceCheckItem) (items.get(0))).getDeviceItem();
        WASlaveListDeviceManager slaveDevMgr = WASlaveListDeviceManager.getInstance();
        List<DeviceItem> relatedDevices = slaveDevMgr.getRelatedDevices(merged.uuid);
        String groupname;
        if (relatedDevices != null && relatedDevices.size() > 0) {
            groupname = merged.groupName;
        } else {
            // The default is "Group N", found by scanning masters that have slaves, and each
            // match moves to the next number and restarts the scan. With groups "Group 1" and "Group 2" in that order,
            // the result is "Group 3".
            groupname = "Group" + " 1";
            UpnpDeviceManager mgr = UpnpDeviceManager.getInstance();
            List<DeviceItem> gropDevices = mgr.getMasterDeviceItems();
            int count = 1;
            if (gropDevices != null) {
                for (int i = 0, m = gropDevices.size(); i < m; i++) {
                    DeviceItem item = gropDevices.get(i);
                    relatedDevices = slaveDevMgr.getRelatedDevices(item.uuid);
                    if (relatedDevices != null && relatedDevices.size() > 0) {
                        if (item.groupName.equals(groupname)) {
                            count++;
                            groupname = "Group" + " " + count;
                            // Setting -1 makes the loop's increment restart the scan at 0, so a
                            // name taken by a master earlier in the list is still caught.
                            i = -1;
                        }
                    }
                }
            }
        }
        // The cursor is placed after the suggested name so the user can edit or extend it.
        nameInput.setText(groupname);
        nameInput.setSelection(groupname.length());

        adapter = new DeviceListAdapter(context, items);
        listView.setAdapter(adapter);
    }


    private class DeviceListAdapter extends BaseAdapter {
        private List items;

        private LayoutInflater inflater; // 视图容器

        public DeviceListAdapter(Context context, List items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public List getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DeviceViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.dlg_fabriq_device_list_option_item, null);
                holder = new DeviceViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            final DeviceCheckItem checkItem = (DeviceCheckItem) items.get(position);
            final DeviceItem item = checkItem.getDeviceItem();
            // A name that is blank after trimming falls back to the device's ssidName.
            String name = item.Name;
            if(name.trim().length()==0){
                name = item.ssidName;
            }

            holder.nameView.setText(name);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            // The two icons show the checked and unchecked states. A disabled item always shows
            // the unchecked icon and gray text, whatever its flag says.
            holder.checkIcon.setImageResource(checkItem.isSelected() ? R.drawable.devicemanage_devicelist_fabriq_013 : R.drawable.devicemanage_devicelist_fabriq_014);
            if (!((DeviceCheckItem) items.get(position)).isEnabled()) {
                holder.checkIcon.setImageResource(R.drawable.devicemanage_devicelist_fabriq_014);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
            }


            // A tap flips the flag and redraws. The enabled state only changes how the row is
            // drawn, not whether it can be toggled.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkItem.isSelected()) {
                        checkItem.setSelected(false);
                    } else {
                        checkItem.setSelected(true);
                    }

                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    public final class DeviceViewHolder {

        public TextView nameView;

        public ImageView checkIcon;


    }

    public void setListener(GroupNameListener listener){
        this.listener = listener;
    }

    public interface GroupNameListener{
        public void onConfirm(List items, String name);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
