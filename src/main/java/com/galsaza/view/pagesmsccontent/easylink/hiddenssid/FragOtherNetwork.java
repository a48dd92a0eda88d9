/*
 * Lets the user enter a hidden network by hand for direct set-up and passes it to the connecting
 * step. The security choice lives in an APViewModel scoped to the activity, so this page and
 * FragSelectSecurity (opened by tapping the security value) share it; onCreate defaults it to WPA2
 * when it is unset. Every text change re-runs isNextEnabled, which enables or disables Next.
 * onNextClicked stores the network as LinkDeviceAddActivity.selectedApScanItem and the password in
 * the activity's wifiName, then moves to LINK_DIRECTEZ4_CONNECTING.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProvider;

import com.galsaza.AudioPro.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.AuthKey;

import java.nio.charset.StandardCharsets;

import app.resources3.ResourceUtils;
import config.ThemeColors;
import veltefen.DeviceSourceLabels;

/**
 * Direct setup: a network typed in by hand (hidden SSID): name, security (picked on
 * FragSelectSecurity) and password. Next hands it to the connecting step as the chosen network.
 */
public class FragOtherNetwork extends FragDirectLinkBase {
    private View rootView;
    private APViewModel viewModel;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView securityValue;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Using requireActivity() as the owner lets the view model outlive this fragment, so a
        // value picked on FragSelectSecurity is still present when this page is built again.
        viewModel = new ViewModelProvider(requireActivity()).get(APViewModel.class);
        // Set only when empty, so a choice made earlier is not reset to WPA2 when this fragment is
        // created again.
        if (viewModel.getAuthLiveData().getValue() == null) {
            viewModel.getAuthLiveData().setValue(AuthKey.INSTANCE.getWpa2());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_setup_other_network, null);
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("newadddevice_Other_Network"));

        ssidEdit = rootView.findViewById(R.id.et_ssid);
        passwordEdit = rootView.findViewById(R.id.et_password);
        securityValue = rootView.findViewById(R.id.tv_security);
        nextButton = rootView.findViewById(R.id.btn_next);
        ((TextView) rootView.findViewById(R.id.ssid_label)).setText(ResourceUtils.getString("newadddevice_Network_name_"));
        ((TextView) rootView.findViewById(R.id.security_label)).setText(ResourceUtils.getString("newadddevice_Security_"));
        ((TextView) rootView.findViewById(R.id.password_label)).setText(ResourceUtils.getString("adddevice_Password_"));
        ssidEdit.setHint(ResourceUtils.getString("adddevice_Please_enter_name"));
        passwordEdit.setHint(ResourceUtils.getString("newadddevice_Enter_password_"));
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        rootView.findViewById(R.id.username_layout).setVisibility(View.GONE);

        // Read when the view is built. The password row is hidden for the none type, whose
        // password is never sent.
        String auth = viewModel.getAuthLiveData().getValue();
        securityValue.setText(auth);
        rootView.findViewById(R.id.password_layout)
                .setVisibility(AuthKey.INSTANCE.getNone().equals(auth) ? View.GONE : View.VISIBLE);

        // One watcher serves both fields because a change to either can flip the result of
        // isNextEnabled; only afterTextChanged does any work.
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(isNextEnabled());
            }
        };
        ssidEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        ((ToggleButton) rootView.findViewById(R.id.pwd_toggle)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // TYPE_CLASS_TEXT is combined with the variation because a variation alone carries no
            // input class.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Puts the cursor at the end of the text after the type change, so typing continues
            // after the existing characters.
            passwordEdit.setSelection(passwordEdit.getText().length());
        });
        securityValue.setOnClickListener(v -> ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragSelectSecurity(), true));
        nextButton.setOnClickListener(v -> onNextClicked());

        applyStepTheme(rootView);
        nextButton.setTextColor(ThemeColors.menuTextColor);
        // Sets the starting state, since the watchers fire only on later edits; for example, an
        // empty name leaves Next disabled.
        nextButton.setEnabled(isNextEnabled());
        return rootView;
    }

    /** A name is needed; WEP needs a password, WPA personal one of at least 8 characters. */
    private boolean isNextEnabled() {
        // Example: with WPA2 and the name "home", a 7-character password gives false and an
        // 8-character one gives true; none needs only the name. A security key that is none of
        // none, WEP or WPA personal never enables Next.
        String auth = viewModel.getAuthLiveData().getValue();
        int pwdLength = passwordEdit.getText().length();
        return ssidEdit.getText().length() > 0
                && (AuthKey.INSTANCE.getNone().equals(auth)
                || (AuthKey.INSTANCE.getWep().equals(auth) && pwdLength > 0)
                || (AuthKey.INSTANCE.isWpaPersonal(auth) && pwdLength >= 8));
    }

    private void onNextClicked() {
        // Without the set-up activity there is nowhere to store the network or any step to go to,
        // so the tap does nothing.
        if (!(getActivity() instanceof LinkDeviceAddActivity)) {
            return;
        }
        String auth = viewModel.getAuthLiveData().getValue();
        ApScanItem item = new ApScanItem();
        // The name is kept as hex of its UTF-8 bytes, so a non-ASCII name is carried as its byte
        // values rather than as characters.
        item.SSID = ByteStringUtils.bytesToHex(ssidEdit.getText().toString().getBytes(StandardCharsets.UTF_8));
        // Turns the chosen key into its label through keyToLabel; a key missing from that map
        // leaves Auth null.
        item.Auth = AuthKey.INSTANCE.getKeyToLabel().get(auth);
        item.Encry = "";
        LinkDeviceAddActivity.selectedApScanItem = item;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // With no security the password row is hidden, so any text left in the field is ignored
        // and an empty string is stored instead.
        activity.wifiName = AuthKey.INSTANCE.getNone().equals(auth) ? "" : passwordEdit.getText().toString();
        activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        FragmentNavigator.popTopFragment(getActivity());
    }
}
