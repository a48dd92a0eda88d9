package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import firmware.FirmwareUpgrader;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import app.deviceupdate.OnUpdateClickListener;
import app.deviceupdate.FirmwareUpdateManager;
import app.deviceupdate.UpdateDeviceAdapter2;

import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Lists devices whose firmware needs an update and upgrades them one at a time or all at once.
 * Item state as set here: 1 update available, 2 running, 3 failed, 4 done.
 */
public class DeviceFabriqUpgradeActivity extends Activity implements OnUpdateClickListener {

    private TextView tipText1;
    private TextView tipText2;
    private ListView deviceListView;

    private Button doneButton;
    private Button updateAllButton;

    /// adapter
    UpdateDeviceAdapter2 adapter;

    /// title
    private TextView titleView;

    LinearLayout stateLayout;
    private EnterNameDialog dialog = null;
    LinearLayout backgroundLayout;

    boolean pending = false;

    /**
     * request codes handed out to each device upgrade
     */
    public ConcurrentLinkedQueue requestCodeQueue = new ConcurrentLinkedQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_fabriq_upgrade);

        /// Initialize the inside of the view, button size, etc.
        this.tipText1 = (TextView) super.findViewById(R.id.force_tip1);
        this.tipText2 = (TextView) super.findViewById(R.id.fabriq_tip2);
        this.deviceListView = (ListView) super.findViewById(R.id.upgrade_device_list);
        this.doneButton = (Button) super.findViewById(R.id.btn_done);
        this.updateAllButton = (Button) super.findViewById(R.id.updateAll);
        this.backgroundLayout = (LinearLayout) super.findViewById(R.id.background);
        this.titleView = (TextView) super.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.formatTitle(ResourceUtils.getString("devicelist_Update")));

        tipText1.setText(ResourceUtils.getString("force_tip1"));
        updateAllButton.setText(ResourceUtils.getString("update_all"));
        doneButton.setText(ResourceUtils.getString("devicelist_Done").toUpperCase());

        /// adapter
        adapter = new UpdateDeviceAdapter2(this);

        /// sets the listener
        adapter.setOnUpdateClickListener(this);
        deviceListView.setAdapter(adapter);

        stateLayout = (LinearLayout) super.findViewById(R.id.statelayout);
        stateLayout.setVisibility(View.VISIBLE);

        // Initialize a request code can be used queue
        requestCodeQueue.clear();

        // Fills the queue with the 100 codes 5000 to 5099. Each started update takes one and puts
        // it back once the update has been started.
        for (int i = 5000; i < 5100; i++) {
            requestCodeQueue.offer(i);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        updateAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /// one by one access to the data source, updates that need to be updated, updated.
                updateAllButton.setEnabled(false);
                updateAllButton.setBackgroundResource(R.drawable.devicemanage_update_fabriq_013_highlighted);
                List items = adapter.items;
                // Only devices in state 1 or 3 are started, so failed ones are retried and running
                // or finished ones are left alone.
                for (int i = 0; i < items.size(); i++) {
                    if (((DeviceItem) items.get(i)).updateInfo.state == 1
                            || ((DeviceItem) items.get(i)).updateInfo.state == 3) {
                        Integer code = (Integer) requestCodeQueue.poll();
                        startDeviceUpdate(items, i, code);
                    }
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global flag raised in startDeviceUpdate and the shared dialog flag, so
        // neither outlives this screen.
        FirmwareConfig.enabled = false;
        MusicContentPagersActivity.sUpdateDialogShown = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the screen open while updates run, so it can only
        // be left through the done button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /// needs updating
    @Override
    public void onUpdateClick(final List items, final int position) {

        Integer code = (Integer) requestCodeQueue.poll();

        startDeviceUpdate(items, position, code);
    }

    /**
     * Done is enabled only when no item is in state 2. An empty list leaves it enabled.
     */
    public void checkDeviceItemState() {
        /// the done button is only enabled while no device is downloading
        List items = adapter.items;
        boolean enable = true;
        for (int i = 0; i < items.size(); i++) {
            if (((DeviceItem) items.get(i)).updateInfo.state == 2) {
                enable = false;
            }
        }
        setDoneEnabled(enable);
    }

    /**
     * sets whether the done button can be used
     */
    public void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
    }


    /**
     * Starts one device. The item gets state 2 and progress 0, and done is disabled before
     * startUpdate, so the screen is locked before any progress callback arrives.
     */
    public void startDeviceUpdate(final List list, final int position, int code) {


        FirmwareUpgrader.running = true;
        final FirmwareUpdateManager updateManager = new FirmwareUpdateManager(this);
        FirmwareConfig.enabled = true;

        FirmwareDeviceHelper.handleDevice(((DeviceItem) list.get(position)));

        ((DeviceItem) list.get(position)).updateInfo.progress = 0;
        ((DeviceItem) list.get(position)).updateInfo.state = 2;
        adapter.notifyDataSetChanged();
        checkDeviceItemState();

        // The listener finds its item by list and position, so the list must not be reordered or
        // shrunk while the update runs.
        updateManager.startUpdate((DeviceItem) list.get(position), new
                UpgradeProgressListener(this, list, position, updateManager));
        requestCodeQueue.offer(code);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The screen stays on only while this page is in the foreground; onResume sets the flag
        // again.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        /**
         * loading device list data source, mainly for access to the firmware version and update information
         */

        List arr = UpnpDeviceManager.getInstance().getDeviceItems();
        List listUpdate = new ArrayList();

        // Update the data source
        for (Iterator it = arr.iterator(); it.hasNext(); ) {
            DeviceItem item = (DeviceItem) it.next();
            // Only devices whose update flag is 1 are listed. Every resume rebuilds the list and
            // resets those devices that are not running to state 1 with progress 0.
            if (item.devInfoExt.getVerUpdateFlag() != 1) {
                continue;
            } else {
                item.updateInfo.needUpdate = true;
                if (item.updateInfo.state != 2) {
                    item.updateInfo.progress = 0;
                }
                item.updateInfo.deviceName = item.ssidName;
                item.updateInfo.currentVersion = item.devStatus.firmware;
                item.updateInfo.destVersion = item.devStatus.NewVer;
                if (item.updateInfo.state != 2) {
                    item.updateInfo.state = 1;
                }
                listUpdate.add(item);
            }
        }
        /**
         * The target version of the first item goes into the tip text at the bottom.
         */
        if (listUpdate.size() > 0) {
            DeviceItem itemTmp = ((DeviceItem) listUpdate.get(0));

            // The tip shows only the first listed device's new version.
            String info = String.format(ResourceUtils.getString("fabriq_tip2"), itemTmp.devStatus.NewVer);
            tipText2.setText(info);

            /// update adapter-data source
            adapter.setItems(listUpdate);
            adapter.notifyDataSetChanged();
        }

        // 每次变化都要检查是否允许完成按钮被点击
        checkDeviceItemState();

    }
}
