/*
 * Lets the user create a radio.net account. It reuses the login layout with the sign-up and
 * skip-registration controls hidden. The trimmed e-mail and the password are posted with the API
 * key to the register endpoint, and a loading view covers the request. A reply with a code below
 * 300 saves the credentials, marks the account registered and pops the page. Every other outcome
 * only removes the loading view, so the user stays on the form with what they typed.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;

import java.util.ArrayList;
import java.util.List;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import radio.RadioAccountState;

/**
 * Registers a radio.net account with an e-mail address and a password; a registered account is
 * kept as the app's radio.net login and the page closes.
 */
public class FragRadiodeSignup extends FragTabRadioNetBase {
    private EditText nameField = null;
    private EditText passwordField = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview survives view re-creation, so inflating and wiring happen only on the first call;
        // later calls return the same tree.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_login, null);
            initView();
            bindSlots();
        }
        return cview;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("radionet_Sign_up"));
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        cview.findViewById(R.id.signup).setVisibility(View.GONE);
        cview.findViewById(R.id.continuewithoutregistration).setVisibility(View.GONE);
        // signup reads these two fields, so they must be bound before the confirm button can be
        // tapped.
        nameField = cview.findViewById(R.id.veditname);
        passwordField = cview.findViewById(R.id.veditpwd);
        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        cview.findViewById(R.id.vconfirm).setOnClickListener(v -> signup());
    }

    private void signup() {
        // Only the name is trimmed; spaces in a password are sent as typed.
        final String username = nameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        // An empty name or password sends nothing and shows nothing: the tap is simply ignored.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        String url = String.format("https://%s/info/partner_v3/user/register", RadioNetApi.apiHost);
        // The list called params is passed last to postFormWithHeadersCallback and carries the
        // login, password and apikey values, while headers carries only Accept-Language.
        List<HttpApiBase.HttpHeader> params = new ArrayList<>();
        params.add(new HttpApiBase.HttpHeader("login", username));
        params.add(new HttpApiBase.HttpHeader("password", password));
        params.add(new HttpApiBase.HttpHeader("apikey", RadioNetApi.apiKey));
        List<HttpApiBase.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));
        // Each path below ends by dismissing this view: onError, a rejected success that calls
        // onError, and the accepted success.
        showLoadingView();
        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // The view change is queued through handler rather than done inside the network
                // callback.
                handler.post(() -> dismissLoadingView());
            }

            @Override
            public void onSuccess(Object rsp) {
                // A reply that is not an ApiResponse counts as a failure, as does any code of 300
                // or more. For example, code 200 registers, while 302 or 409 goes to onError with
                // the loading view dismissed.
                if (!(rsp instanceof ApiResponse) || ((ApiResponse) rsp).code >= 300) {
                    onError(new Exception("register failed"));
                    return;
                }
                // The credentials and the STATE_REGISTERED state are saved before the UI post, so
                // they are stored even if the page is gone by the time the post runs.
                Util.saveRadioNetCredentials(getActivity(), username, password);
                Util.setRadioNetState(getActivity(), RadioAccountState.STATE_REGISTERED);
                handler.post(() -> {
                    dismissLoadingView();
                    FragmentNavigator.popTopFragment(getActivity());
                });
            }
        }, headers, params);
    }
}
