/*
 * Shows the cloud devices bound to the user's account and lets the user unbind the one selected in
 * the list. onCreate builds the views, then hands the static pending device to IotCloudTokenHelper
 * to fetch an auth code. On success, IotAccountService loads the device list, and
 * DeviceListCallback fills the adapter and switches between the list and the empty tip. The unbind
 * button sends the adapter's selected entry to the same service's delete call and, once the server
 * confirms, removes it from deviceList. The views must exist before any network call starts,
 * because the callbacks write to the adapter and buttons.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.adapter.CloudDeviceAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.iotaccountcontrol.autoenable.IotCloudTokenHelper;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectCloudDeviceDeleteCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import kotlin.Unit;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.statusbar.StatusBarUtils;

import java.util.List;

//Cloud设备列表页面
public class CloudDeviceListActivity extends LoadingActivity {
    /**
     * Must be set with setPendingDevice before this activity starts. onCreate passes it straight
     * to checkAlexaEnable, which reads its devStatus. onDestroy clears it, unless the activity is
     * being recreated after a configuration change.
     */
    private static DeviceItem pendingDevice;
    private TextView titleView;
    private Button backButton;
    private Button unbindButton;
    private Button moreButton;
    CloudDeviceAdapter adapter = null;
    /**
     * Holds ProjectDeviceListCallBack.Result items after the first successful list response and is
     * null before it; deleteDevice casts entries back to that type.
     */
    List deviceList = null;
    //设备解绑提示
    private TextView noDeviceText;
    //recycleview控件
    RecyclerView recyclerView;
    View headerView;
    RelativeLayout rootLayout;

    //根据token判断是否获取到了设备列表和获取到的设备列表的处理
    private Unit onTokenChecked(Boolean success) {
        // The lambda in checkAlexaEnable passes the helper's boolean here; true means a token is
        // available and the list request can start, while false ends the page because nothing can
        // be listed without it.
        if (success) {
            Logger2.error("IOT_SERVICE", "iotDeviceListGetCloudToken " + success);
            // 拿到token后，继续获取设备列表
            IotAccountService.Companion.getInstance().getDeviceList(new DeviceListCallback());
        } else {
            hideLoading();
            WAApplication.instance.showDialogTip(CloudDeviceListActivity.this, true, "fail");
            finish();
        }
        // The callback type returns kotlin.Unit, so this method must return a value of that type,
        // and null satisfies the Java signature.
        return null;
    }

    private void onBackClick(View view) {
        finish();
    }

    final void updateEmptyView() {
        // A null list (before any load) and an empty list are treated alike: the tip shows and the
        // unbind button turns INVISIBLE, which keeps its layout space instead of collapsing it.
        if (deviceList == null || deviceList.size() == 0) {
            noDeviceText.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.INVISIBLE);
        } else {
            unbindButton.setVisibility(View.VISIBLE);
            noDeviceText.setVisibility(View.INVISIBLE);
        }
    }

    private void checkAlexaEnable(DeviceItem deviceItem) {
        // The loading indicator stays up until onTokenChecked fails or DeviceListCallback calls
        // hideLoading.
        showLoading();
        String deviceUuid = deviceItem.devStatus.uuid;
        IotCloudTokenHelper.INSTANCE.fetchAuthCode(deviceItem, success -> onTokenChecked(success));
    }

    public static void setPendingDevice(DeviceItem deviceItem) {
        pendingDevice = deviceItem;
    }

    public void applyTheme() {
        // Runs after initViews, so the white background set here replaces the overlay color
        // initPageView gave rootLayout; with themeEnabled false the page ends plain white.
        StatusBarUtils.setStatusBarPadding(rootLayout, true);
        rootLayout.setBackgroundColor(Color.WHITE);
        if (!AppConfig.themeEnabled) {
            return;
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.surfaceColor);
        }

        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.toolbarColor);
        }

        // customBackground picks a flat ColorDrawable of the theme background, otherwise the
        // launch image drawable is used, and either one replaces the white set above.
        Drawable themedBackground = AppConfig.customBackground
                ? new ColorDrawable(ThemeColors.backgroundColor)
                : WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
        if (themedBackground != null) {
            rootLayout.setBackground(themedBackground);
        }
    }


    public void initViews() {
        // rootLayout is looked up through the kit's R class, while every other view here uses the
        // app's R ids.
        rootLayout = (RelativeLayout) findViewById(com.zentalia.lpmsdbkit.R.id.content);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);

        moreButton = (Button) findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        ViewUtils.setTextAndVisibility(titleView, ResourceUtils.getString("devicelist_AMAZON_ALEXA_SETTINGS"),
                View.VISIBLE);

        // 应用主题样式
        initPageView(rootLayout);
        // initPageView above needs titleView and backButton, so they are found before it runs; the
        // list, unbind button and tip are found afterwards because initPageView does not touch
        // them.
        recyclerView = (RecyclerView) findViewById(R.id.cloud_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CloudDeviceAdapter(this);
        // deviceList is still null at this point; the adapter gets real items later from
        // DeviceListCallback.
        adapter.setItems(deviceList);
        recyclerView.setAdapter(adapter);
        unbindButton = (Button) findViewById(R.id.device_unbind_btn);
        // The tinted background is built every time but applied only when customButtonBackground
        // is set, while the text color is applied in both cases.
        Drawable background = ResourceUtils.applyTint(ResourceUtils.mutate(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1)), ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (AppConfig.customButtonBackground) {
            unbindButton.setBackground(background);
        }
        unbindButton.setTextColor(ThemeColors.menuTextColor);
        noDeviceText = (TextView) findViewById(R.id.no_device_text);
    }

    public void initPageView(View root) {

        // These colors are set before applyTheme runs, and applyTheme later overwrites
        // rootLayout's background again.
        root.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        titleView.setTextColor(ThemeColors.dialogTextColor);
        if (this.headerView != null) {
            this.headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        if (this.rootLayout != null) {
            this.rootLayout.setBackgroundColor(ThemeColors.overlayColor);
        }

        ResourceUtils.applyBackButtonTheme(backButton);

        // With showBackButton, the back container is pinned to the left edge with a width_5 margin
        // and the title is placed right of it with a width_10 margin, both vertically centered,
        // replacing the rules the layout file gave them.
        if (AppConfig.showBackButton) {
            View rlBack = root.findViewById(R.id.rl_back);

            if (null != rlBack) {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams1.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                rlBack.setLayoutParams(layoutParams1);
            }

            View vtitle = root.findViewById(R.id.vtitle);
            if (null != vtitle) {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams2.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                vtitle.setLayoutParams(layoutParams2);
            }
        }
    }

    //加载或刷新Recycleview
    class DeviceListCallback extends HttpApiBase.ResultCallback {

        @Override
        public void onError(Exception e) {
            // Any failure, including those forwarded from onSuccess, shows the tip and closes the
            // page, since there is no list to show.
            Log.d("IOT_SERVICE", "Get Cloud Device Failed,Error = " + e);
            hideLoading();
            WAApplication.instance.showDialogTip(CloudDeviceListActivity.this, true, "fail");
            finish();
        }

        @Override
        public void onSuccess(Object result) {
            // hideLoading runs before parsing, so the indicator goes away whether or not the body
            // parses.
            ApiResponse apiResponse = (ApiResponse) result;
            hideLoading();
            try {
                // A body that fails to parse, or yields a null code, throws inside the try and is
                // routed to onError, which closes the page.
                ProjectDeviceListCallBack callBack = GsonUtil.parseJsonToBean2(apiResponse.body, ProjectDeviceListCallBack.class);
                Logger2.error("IOT_SERVICE", "iotDeviceList: " + callBack.getCode() + apiResponse.body);


                // Success is decided by the code's string form being "0"; any other code becomes
                // an exception and is handled like a network failure.
                if (callBack.getCode().toString().equals("0")) {
                    // deviceList is replaced by the server's list, then the adapter is fully
                    // refreshed and the empty tip updated; for example, two results show two rows
                    // and a visible unbind button.
                    deviceList = callBack.getResult();
                    adapter.setItems(deviceList);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();


                } else {
                    Log.d("IOT_SERVICE", "Check Cloud Device Name Failed:" + apiResponse.body);
                    onError(new Exception("Get Cloud Device Failed,Error Code : " + callBack.getCode()));
                }
            } catch (Exception e) {
                this.onError(e);
            }
        }
    }

    @Override
    protected View getContentView() {
        // Returns rootLayout, which is null until initViews has run in onCreate.
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before checkAlexaEnable, whose callbacks write to the adapter and
        // buttons, and before setListeners and applyTheme, which read the views it finds.
        setContentView(R.layout.cloud_device_list_layout);
        initViews();
        checkAlexaEnable(pendingDevice);
        setListeners();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static device so a later launch cannot pick up a stale one. It is kept while
        // the activity is only being recreated (a rotation), whose new onCreate still needs it.
        if (pendingDevice != null && !isChangingConfigurations()) {
            pendingDevice = null;
        }

    }

    //删除设备
    private void deleteDevice(final int position) {
        // position is the adapter's selected index taken at click time, and the entry is cast to
        // the Result type that the list response stored.
        ProjectDeviceListCallBack.Result result = (ProjectDeviceListCallBack.Result) deviceList.get(position);
        showLoading();
        IotAccountService.Companion.getInstance().deleteDevice(result.getDeviceUid(), result.getActivationCode(), new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                // Unlike a failed list load, a failed delete only shows the tip and keeps the page
                // open.
                WAApplication.instance.showDialogTip(CloudDeviceListActivity.this, true, "fail");
            }

            @Override
            public void onSuccess(Object result) {
                ApiResponse apiResponse = (ApiResponse) result;
                hideLoading();
                try {
                    ProjectCloudDeviceDeleteCallBack callBack = GsonUtil.parseJsonToBean2(apiResponse.body, ProjectCloudDeviceDeleteCallBack.class);
                    Logger2.error("IOT_SERVICE", "Delete Device: " + callBack.getCode() + apiResponse.body);
                    // The local list changes only after the server returns code "0", so a rejected
                    // delete leaves the display unchanged.
                    if (callBack.getCode().toString().equals("0")) {
                        Log.d("IOT_SERVICE", "Delete DeviceSuccess = ");
                        // Removing by index shifts later entries up; the adapter is then
                        // refreshed, and the empty tip appears if this was the last device.
                        deviceList.remove(position);
                        adapter.setItems(deviceList);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    } else {
                        onError(new Exception("Delete Cloud Device Failed : " + callBack.getCode()));
                    }
                } catch (Exception e) {
                    this.onError(e);
                }
            }
        });
    }

    public void setListeners() {
        //返回按钮
        backButton.setOnClickListener(view -> onBackClick(view));
        //解绑按钮
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing is selected, so the tap is ignored.
                int position = adapter.getSelectedPosition();
                if (position == -1) {
                    return;
                }
                deleteDevice(position);
            }
        });
    }
}
