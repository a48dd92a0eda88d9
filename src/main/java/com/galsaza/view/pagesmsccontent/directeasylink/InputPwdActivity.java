/*
 * Collects a prefix, a Wi-Fi SSID and a password, checks the phone's Wi-Fi state, and passes the
 * values to ChooseWiFiActivity. A broadcast receiver registered in onCreate and removed in
 * onDestroy fills the SSID field with the current network name on Wi-Fi or connectivity changes.
 * The commit button requires a three-second gap between accepted taps. It then requires Wi-Fi to
 * be enabled, a usable IP address, and a matching or empty SSID before it starts the next screen.
 */
package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;

import java.util.Date;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

public class InputPwdActivity extends Activity {

    private EditText prefixEdit;
    private EditText ssidEdit;
    private EditText pwdEdit;
    private Button commitButton;
    public Context context;
    private String ssid = null;

    Handler handler = new Handler();
    // 监听wifi状态广播
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) return;
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            WifiInfo connectionInfo = NetworkUtils3.getWifiInfo();
            if (null == connectionInfo) return;
            // getSSID wraps UTF-8 names in double quotes, so these are removed before display. The
            // field is updated on every broadcast, whatever the Wi-Fi state.
            ssid = connectionInfo.getSSID().replaceAll("\"","");
            ssidEdit.setText(ssid);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo connectionInfo1 = NetworkUtils3.getWifiInfo();
                    if(null  == connectionInfo1) return;
                    // 更新Wifi SSID
                    ssid = connectionInfo1.getSSID();
                    break;
            }
        }
    };

    /**
     * Starts 8 seconds in the past, so the first tap already passes the 3-second gap check.
     */
    public Date lastClickTime = new Date(System.currentTimeMillis() - 8 * 1000);
    ProgressDialog progressDialog = null;

    private void setupCommitButton() {
        if (commitButton != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String strSSID = ssidEdit.getText().toString().trim();
                    final String strPwd = pwdEdit.getText().toString().trim();

                    Date curClickTime = new Date(System.currentTimeMillis());
                    // 两次按键相差不能太小
                    long lt = curClickTime.getTime() - lastClickTime.getTime();
                    // Example: an accepted tap at 10.0 s and another at 12.0 s give lt 2000, which
                    // is under 3000, so the second tap is rejected. A rejected tap does not move
                    // lastClickTime.
                    if (lt < 3 * 1000) {
                        Toast.makeText(context, "错误，按键太快，请这轮结束后再试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Set before the Wi-Fi checks, so a tap that later fails a check still starts
                    // a new 3-second wait.
                    lastClickTime = new Date(System.currentTimeMillis());

                    // 检查WIFI是否打开
                    boolean isWifiMobileNetworkAvailable = false;
                    WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                    if (null == wifiMgr) return;

                    int state = wifiMgr.getWifiState();
                    // Only the enabled state passes; the enabling and disabling states are
                    // rejected.
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        isWifiMobileNetworkAvailable = true;
                    }
                    if (isWifiMobileNetworkAvailable == false) {
                        Toast.makeText(context, "错误，请打开Wifi", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String connectedWifi = WifiConfigUtils.getWifiIpAddress(context);
                    // A null address, or one whose text starts with "0", is rejected.
                    if (null == connectedWifi || connectedWifi.startsWith("0")) {
                        Toast.makeText(context, "错误，当前手机所在网络不正确", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String phoneCurrSSID = wifiMgr.getConnectionInfo().getSSID();
                    phoneCurrSSID = WifiConfigUtils.normalizeSsid(phoneCurrSSID);
                    // An empty SSID field skips the comparison. Otherwise the trimmed text must
                    // equal the normalized current SSID exactly, case included.
                    if (!strSSID.isEmpty() && !strSSID.equals(phoneCurrSSID)) {
                        Toast.makeText(context, "错误，输入的SSID与Wifi当前所在的SSID不一致，请保持一致，或者为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ssid = ssidEdit.getText().toString();
                    // The trimmed field values are passed, not the ssid field.
                    openChooseWifi(strSSID, strPwd, context);
                }
            });
        }
    }

    public void openChooseWifi(String ssid, String pwd, Context context) {
        Intent intent = new Intent(context, ChooseWiFiActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("pwd", pwd);
        intent.putExtra("prefix", prefixEdit.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        context = this;
        prefixEdit = (EditText) findViewById(R.id.vinssid_prefix);
        ssidEdit = (EditText) findViewById(R.id.vinssid_eg2);
        pwdEdit = (EditText) findViewById(R.id.vinpwd_ap_eg2);
        commitButton = (Button) findViewById(R.id.vcommit_eg2);
        // Prefilled but editable; whatever text the field holds at commit time is sent as the
        // prefix extra.
        prefixEdit.setText("ZentaLia");

        setupCommitButton();

        // 监听wifi状态
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From Android 14, apps must state whether a context-registered receiver is exported;
        // older versions use the two-argument call.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            registerReceiver(wifiStateReceiver, wifiFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiStateReceiver, wifiFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wifiStateReceiver);
    }
}
