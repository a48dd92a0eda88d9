/*
 * Builds the My Radio tab: a greeting line, a login or logout action, and three rows that open the
 * For You, favourite stations and favourite podcasts pages over R.id.vfrag. onCreateView looks up
 * loginView before initView, since initView sets its text, and bindSlots then wires the rows and
 * applies the stored login state. The action swaps between two listeners, one opening the login
 * page and the other asking to confirm logout. Messages from RadioNetMessenger flip the greeting
 * and the action between their logged-in and logged-out forms.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources3.ResourceUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;
import app.statusbar.StatusBarUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioNetMessenger;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouritePodcasts;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouriteStation;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragForYou;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import radio.RadioAccountState;

public class FragMyRadio extends FragTabRadioNetBase implements Observer {

    private Button backButton = null;
    private Button searchButton = null;


    /**
     * Created with the constructing thread's looper; update posts adapter refreshes through it.
     */
    private Handler handler13 = new Handler();
    private Resources resources = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private TextView statusView = null;
    private TextView hintView = null;
    private TextView emptyView = null;
    private TextView footerView = null;

    private ExpendListView expandableList = null;
    private WhatsNewTrackAdapter listAdapter = null;
    private TextView usernameView;

    private RelativeLayout forYouRow;
    private RelativeLayout stationsRow;
    private RelativeLayout podcastsRow;

    private TextView forYouLabel;
    private TextView stationsLabel;
    private TextView podcastsLabel;

    private TextView loginView;

    FragmentActivity activity;

    /**
     * Installed on loginView while logged out; each tap adds a new login page instance.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragRadiodeLogin loginDialog = new FragRadiodeLogin();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, loginDialog, true);
        }
    };

    /**
     * Installed on loginView while logged in. setOnClickListener replaces whichever listener was
     * set before, so only one of the two is active at a time.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLogoutDialog();
        }
    };

    /**
     * Back, search and the three rows are told apart by identity. Each row adds a fresh page into
     * R.id.vfrag with its title from resources and then passes this fragment to
     * FragmentNavigator.onFragmentAttached.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == searchButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragMyRadio.this);
            }else if (v == forYouRow) {
                FragForYou frag = new FragForYou();
                frag.setTitle(ResourceUtils.getString("radionet_For_you"));
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragMyRadio.this);
            }else if (v == stationsRow) {
                FragFavouriteStation frag = new FragFavouriteStation();

                String radionet_Stations = ResourceUtils.getString("radionet_Stations");

                // The stations page starts from an empty list, the localized title and an empty
                // second string.
                frag.setStationData(new ArrayList<>(), radionet_Stations, "");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragMyRadio.this);

            }else if (v == podcastsRow) {
                FragFavouritePodcasts frag = new FragFavouritePodcasts();
                String radionet_Podcasts = ResourceUtils.getString("radionet_Podcasts");

                frag.setInitData(new ArrayList<>(), radionet_Podcasts);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragMyRadio.this);

            }
        }
    };

    /**
     * Uses EnterNameDialog as a yes/no prompt whose title, message and Cancel/Log out labels all
     * come from resources, with both buttons shown. Confirm dismisses the dialog and then calls
     * Util.logout; nothing here changes this page's UI, which is switched back only in update when
     * a what 2 message arrives.
     */
    public void showLogoutDialog(){
        EnterNameDialog dlg = new EnterNameDialog(activity);
        String radionet_Logout = ResourceUtils.getString("radionet_Logout");
        String radionet_Would_you_like_to_log_out_ = ResourceUtils.getString("radionet_Would_you_like_to_log_out_");
        String radionet_Cancel = ResourceUtils.getString("radionet_Cancel");
        String radionet_Log_out = ResourceUtils.getString("radionet_Log_Out");


        dlg.setTitleText(radionet_Logout);
        dlg.setAliasText(radionet_Would_you_like_to_log_out_);
        dlg.setButtonTexts(radionet_Cancel, radionet_Log_out);
        dlg.setCancelVisible(true);
        dlg.setConfirmVisible(true);
        dlg.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {

            @Override
            public void onCancel(Dialog d) {
                d.dismiss();
            }

            @Override
            public void onConfirm(Dialog d) {
                d.dismiss();
                Util.logout(activity);
            }
        });

        dlg.show();
    }

    @Override
    public void bindSlots() {
        // The login listener is set first as the default; the logged-in branch below replaces it.
        loginView.setOnClickListener(loginClickListener);
        forYouRow.setOnClickListener(menuClickListener);
        stationsRow.setOnClickListener(menuClickListener);
        podcastsRow.setOnClickListener(menuClickListener);

        // bindSlots runs only when cview was null, so this registration happens once per inflated
        // view.
        RadioNetMessenger.getInstance().addObserver(this);

        // Only STATE_LOGGED_IN restores the logged-in form; any other stored state, registered
        // included, keeps the login action. The name shown is the username entry of the stored
        // credentials.
        if (Util.getRadioNetState(activity).equals(RadioAccountState.STATE_LOGGED_IN)) {
            HashMap<String, String> hmap = Util.getRadioNetCredentials(activity);
            String username = hmap.get("username");
            String password = hmap.get("password");

            usernameView.setText(username);
            loginView.setText(ResourceUtils.getString("radionet_Logout"));
            loginView.setOnClickListener(logoutClickListener);

        }
    }

    @Override
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else
            getActivity().finish();
    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    @Override
    public void initView() {
        // Every lookup here goes through cview, so onCreateView must inflate it first; loginView
        // was already looked up there.
        resources = WAApplication.instance.getResources();
        usernameView = cview.findViewById(R.id.vName4);
        forYouLabel = cview.findViewById(R.id.vName1);
        stationsLabel = cview.findViewById(R.id.vName2);
        podcastsLabel = cview.findViewById(R.id.vName3);
        forYouRow = cview.findViewById(com.youth.banner.R.id.line1);
        stationsRow = cview.findViewById(R.id.line2);
        podcastsRow = cview.findViewById(com.youth.banner.R.id.line3);

        forYouLabel.setText(ResourceUtils.getString("radionet_For_you"));
        stationsLabel.setText(ResourceUtils.getString("radionet_Stations"));
        podcastsLabel.setText(ResourceUtils.getString("radionet_Podcasts"));
        usernameView.setText(ResourceUtils.getString("radionet_Hello_"));
        loginView.setText(ResourceUtils.getString("radionet_Login"));

        initPageView(cview);

        // onCreateView does not call initUtils, so this is where the status bar padding is set for
        // this page.
        StatusBarUtils.setStatusBarPadding(cview, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while cview is null; a later call returns the same tree with its
        // listeners and observer registration intact.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_my_radio, null);
            activity = getActivity();
            loginView = cview.findViewById(R.id.login);
            initView();
            bindSlots();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Has no body, so initUtils adds nothing beyond the base setup.
     */
    private void updateTheme(){
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler13 == null)
                    return;

                // Moves the adapter refresh onto handler13's thread; nothing happens while
                // listAdapter is null.
                handler13.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }


        if (data instanceof Message) {
            Message message = (Message) data;
            switch (message.what) {
                case 1:
                    //成功登录
                    HashMap<String, String> obj = (HashMap<String, String>) message.obj;
                    String username = obj.get("login");
                    usernameView.setText(username);
                    loginView.setText(ResourceUtils.getString("radionet_Logout"));
                    loginView.setOnClickListener(logoutClickListener);

                    break;
                case 2:
                    //成功登出
                    usernameView.setText(ResourceUtils.getString("radionet_Hello_"));
                    loginView.setText(ResourceUtils.getString("radionet_Login"));
                    loginView.setOnClickListener(loginClickListener);
                    FragRadiodeLogin loginDialog = new FragRadiodeLogin();
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, loginDialog, true);
                    break;
            }
        }
    }
}
