package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zentalia.statisticslibrary.StatisticManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;
import app.ui.pageheader.PageThemer;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

/**
 * Builds the About page: it fills contact and version text, themes the header and status bar, and
 * wires back and version taps. onCreateView inflates or reuses one root view, then calls initView
 * to find and fill views, bindSlots to attach listeners, and initUtils to colour the page, in that
 * order. For a Chinese-language phone it also shows a two-row list that opens service-agreement or
 * privacy PolicyFragments. Tapping the version text ten times with at most one second between taps
 * turns on debug mode for the whole app and for the statistics library.
 */
public class LogoFragment extends FragTabBackBase {
    private TextView versionNoteView;
    private TextView versionView;
    private Resources resources = null;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private TextView descriptionView;
    private TextView authorView;
    private TextView websiteView;
    private Button upgradeButton;
    private View headerView;


    private View rootView;
    private ListView policyList;
    /**
     * Together these count quick taps on the version text; lastClickTime holds the previous tap in
     * epoch milliseconds.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    /**
     * Sets the global AppConfig.debugMode flag. It adds the "_Debug" suffix to the shown version
     * only if the text is non-empty and lacks it, so repeated calls do not stack suffixes. It also
     * turns on the statistics library's debug switch for this activity.
     */
    private void enableDebugMode() {
        AppConfig.debugMode = true;
        String version = versionView.getText().toString();
        if (!TextUtils.isEmpty(version) && !version.contains("_Debug")) {
            version += "_Debug";
            versionView.setText(version);
        }
        StatisticManager.getInstance().setSwitchDebug(true, getActivity());
    }

    TextView companyView, addressView, cityView, countryView, phoneView, faxView, emailView, websiteLinkView, dunsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and reused. On recreation it is first detached from its old
        // parent, if it still has one, since a view that has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_logo_audiopro, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // bindSlots and initUtils depend on views that initView looks up, such as upgradeButton,
        // versionView and policyList, so this call must come first.
        initView();

        bindSlots();

        initUtils();

        return rootView;
    }

    /**
     * The nine contact fields are optional in the layout and are filled only when found. The
     * header, version and upgrade views are used without checks, so the layout must provide them.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        companyView = (TextView) rootView.findViewById(R.id.vtxt1);
        addressView = (TextView) rootView.findViewById(R.id.vtxt2);
        cityView = (TextView) rootView.findViewById(R.id.vtxt3);
        countryView = (TextView) rootView.findViewById(R.id.vtxt4);
        phoneView = (TextView) rootView.findViewById(R.id.vtxt5);
        faxView = (TextView) rootView.findViewById(R.id.vtxt6);
        emailView = (TextView) rootView.findViewById(R.id.vtxt7);
        websiteLinkView = (TextView) rootView.findViewById(R.id.vtxt8);
        dunsView = (TextView) rootView.findViewById(R.id.vtxt9);

        if (companyView != null) {
            companyView.setText(ResourceUtils.getString("Sample Sound GmbH"));
        }
        if (addressView != null) {
            addressView.setText(ResourceUtils.getString("Musterweg 1"));
        }
        if (cityView != null) {
            cityView.setText(ResourceUtils.getString("D-00000 Exampletown"));
        }
        if (countryView != null) {
            countryView.setText(ResourceUtils.getString("Germany"));
        }
        if (phoneView != null) {
            phoneView.setText(ResourceUtils.getString("+49 (0)000 / 000 00-0"));
        }
        if (faxView != null) {
            faxView.setText(ResourceUtils.getString("+49 (0)000 / 000 00-1"));
        }
        if (emailView != null) {
            emailView.setText(ResourceUtils.getString("info@company.example"));
        }
        if (websiteLinkView != null) {
            websiteLinkView.setText(ResourceUtils.getString("www.company.example"));
        }
        if (dunsView != null) {
            dunsView.setText(ResourceUtils.getString("D-U-N-S® number 000000000"));
        }
        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        descriptionView = (TextView) rootView.findViewById(R.id.vdescrip);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the unused more button's space in the header, while the description view
        // is removed from layout with GONE.
        moreButton.setVisibility(View.INVISIBLE);

        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }

        authorView = (TextView) rootView.findViewById(R.id.txt_author);
        websiteView = (TextView) rootView.findViewById(R.id.txt_website);
        versionView = (TextView) rootView.findViewById(R.id.app_version);
        versionNoteView = (TextView) rootView.findViewById(R.id.app_version_note);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
        upgradeButton.setText(ResourceUtils.getString("devicelist_Upgrade"));
        // The version line reads "label:version", with "_Debug" appended when debug mode was
        // already on before the page opened.
        String appVersion = WAApplication.instance.getSystemInfo();
        if (AppConfig.debugMode) {
            appVersion += "_Debug";
        }
        versionView.setText(ResourceUtils.getString("setting_Ver") + ":" + appVersion);
        versionView.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView.setText(ResourceUtils.getString("setting_About"));
        new PageThemer().initPageView(rootView);
        upgradeButton.setText(ResourceUtils.getString("devicelist_Upgrade"));
        // The note and the upgrade button are hidden together when version notes are off. When
        // notes are on, the button also needs upgradeEnabled; INVISIBLE keeps both views' space
        // either way.
        if (!AppConfig.showVersionNote) {
            versionNoteView.setVisibility(View.INVISIBLE);
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            versionNoteView.setVisibility(View.VISIBLE);
            if (AppConfig.upgradeEnabled) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }
        }
        // policyList is looked up and shown only for Chinese; bindSlots checks the same condition
        // before using it, so the field stays null otherwise.
        if (UserPhoneInfo.isLanguageZH()) {
            policyList = (ListView) rootView.findViewById(R.id.vlist);
            policyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindSlots() {
        // Returning true consumes every touch on the root, so taps on empty parts of this page do
        // not reach views underneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 防止穿透，所以这里就加了一个onTouchListener
                return true;
            }
        });
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackKeyDown();
            }
        });

        upgradeButton.setOnClickListener(v -> onUpgradeClicked(v));

        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int index) {
                return null;
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView1 = convertView;
                TextView txtView = null;
                if (convertView == null) {
                    convertView1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_logo_menu_setting, null);
                    txtView = (TextView) convertView1.findViewById(R.id.vitem);
                    convertView1.setTag(txtView);
                } else {
                    txtView = (TextView) convertView.getTag();
                }
                txtView.setText(ResourceUtils.getString("setting_Disclaimer_and_privacy_information"));

                return convertView1;
            }

        };

        // The list gets two rows and a click listener only under the same Chinese-language check
        // that made policyList visible.
        if (UserPhoneInfo.isLanguageZH()) {
            policyList.setAdapter(new AboutListAdapter());
            policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                    // Row 0 opens policy type 0 (service agreement) and row 1 opens type 1
                    // (privacy). useSettingFragContainer picks whether the fragment goes into
                    // R.id.vfrag_setting or R.id.vcontent.
                    if (index == 0) {
                        PolicyFragment policy = new PolicyFragment();
                        policy.setPolicyType(0);
                        if (AppConfig.useSettingFragContainer) {
                            FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, policy, true);
                        } else {
                            FragmentNavigator.addFragment(getActivity(), R.id.vcontent, policy, true);
                        }
                    } else if (index == 1) {
                        PolicyFragment policy = new PolicyFragment();
                        policy.setPolicyType(1);
                        if (AppConfig.useSettingFragContainer) {
                            FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, policy, true);
                        } else {
                            FragmentNavigator.addFragment(getActivity(), R.id.vcontent, policy, true);
                        }

                    }

                }
            });
        }

        versionView.setOnClickListener(v -> onVersionClicked(v));
    }

    private void onUpgradeClicked(View v) {
        getActivity();
    }

    /**
     * Uses a one-second window. A tap more than 1000 ms after the previous one resets the count to
     * 0, and a quicker tap increments it. So the first tap gives 0, the tenth quick tap gives 9,
     * and debug mode is enabled then. Each further quick tap calls enableDebugMode again.
     */
    private void onVersionClicked(View view) {
        // 彩蛋: click 9 times quickly then enable DEBUG
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            clickCount = 0;
        } else {
            clickCount++;
            if (clickCount >= 9) {
                ToastUtils.showLong("Enter debug mode");
                enableDebugMode();
            }
        }
        lastClickTime = now;
    }

    /**
     * Sets a fixed background drawable and white version text, overriding whatever colour
     * PageThemer gave the version view.
     */
    private void updateTheme() {
        rootView.setBackgroundResource(R.drawable.global_backgound_an);
        versionView.setTextColor(resources.getColor(R.color.white));
    }

    /**
     * Gives the two rows of the Chinese policy list. The TextView is stored as the row tag so
     * recycled rows skip the lookup; its colour is set only on inflation. Row text is set only for
     * Chinese, which is the only case in which this adapter is attached.
     */
    class AboutListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View convertView1 = convertView;
            TextView tvName = null;
            if (convertView == null) {
                convertView1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_about_dec_impr, null);
                tvName = (TextView) convertView1.findViewById(R.id.tvName);
                tvName.setTextColor(ThemeColors.shadowColor);
                convertView1.setTag(tvName);
            } else {
                tvName = (TextView) convertView.getTag();
            }
            if (UserPhoneInfo.isLanguageZH()) {
                if (position == 0) {
                    tvName.setText(ResourceUtils.getString("服务协议"));
                } else if (position == 1) {
                    tvName.setText(ResourceUtils.getString("隐私政策"));
                }
            }

            return convertView1;
        }

    }

    /**
     * Pads the root below the status bar and colours the status bar with the dialog background
     * colour.
     */
    @Override
    public void initUtils() {
        // 设置状态颜色
        updateTheme();
        StatusBarUtils.setStatusBarPadding(rootView, true);
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.dialogBackgroundColor);
    }

    /**
     * When hosted by ContainerActivity this page is the whole screen, so back finishes the
     * activity; otherwise it only pops the top fragment and leaves the host open.
     */
    @Override
    public void onBackKeyDown() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
