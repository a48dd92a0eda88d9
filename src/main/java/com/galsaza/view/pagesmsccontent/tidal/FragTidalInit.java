/*
 * Decides whether the user is already logged in to Tidal and routes to the matching page. When the
 * static reload flag is set, onResume hides the content and calls loadUserInfo, which shows a
 * loading dialog and asks TidalUserService for the user info of selectedUUID. The callbacks post
 * their UI work to a Handler. The msg of the returned item then selects either the main Tidal page
 * or the login page, each replacing whatever sits in R.id.vfrag. onCreateView inflates the layout
 * only once, then calls initView, bindSlots and initUtils in that order, because bindSlots uses
 * the buttons that initView finds.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import com.zentalia.lpmstidalui.page.FragTidalLogin;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

import tidal.api.TidalSession;
import tidal.api.TidalUserService;

public class FragTidalInit extends FragTidalBase {
    /**
     * Static, so it is shared by all instances. Setting it makes the next onResume of any instance
     * reload the user info instead of just showing the content.
     */
    public static boolean needsReload = false;
    TextView infoText;
    private Button backButton = null;
    private Button loginButton = null;
    private TextView titleView = null;
    private RelativeLayout contentLayout = null;

    private Resources resources = null;

    /**
     * Created when the fragment is constructed. The service callbacks hand their UI work to it
     * through post.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            contentLayout.setVisibility(View.GONE);
            loadUserInfo();
            // Cleared right after the load starts, so one set of the flag causes exactly one
            // reload.
            needsReload = false;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadUserInfo() {
        ResourceUtils.getString("tidal_Loading____");
        // The inherited progItem is reused for both showing and hiding. Only its visible field
        // differs between the two calls.
        if (AppConfig.loadingDialogEnabled) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
        // Hide the loading dialog again after 20 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.loadingDialogEnabled) {
                    progItem.cxt = getActivity();
                    progItem.message = "";
                    progItem.visible = false;
                    progItem.bNavigationBackClick = true;
                    progItem.bAutoDefineDialog = true;
                    showMusicSourceSpecialLoadingDialog(progItem);
                }

            }
        }, 20000);

        // The outcome is chosen by the msg string of the returned item, not by whether the call
        // succeeded.
        TidalUserService.getInstance().fetchUserInfo(selectedUUID, "Tidal", new TidalUserService.UserInfoCallback() {
            @Override
            public void onSuccess(TiDalGetUserInfoItem item) {
                // The dialog is hidden on the callback's own thread, before the routing is posted
                // to the handler.
                if (AppConfig.loadingDialogEnabled) {
                    progItem.cxt = getActivity();
                    progItem.message = "";
                    progItem.visible = false;
                    progItem.bNavigationBackClick = true;
                    progItem.bAutoDefineDialog = true;
                    showMusicSourceSpecialLoadingDialog(progItem);
                }

                if (handler == null) return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The fragment may be detached by the time this posted runnable runs; in
                        // that case nothing is done.
                        if (getActivity() == null) {
                            return;
                        }
                        // Three msg values are handled: "Auto_Define", "not login" and "action
                        // timeout". Any other value leaves this page as it is. For "Auto_Define",
                        // the item is first stored in TidalSession under selectedUUID, and then
                        // the main page is built from it.
                        if (item.msg.equals("Auto_Define")) {
                            TidalSession.getInstance().setUserInfo(selectedUUID, item);
                            if (item == null) return;
                            FragTiDalMain main = new FragTiDalMain();
                            main.setUserInfo(item);
                            // Clearing the back stack first keeps this page from being reached
                            // again with back. The menu is shown only when not in alarm mode.
                            FragmentNavigator.clearBackStack(getActivity());
                            if (!bAlarmMode) {
                                FragmentNavigator.showMenu(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, main, false);


                        } else if (item.msg.equals("not login")) {
                            // Only the "not login" branch restores the content visibility before
                            // switching to the login page.
                            contentLayout.setVisibility(View.VISIBLE);
                            FragTidalLogin login = new FragTidalLogin();
                            FragmentNavigator.clearBackStack(getActivity());
                            if (!bAlarmMode) {
                                FragmentNavigator.showMenu(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, login, false);
                        } else if (item.msg.equals("action timeout")) {
                            FragTidalLogin login = new FragTidalLogin();
                            FragmentNavigator.clearBackStack(getActivity());
                            if (!bAlarmMode) {
                                FragmentNavigator.showMenu(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, login, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (handler == null) return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Checks both that the activity exists and that it is not destroyed before
                        // touching the dialog or views. A failed fetch ends with the content shown
                        // in its empty state.
                        if (!(getActivity() == null) && !getActivity().isDestroyed()) {
                            if (AppConfig.loadingDialogEnabled) {
                                progItem.cxt = getActivity();
                                progItem.message = "";
                                progItem.visible = false;
                                progItem.bNavigationBackClick = true;
                                progItem.bAutoDefineDialog = true;
                                showMusicSourceSpecialLoadingDialog(progItem);
                            }
                            contentLayout.setVisibility(View.VISIBLE);
                            showEmptyView(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bindSlots() {
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the page with the login page first. Afterwards, popAllFragments is
                // called, but only when the host is a MusicContentPagersActivity.
                FragTidalLogin login = new FragTidalLogin();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, login, false);
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).popAllFragments();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the special dialog before leaving, so it does not outlive the page.
                if (AppConfig.loadingDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }
                goBack();
            }
        });

    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontentview);
        backButton = (Button) cview.findViewById(R.id.vback);
        infoText = (TextView) cview.findViewById(R.id.vtxt1);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        loginButton = (Button) cview.findViewById(R.id.vmore);
        loginButton.setVisibility(View.VISIBLE);

        // infoText is the only view checked for null. Every other lookup here is assumed to
        // succeed.
        if (infoText != null) {
            infoText.setText(ResourceUtils.getString("tidal_Please_login_tidal_"));
        }
        loginButton.setText(ResourceUtils.formatText(ResourceUtils.getString("tidal_Login")));
        initPageView(cview);
        // The background is cleared after initPageView has run, so this line decides the login
        // button's final background.
        loginButton.setBackground(null);
        titleView.setText(ResourceUtils.getString("tidal_Please_login_tidal_"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in cview. Later calls return the same view and skip setup,
        // so listeners are bound only once.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_init, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }
}
