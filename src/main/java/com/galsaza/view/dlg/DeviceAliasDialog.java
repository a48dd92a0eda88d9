/*
 * Lets the user rename the selected device, either by typing a name or by tapping one of the
 * suggested names in the list, and sends the new name to the device. A tapped row and the text
 * field stay in step through uiHandler: a tap copies the row's name into the field, and each edit
 * redraws the rows. Confirm checks the name against every known device, then submitAlias picks a
 * path by the device's pendSlave role. The rename request is retried on error, and on success the
 * name is saved locally, the callback is told and the dialog closes. The loading overlay is shown
 * and hidden through the UI thread.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.view.loadingview.LoadingView;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.DeviceCache;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import dk.SelectableItem;
import p9.ThreadUtils2;

import java.util.List;

public class DeviceAliasDialog extends Dialog {
    private Context context = null;
    private View contentView = null;
    private ListView listView = null;
    /**
     * Retries use a limit of 3, but the test is "greater than", so one request plus up to four
     * retries in all is wrong; see renameDevice for the count: a counter of 0 to 3 allows four
     * attempts, and at 4 it stops.
     */
    protected Handler handler = new Handler();
    private List items;
    private AliasListAdapter adapter;
    private Button btnConfirm;
    private EditText devNameEt;
    private String aliasName = "";
    private AliasCallback callback;
    private DeviceCache cache = new DeviceCache();

    /**
     * Shared by renameDevice and renameSlaveDevice and not reset in this class, so errors on
     * either path count toward the same limit.
     */
    private int currentRetryTime = 0;
    private final int MAX_RETRY_TIMES = 3;


    private LoadingView loadingView;
    /**
     * What 10 comes from the text watcher and only redraws the rows. Any other what (a row tap
     * sends 0) copies aliasName into the field. Setting the text fires the watcher again, which
     * then sends 10.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                devNameEt.setText(aliasName);
                devNameEt.setSelection(aliasName.length());
            }

        }
    };
    TextView titleView;

    public void setConfirmText(String confirmText) {
        if (btnConfirm != null) btnConfirm.setText(confirmText);
    }

    /**
     * Blank names are ignored, so the field keeps its current text. The cursor is moved to the end
     * of the new text.
     */
    public void setAliasText(String aliasName) {
        if (devNameEt != null && !StringUtils.isBlank(aliasName)) {
            devNameEt.setText(aliasName);
            devNameEt.setSelection(aliasName.length());
        }
    }

    public void setAliasTextColor(int color) {
        if (devNameEt != null) devNameEt.setTextColor(color);
    }

    public void setTitle(String title) {
        if (titleView != null) titleView.setText(title);
    }

    public interface AliasCallback {
        void onAliasChanged(String aliasName);
    }

    /**
     * The items are expected to be SelectableItem instances. The first one's name is the fallback
     * when the field is empty on confirm.
     */
    public DeviceAliasDialog(Context ctx, List lst) {
        super(ctx, R.style.ActionSheetDialogStyle);
        context = ctx;
        items = lst;
        Window window = getWindow();
        // A window feature must be requested before setContentView adds content, so this has to
        // stay above the inflate step.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        setCancelable(true);

        // With a null context the views are never built, which is why the public setters check for
        // null fields.
        if (context == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dlg_fabriq_alias_option, null);
        setContentView(contentView);
        initViews();
        bindListeners();
        onPostInit();

    }

    /**
     * Drives the row highlight: true only when the field is not blank and exactly equals the row's
     * name, compared case-sensitively.
     */
    private boolean isNameUnchanged(String newName) {
        String currentName = devNameEt.getText().toString();
        if (StringUtils.isBlank(currentName)) return false;

        if (currentName.equals(newName)) return true;
        return false;
    }


    private void bindListeners() {
        // Tapping the empty area of the dialog closes the soft keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int index, long id) {

            }
        });

        // Every text change asks for a redraw, so a row stops being highlighted as soon as the
        // typed text no longer matches it.
        devNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                uiHandler.sendEmptyMessage(10);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field falls back to the first list item's name. A duplicate, matched
                // without regard to case, shows a tip and leaves the dialog open for another try.
                aliasName = devNameEt.getText().toString();
                if (TextUtils.isEmpty(aliasName)) aliasName = ((SelectableItem) items.get(0)).getName();
                if (isAliasTaken(aliasName)) {
                    WAApplication.instance.showDialogTip((Activity) context, true, ResourceUtils.getString("adddevice_Name_exists"));
                    return;
                } else {
                    submitAlias(aliasName);
                }

            }
        });
    }

    private void onPostInit() {


    }

    private void initViews() {
        devNameEt = (EditText) contentView.findViewById(R.id.tv_dev_name);
        btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);

        // The confirm label is upper-cased here, and setConfirmText can later replace it with text
        // as given.
        btnConfirm.setText(ResourceUtils.getString("content_Confirm").toUpperCase());


        listView = (ListView) contentView.findViewById(R.id.list_view);
        // With no list the dialog dismisses itself and adapter stays null, which uiHandler checks
        // for before redrawing.
        if (items == null) {
            dismiss();
            return;
        }
        adapter = new AliasListAdapter(context, items);
        listView.setAdapter(adapter);


    }

    private class AliasListAdapter extends BaseAdapter {
        private List items;

        private LayoutInflater inflater; // 视图容器

        public AliasListAdapter(Context context, List items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * 设置选中的列表项.
         *
         * @param position
         */
        private void selectItem(int position) {

            for (int i = 0; i < items.size(); i++) {
                SelectableItem item = (SelectableItem) items.get(i);
                if (i == position) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AliasViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.dlg_fabriq_alias_list_option_item, null);
                holder = new AliasViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                // The layout's own background is kept so a reused row can get it back after being
                // painted white for the plain state.
                holder.defaultBackground = convertView.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (AliasViewHolder) convertView.getTag();
            }

            final SelectableItem item = (SelectableItem) items.get(position);
            final String name = item.getName();
            holder.nameView.setText(name);
            // A row is highlighted (layout background, white text) only if it is selected and the
            // field still holds its name. Otherwise it shows gray text on white.
            if (item.isSelected() && isNameUnchanged(name)) {
                convertView.setBackgroundDrawable(holder.defaultBackground);
                holder.nameView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            } else {
                holder.nameView.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray));
                convertView.setBackgroundColor(Color.WHITE);
            }


            // The listener is set again on each bind, because a reused view may now show another
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap stores the name, selects the row, redraws, then sends message 0 so
                    // uiHandler writes the name into the field.
                    aliasName = name;
                    selectItem(position);
                    notifyDataSetChanged();

                    uiHandler.sendEmptyMessage(0);
                }
            });

            return convertView;
        }
    }

    public final class AliasViewHolder {

        public TextView nameView;
        public Drawable defaultBackground;

    }

    public void setCallback(AliasCallback callback) {
        this.callback = callback;
    }

    public void showLoading() {
        postShowLoading(0L);
    }

    /**
     * Runs the view work through ThreadUtils2.runOnUiThread, because the rename callbacks also
     * call into the loading methods. The delay is passed on to LoadingView.show.
     */
    public void postShowLoading(long delay) {
        ThreadUtils2.runOnUiThread(() -> {
            showLoadingView(delay);
        });
    }

    public void dismissLoadingOnUi() {
        ThreadUtils2.runOnUiThread(() -> {
            hideLoadingView();
        });
    }

    /**
     * If nothing has been shown yet, an unlabeled LoadingView is built just so there is something
     * to dismiss.
     */
    private void hideLoadingView() {
        if (contentView != null) {

            if (loadingView == null) {
                loadingView = LoadingView
                        .newBuilder(contentView)
                        .build();
            }
            loadingView.dismiss();
        }
    }

    /**
     * The overlay is built only once, with the "setting" label, and then reused for later shows.
     */
    private void showLoadingView(long delay) {
        if (contentView != null) {
            if (loadingView == null) {
                loadingView = LoadingView
                        .newBuilder(contentView)
                        .label(ResourceUtils.getString("devicelist_Setting____"))
                        .build();
            }
            loadingView.show(delay);
        }
    }

    /**
     * An empty name closes the dialog. With no selected device it returns before any loading is
     * shown. The routing is as follows. A slave device is renamed directly when the network is
     * available. Offline, the slave must be found in the slave list and its master looked up by
     * the device's Router uuid, and the rename then goes through that master. For a master device
     * the rename is direct. Any other role, or a failed lookup, only hides the loading and leaves
     * the dialog open.
     */
    private void submitAlias(String alisas) {
        if (alisas == null || alisas.length() == 0) {
            dismiss();
            return;
        }
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;

        if (currentDevice == null) return;
        showLoading();
        if (currentDevice.pendSlave.equals("slave")) {
            if (!WAApplication.instance.isNoNetwork) {
                renameDevice(currentDevice, alisas);
            } else {
                DeviceItem cacheDevice = WASlaveListDeviceManager.getInstance().getDeviceByUuid(currentDevice.uuid);
                if (cacheDevice != null) {
                    DeviceItem master = UpnpDeviceManager.getInstance().getDeviceItemByUuid(currentDevice.Router);
                    if (master != null) renameSlaveDevice(master, currentDevice, alisas);
                    else dismissLoadingOnUi();
                } else {
                    dismissLoadingOnUi();
                }
            }
        } else if (currentDevice.pendSlave.equals("master")) {
            renameDevice(currentDevice, alisas);
        } else {
            dismissLoadingOnUi();
        }
    }

    /**
     * Each error raises the shared counter and calls again at once. Starting from 0, the attempts
     * made at 0, 1, 2 and 3 can fail, and when the counter reaches 4 the loading is hidden and the
     * dialog closes without telling the callback.
     */
    private void renameDevice(final DeviceItem device, final String alisas) {
        if (currentRetryTime > MAX_RETRY_TIMES) {
            dismissLoadingOnUi();
            dismiss();
            return;
        }


        DeviceGroupActions.setDeviceName(device, alisas, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                saveAlias(alisas, device);
                device.Name = alisas;
                dismissLoadingOnUi();
                // The callback gets the aliasName field, which on the confirm path holds the same
                // value that was sent.
                if (callback != null && !TextUtils.isEmpty(aliasName))
                    callback.onAliasChanged(aliasName);
                dismiss();
            }


            @Override
            public void onError(Exception e) {
                currentRetryTime++;
                renameDevice(device, alisas);

            }
        });
    }

    /**
     * Apart from setting Name, it stores the device in the cache under its uuid and writes the new
     * name as RouterAlias on every device related to it.
     */
    private void saveAlias(String name, DeviceItem device) {

        if (name.equals("") || device == null) {
            return;
        }
        device.Name = name;
        cache.put(device.uuid, device);

        List<DeviceItem> devices = WASlaveListDeviceManager.getInstance().getRelatedDevices(device.uuid);
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).RouterAlias = name;
        }
    }

    /**
     * Same retry and success handling as renameDevice. The request is sent through the master
     * device and names the slave.
     */
    private void renameSlaveDevice(final DeviceItem master, final DeviceItem slaveDevice, final String devName) {
        if (currentRetryTime > MAX_RETRY_TIMES) {
            dismissLoadingOnUi();
            dismiss();
            return;
        }
        DeviceGroupActions.setSlaveDeviceName(master, slaveDevice, devName, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                saveAlias(devName, slaveDevice);
                slaveDevice.Name = devName;
                dismissLoadingOnUi();
                if (callback != null && !TextUtils.isEmpty(aliasName))
                    callback.onAliasChanged(aliasName);
                dismiss();
            }

            @Override
            public void onError(Exception e) {
                currentRetryTime++;
                renameSlaveDevice(master, slaveDevice, devName);

            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean s = imm.isActive();

        if (imm != null & s) {
            imm.hideSoftInputFromWindow(devNameEt.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * First scans the UPnP device items, then the slave list. Entries that are null or have an
     * empty Name are skipped. An exception on one entry only skips that entry, so the result is
     * true as soon as any name matches without regard to case.
     */
    public boolean isAliasTaken(String aliasName) {
        if (aliasName == null) return false;
        UpnpDeviceManager mgr = UpnpDeviceManager.getInstance();
        List<DeviceItem> devices = mgr.getDeviceItems();

        WASlaveListDeviceManager slaveMgr = WASlaveListDeviceManager.getInstance();
        DeviceItem[] slaves = (DeviceItem[]) slaveMgr.getDeviceValues().toArray(new DeviceItem[0]);
        boolean ret = false;
        for (int i = 0; i < devices.size(); i++) {
            try {
                DeviceItem item = devices.get(i);
                if (item != null) {
                    if (item.Name.length() > 0 && aliasName.equalsIgnoreCase(item.Name)) {
                        ret = true;
                        break;
                    }
                }
            } catch (Exception e2) {

            }

        }

        for (int i = 0; i < slaves.length; i++) {
            try {
                DeviceItem item = slaves[i];
                if (item != null) {
                    if (item.Name.length() > 0 && aliasName.equalsIgnoreCase(item.Name)) {
                        ret = true;
                        break;
                    }
                }
            } catch (Exception e2) {
                continue;
            }

        }
        return ret;
    };
}
