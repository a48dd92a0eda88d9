/*
 * Runs the radio-service login screen. It prefills saved credentials, validates input and posts
 * the login, and it also lets the user skip or open sign-up. onCreateView inflates the layout once
 * and reuses it, and on every call it runs initView, bindSlots and initUtils. A successful login
 * saves the credentials, stores the logged-in state, broadcasts what=1 through RadioNetMessenger
 * and pops the screen. Skipping broadcasts what=3. An incoming what=0 message fills both fields.
 * hostActivity is captured in onCreate and used by the callbacks for storage, dialogs and
 * navigation.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioNetMessenger;

import app.net.retry.HttpApiBase;
import app.net.retry.ApiResponse;
import app.net.retry.HttpClient2;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;
import com.galsaza.action.skin.SkinConstants;
import radio.RadioAccountState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragRadiodeLogin extends FragTabRadioNetBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView nameHintView = null;
    private TextView skipButton;
    private TextView signupView;
    private TextView haveAccountView;
    private EditText usernameField = null;
    private EditText passwordField = null;
    private Button loginButton;
    private Resources resources = null;

    /**
     * Set in onCreate, so it exists before onCreateView and the network callbacks that use it.
     */
    private FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A reused cview is detached from its old parent first, since a view can have only one
        // parent.
        if (this.cview == null) {
            this.cview = layoutInflater.inflate(R.layout.frag_radiode_login, null);
        } else if (this.cview.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.cview.getParent();
            parent.removeView(this.cview);
        }

        // Runs on every call, not only the first inflation, so the fields are looked up, texted
        // and refilled each time.
        initView();
        bindSlots();
        initUtils();
        return this.cview;
    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        nameHintView = (TextView) cview.findViewById(R.id.vtxt_name);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.GONE);
        this.initPageView(cview);
        skipButton = (TextView) cview.findViewById(R.id.continuewithoutregistration);
        signupView = (TextView) cview.findViewById(R.id.signup);
        haveAccountView = (TextView) cview.findViewById(com.youth.banner.R.id.left);
        usernameField = (EditText) cview.findViewById(R.id.veditname);
        passwordField = (EditText) cview.findViewById(R.id.veditpwd);
        loginButton = (Button) cview.findViewById(R.id.vconfirm);

        titleView.setText(ResourceUtils.getString("radionet_Login"));
        setEmptyText(cview, ResourceUtils.getString("radionet_No_Result"));
        // The empty view is hidden here and never shown on this screen.
        showEmptyView(false);

        usernameField.setHint(ResourceUtils.getString("radionet_Username"));
        passwordField.setHint(ResourceUtils.getString("radionet_Password"));
        loginButton.setText(ResourceUtils.getString("radionet_Login"));
        skipButton.setText(ResourceUtils.getString("radiode_Continue_without_registration"));
        haveAccountView.setText(ResourceUtils.getString("radionet_Don_t_have_an_account_"));
        signupView.setText(ResourceUtils.getString("radionet_Sign_up_now"));
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        // Fields are prefilled only in the three not-logged-in states; when logged in they keep
        // whatever they held. Saved values are read under the keys "username" and "password".
        String state = Util.getRadioNetState(hostActivity);
        if (state.equals(RadioAccountState.LOGGED_OUT) ||
                state.equals(RadioAccountState.NOT_LOGGED_IN) || state.equals(RadioAccountState.LOGIN_EXPIRED))
        {
            HashMap credentials = Util.getRadioNetCredentials(hostActivity);
            String username = (String) credentials.get("username");
            String password = (String) credentials.get("password");
            usernameField.setText(username);
            passwordField.setText(password);
        }

        updateTheme();
    }

    @Override
    public void updateThemeWisound() {

    }

    private void updateTheme() {
        usernameField.setTextColor(ThemeColors.titleTextColor);
        passwordField.setTextColor(ThemeColors.titleTextColor);
        nameHintView.setTextColor(ThemeColors.titleTextColor);
        signupView.setTextColor(ThemeColors.accentColor);

        // The button background is tinted with a color list built from progressColor and
        // seekBarColor.
        Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        background = ResourceUtils.wrapDrawable(background);
        background = ResourceUtils.tintDrawableList(
                background,
                ResourceUtils.createBackgroundColorList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        loginButton.setBackground(background);
    }

    /**
     * Login, password and API key travel as headers, with Accept-Language in a separate list; the
     * call takes accepts before headers.
     */
    private void submitLogin(String username, String password) {
        String url = String.format("https://%s/info/partner_v3/user/login",
                RadioNetApi.apiHost);
        List headers = new ArrayList<>();
        headers.add(new HttpApiBase.HttpHeader("login", username));
        headers.add(new HttpApiBase.HttpHeader("password", password));
        headers.add(new HttpApiBase.HttpHeader("apikey", RadioNetApi.apiKey));

        List accepts = new ArrayList<>();
        accepts.add(new HttpApiBase.HttpHeader("Accept-Language", UserPhoneInfo.getAcceptLanguage()));

        HttpClient2.getInstance().postFormWithHeadersCallback(url, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                // Both outcomes dismiss the loading view first, so it clears even when nothing
                // else happens.
                dismissLoadingView();
                error.printStackTrace();
                WAApplication.instance.showDialogTip(hostActivity, true, ResourceUtils.getString("login_failed"));
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingView();
                // A null result leaves the screen open with nothing saved.
                if (data == null) {
                    return;
                }

                // the response body is not read; only its type is checked
                ApiResponse response = (ApiResponse) data;
                // Credentials and the logged-in state are stored before the broadcast and the pop,
                // so observers see the new state.
                Util.saveRadioNetCredentials(hostActivity, username, password);
                Util.setRadioNetState(hostActivity, RadioAccountState.LOGGED_IN);

                // what 1 marks a successful login, and the map carries login, pass and state.
                Message msg = new Message();
                msg.what = 1;
                HashMap map = new HashMap<>();
                map.put("login", username);
                map.put("pass", password);
                map.put("state", RadioAccountState.LOGGED_IN);
                msg.obj = map;
                RadioNetMessenger.getInstance().dispatchMessage(msg);

                FragmentNavigator.popTopFragment(hostActivity);
            }
        }, accepts, headers);
    }

    /**
     * Clears focus and hides the soft keyboard only when the input method is active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Drops focus and hides the keyboard for both fields before leaving.
                cview.clearFocus();
                hideKeyboard(usernameField);
                hideKeyboard(passwordField);

                goBack();
            } else if (v == moreButton) {
            } else if (v == skipButton) {
                // what 3 signals a skip and carries no payload.
                Message msg = new Message();
                msg.what = 3;
                RadioNetMessenger.getInstance().dispatchMessage(msg);

                FragmentNavigator.popTopFragment(hostActivity);
            } else if (v == signupView) {
                FragRadiodeSignup fragSignup = new FragRadiodeSignup();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSignup, true);
            } else if (v == loginButton) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();

                // Username is checked before password, so a blank username shows only its own tip
                // and nothing is sent.
                if (StringUtils.isBlank(username)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_The_username_can_t_be_empty"));
                    return;
                }
                if (StringUtils.isBlank(password)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("radionet_The_password_can_t_be_empty"));
                    return;
                }

                // The loading view stays until one of submitLogin's callbacks dismisses it.
                showLoadingView();
                submitLogin(username, password);
            }
        }
    };

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        signupView.setOnClickListener(clickListener);
        // A touch on the background while it has focus clears focus and hides the keyboard.
        // Returning false leaves the touch unconsumed.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cview.hasFocus()) {
                    cview.clearFocus();
                    hideKeyboard(usernameField);
                    hideKeyboard(passwordField);
                }
                return false;
            }
        });

        // Registers with the messenger whose messages update handles.
        RadioNetMessenger.getInstance().addObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // updateThemeWisound is what runs on a skin change.
        if (data instanceof SkinConstants) {
            updateThemeWisound();
        }

        if (data instanceof Message) {
            Message msg = (Message) data;
            // what 0 fills the fields from a HashMap keyed "login" and "pass", the same keys this
            // screen uses for what=1.
            if (msg.what == 0) {
                HashMap map = (HashMap) msg.obj;
                String username = (String) map.get("login");
                String password = (String) map.get("pass");
                usernameField.setText(username);
                passwordField.setText(password);
            }
        }
    }
}
