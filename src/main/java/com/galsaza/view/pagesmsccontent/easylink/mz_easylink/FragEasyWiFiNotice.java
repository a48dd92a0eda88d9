/*
 * Tells the user which Wi-Fi network the phone is on and lets them either continue to password
 * entry or open the system Wi-Fi settings to switch. The SSID comes from NetworkUtils3 and goes
 * through stripQuotes before it is formatted into an uppercased localized sentence. This happens
 * both when the view is built and on every resume, so a network change made in settings shows on
 * return. Continue opens FragEasyLinkInputPwd through the activity's replaceFragment; back pops
 * the fragment back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

public class FragEasyWiFiNotice extends FragEasyLinkBackBase {
    View rootView;

    private TextView wifiNoticeText;
    private TextView label1Text, label2Text;
    private Button okButton, setWifiButton;

    private void initExtras() {
    }

    public void bindSlots() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragEasyLinkInputPwd frg = new FragEasyLinkInputPwd();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frg, true);
            }
        });
        // The SSID text is re-read in onResume when the user comes back from settings.
        setWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the platform Wi-Fi settings screen through the standard settings
                // action. No result is read back.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    public void initUtils() {
        initExtras();
    }

    public void initView() {
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        setWifiButton = (Button) rootView.findViewById(R.id.btn_set_wifi);
        wifiNoticeText = (TextView) rootView.findViewById(R.id.tv_wifi_notice);
        // WifiInfo.getSSID returns the network name wrapped in double quotes when it decodes as
        // UTF-8, which is why the result goes through stripQuotes.
        String ssid = NetworkUtils3.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        // Uppercasing the template also turns a %s placeholder into %S, which Java's formatter
        // treats as an uppercasing string conversion. So the SSID shows in capitals as well:
        // HomeNet becomes HOMENET.
        wifiNoticeText.setText(String.format(ResourceUtils.getString("your mobile device is connected to %s").toUpperCase(),
                ssid));

        label2Text = (TextView) rootView.findViewById(R.id.tv_label2);
        label1Text = (TextView) rootView.findViewById(R.id.tv_label1);
        if(label1Text !=null){
            label1Text.setText(ResourceUtils.getString("Do you want to connect your Wi-Fi music system to this Wi-Fi network? If not, please click the button of\"Change to Different Wi-Fi\"."));
        }
        if(label2Text != null){
            label2Text.setText(ResourceUtils.getString("PLEASE NOTE: Your phone needs to be connected to your router on a 2.4GHz band during setup..."));
        }

        // okButton and setWifiButton are used without null checks, so the layout must contain
        // both. Only the two label texts are optional.
        okButton.setText(ResourceUtils.getString("adddevice_Continue"));
        setWifiButton.setText(ResourceUtils.getString("Change to Different Wi-Fi"));

        // The header keeps only its back control; the title and next control are hidden.
        setPrevTitle(rootView,ResourceUtils.getString("adddevice_BACK").toUpperCase());
        showPrevViewInVisible(rootView,true);
        showHeaderTitleView(rootView,false);
        showNextViewInVisible(rootView,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the formatting from initView so the line matches the current network after
        // returning from settings. It is skipped until initView has found the text view.
        if (wifiNoticeText != null) {
            String ssid = NetworkUtils3.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
            wifiNoticeText.setText(String.format(ResourceUtils.getString("your mobile device is connected to %s").toUpperCase(),
                    ssid));
        }
    }

    @Override
    public void onClickPrev() {
        // Back pops the fragment back stack, returning to the page that pushed this one. It is
        // skipped when the fragment is detached.
        super.onClickPrev();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. initView runs on every call and so re-reads the SSID.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wifi_notice, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

}
