/*
 * Hosts the radio.net section's top screen: a title bar with back and search buttons above a
 * two-tab RadioGroup that swaps a Discover page (FragRadionetMain) or a My Radio page
 * (FragMyRadio) into the content container. onCreateView runs initView, bindSlots and initUtils
 * once, in that order, because binding and theming read the views that initView looks up.
 * bindSlots also sets RadioNetApi's host and locale, fetches account info, and logs in again with
 * stored credentials when the saved state allows it. As an observer of RadioNetMessenger, the
 * fragment re-selects the Discover tab after some login and logout messages.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioNetMessenger;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;

import config.ThemeColors;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import radio.RadioAccountState;

import logging.Logger2;

public class FragMain extends FragTabRadioNetBase implements Observer {

    private RadioGroup tabGroup = null;
    private RadioButton discoverTab = null;
    private RadioButton myRadioTab = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Child pages are created lazily and then reused on every tab switch, since nothing in this
     * class clears these fields.
     */
    FragRadionetMain radionetFrag;
    FragMyRadio myRadioFrag;

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment,
     * so work posted here runs on that thread.
     */
    private Handler handler12 = new Handler();
    FragmentActivity activity;
    /**
     * 1 means Discover and 2 means My Radio; updateTabBackground reads it to decide which tab gets
     * the highlight, and the default matches the tab checked at the end of bindSlots.
     */
    private int selectedTab = 1;

    private WhatsNewTrackAdapter listAdapter = null;

    /**
     * Shared by the back and search buttons and told apart by identity; the search page is added
     * into R.id.vfrag, and FragmentNavigator.onFragmentAttached is then given this fragment as
     * well.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragMain.this);
            }
        }
    };

    Drawable tabBackground = null;
    /**
     * The tinted drawable is built once and cached, so later calls only reassign it. Both tabs are
     * cleared first so only the selected tab carries it: with selectedTab 2, Discover ends with no
     * background and My Radio gets the tinted one. If tinting yields null, both tabs stay bare.
     */
    private void updateTabBackground(){
        if(tabBackground == null) {
            Drawable original = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = ResourceUtils.tintDrawable(original, ThemeColors.accentColor);
        }
        discoverTab.setBackground(null);
        myRadioTab.setBackground(null);

        if(tabBackground != null){
            if(selectedTab == 1) {
                discoverTab.setBackground(tabBackground);
            }else if(selectedTab == 2) {
                myRadioTab.setBackground(tabBackground);
            }
        }
    }

    /**
     * Each tab gets its own ColorStateList built from the hint and selected theme colours, so the
     * RadioButton picks its text colour from its state without further calls.
     */
    private void updateTabTextColors(){
        discoverTab.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        myRadioTab.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    private void updateNormalTheme(){
        updateTabTextColors();
        updateTabBackground();
    }


    private void updateTheme(){
        updateNormalTheme();
    }


    @Override
    public void bindSlots() {
        RadioNetMessenger.getInstance().addObserver(this);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch records the tab, creates its page if needed and swaps it into the
                // content container. The swap is skipped when the activity is missing or has no
                // such container, but the highlight below is still updated.
                if (checkedId == discoverTab.getId()) {
                    selectedTab = 1;
                    if (radionetFrag == null) {
                        radionetFrag = new FragRadionetMain();
                    }
                    if (activity != null && activity.findViewById(com.zentalia.lpmsdbkit.R.id.content) != null) {
                        FragmentNavigator.replaceFragment(activity, com.zentalia.lpmsdbkit.R.id.content, radionetFrag, false);
                    }

                } else if (checkedId == myRadioTab.getId()) {
                    selectedTab = 2;
                    if (myRadioFrag == null) {
                        myRadioFrag = new FragMyRadio();
                    }
                    if (activity != null && activity.findViewById(com.zentalia.lpmsdbkit.R.id.content) != null) {
                        FragmentNavigator.replaceFragment(activity, com.zentalia.lpmsdbkit.R.id.content, myRadioFrag, false);
                    }
                }

                updateTabBackground();
            }
        });

        // configure the radio.net API host and locale before requesting the account
        RadioNetApi.apiHost = ResourceUtils.getString("api.radio.net");
        Object[] localeArgs = {ResourceUtils.getString("en_US")};
        // localeUrl is produced by String.format with the looked-up locale string as the only
        // argument.
        RadioNetApi.localeUrl = String.format(RadioNetApi.localeUrlFormat, localeArgs);

        RadioNetApi.getAccountInfo(activity, new RadioNetApi.ResultCallback() {
            @Override
            public void onResult(String errorCode, final int totalPages, List items) {
                Logger2.e("MUZO-UI", "getAnonymousAccount success");
                // Only the registered and logged-in states lead to a new login with the stored
                // username and password; any other stored state leaves the session as it is.
                String state = Util.getRadioNetState(activity);
                if (state.equals(RadioAccountState.STATE_REGISTERED) || state.equals(RadioAccountState.STATE_LOGGED_IN)) {
                    HashMap hmap = Util.getRadioNetCredentials(activity);
                    String username = (String) hmap.get("username");
                    String password = (String) hmap.get("password");

                    Util.login(activity, username, password);
                }
            }

            @Override
            public void onPagedResult(String errorCode, final int totalPages, final int itemsPerPage, List items) {
                Logger2.e("MUZO-UI", "getAnonymousAccount success");
            }

            @Override
            public void onError(Throwable error) {
                Logger2.e("MUZO-UI", "getAnonymousAccount failed");
            }
        });


        // The Discover page is created here and linked back through setMainFragment before the
        // first tab selection, so the tab listener reuses this instance instead of making its own.
        if (radionetFrag == null) {
            radionetFrag = new FragRadionetMain();
            radionetFrag.setMainFragment(this);
        }

        if (myRadioFrag == null) {
            myRadioFrag = new FragMyRadio();
        }

        // Because the listener is already attached, this check runs it whenever the checked tab
        // actually changes; the replace that follows shows the Discover page whether or not the
        // listener ran or found the container.
        tabGroup.check(discoverTab.getId());
        FragmentNavigator.replaceFragment(activity, com.zentalia.lpmsdbkit.R.id.content, radionetFrag, false);
    }

    @Override
    protected void goBack() {
        // When hosted by MusicContentPagersActivity this asks that activity to refresh its left
        // page instead of finishing; any other host activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else
            getActivity().finish();
    }

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        titleView.setText("radio.net");

        tabGroup = cview.findViewById(R.id.rg_tab);
        discoverTab = cview.findViewById(R.id.radio_one);
        myRadioTab = cview.findViewById(R.id.radio_two);

        discoverTab.setText(ResourceUtils.getString("radionet_Discover"));
        myRadioTab.setText(ResourceUtils.getString("radionet_My_Radio"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When cview is already set, the inflated tree is returned as is and setup is skipped, so
        // observer registration and the account request happen once per inflated view. activity is
        // stored before bindSlots, which passes it to RadioNetApi and Util.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_main, null);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler12 == null)
                    return;

                // Posting moves the adapter refresh onto handler12's looper thread, whichever
                // thread notified the observers; nothing happens while listAdapter is null.
                handler12.post(new Runnable() {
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

            // what 1 re-selects Discover, which re-runs the tab listener only if My Radio was
            // checked; 2 changes nothing here; 3 re-selects Discover and stores the logged-out
            // state; any other code is ignored.
            switch (message.what) {
                case 1:
                    //成功登录
                    Logger2.e("MUZO-UI", "radionet 登录成功");
                    tabGroup.check(discoverTab.getId());
                    break;
                case 2:
                    //成功登出
                    break;
                case 3:
                    //失败登出
                    tabGroup.check(discoverTab.getId());
                    Util.setRadioNetState(activity, RadioAccountState.STATE_LOGGED_OUT);
                    break;
            }
        }
    }
}
