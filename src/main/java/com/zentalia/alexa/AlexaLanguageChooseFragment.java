/*
 * Shows the Alexa languages for a device and lets the user change the active one. onCreateView
 * binds the views, wires clicks and fills the adapter with the built-in list or, when remote
 * languages are enabled, with the list fetched from the device. onActivityCreated then asks the
 * device for its current language (and, in the new layout, its country) to mark the active row.
 * Picking another row opens a confirmation dialog that sends the language, and in the new layout
 * the country, before moving on to an Alexa options page; picking the active row goes there
 * directly.
 */
package com.zentalia.alexa;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.utils.JsonUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.statusbar.StatusBarUtils;

import alexa.AlexaAccountApi;

import logging.Logger2;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppConfig.isNewLayout switches the page and row layouts, the list header, the item-click offset
 * and how the active row is marked; in that mode a selection is identified by language code plus
 * country, otherwise by language code alone.
 */
public class AlexaLanguageChooseFragment extends BaseAlexaFragment {

    /**
     * Root of the inflated page, set in onCreateView; initView, initUtils, updateNormalTheme and
     * onResume all read it, so they must run after inflation.
     */
    private View rootView = null;
    public Resources resources = null;
    private ListView languageList;
    /**
     * Replaced with a fresh instance each time remote languages load, so callbacks read this field
     * at call time and always reach the adapter currently on the list.
     */
    private LanguageAdapter languageAdapter;
    private TextView hintView;
    private TextView subHintView;
    private ImageView settingIcon;

    /**
     * New Layout
     */
    private Button confirmButton;
    /**
     * Inflated in initView for every layout but only added to the ListView in the new layout,
     * where it becomes position 0 and shifts every click position by one.
     */
    View headerView;
    private TextView descView;

    /**
     * Language code the device reported, stored by fetchCurrentLanguage; onLanguageSelected
     * compares against it to skip the dialog when the user picks what is already active. Stays
     * empty until that fetch succeeds.
     */
    private String currentLanguage = "";
    /**
     * Country the device reported, set by loadAlexaCountry in the new layout; an "unknown command"
     * or "failed" reply is stored as an empty string.
     */
    private String currentCountry = "";


    private TextView deviceNameView = null;
    /**
     * Target device data, given through setDataInfo; initView and every device request read it,
     * and several paths return early or fall back to the local list when it is null.
     */
    DataInfo dataInfo = null;
    private boolean fromEzlink = false;

    /**
     * open the Alexa options page
     */
    final void openAlexaOptions(DeviceItem item) {
        // From the Ezlink flow a null device item stops navigation. Otherwise both branches pick
        // the same destination: the Amazon option page when AppConfig.showAmazonOptionPage is set,
        // else AlexaOptions_Far, each handed the same dataInfo.
        if (isFromEzlink()) {

            if (item == null) {
                return;
            }
            if (AppConfig.showAmazonOptionPage) {
                openAmazonOptionPage();
                return;
            }
            AlexaOptions_Far far = new AlexaOptions_Far();
            far.setDataInfo(dataInfo);
            showFragment(far, false);


        } else {

            if (AppConfig.showAmazonOptionPage) {
                openAmazonOptionPage();
                return;
            }
            AlexaOptions_Far far = new AlexaOptions_Far();
            far.setDataInfo(dataInfo);
            showFragment(far, false);

        }
    }


    /**
     * Fetches the device's supported languages and rebuilds the adapter. defaultList is the
     * locally built list, already carrying the new-layout header, and is shown on any failure or
     * when there is no device item.
     */
    private void loadAlexaLanguages(final List defaultList) {
        if (dataInfo != null && dataInfo.deviceItem != null) {
            showLoadingView();
            AlexaAccountApi.fetchAlexaLanguages(dataInfo.deviceItem, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // A null result, a non-ApiResponse result and the "unknown command" body are
                    // all routed to onFailure, so each ends in the same fallback to defaultList.
                    if (result == null) {
                        onFailure(new Exception("response is null"));
                        return;
                    }
                    ApiResponse responseitem = result instanceof ApiResponse ? (ApiResponse) result : null;
                    if (responseitem == null) {
                        onFailure(new Exception("responseitem is null"));
                        return;
                    }
                    String body = responseitem.body;

                    if (body.equals("unknown command")) {
                        onFailure(new Exception("unknown command"));
                        return;
                    }
                    List languageList = new ArrayList();
                    // The body is parsed as a JSON array of strings; each entry is trimmed and
                    // turned into an AlexaLanItem, and entries whose parsed name is empty are
                    // dropped. A null or empty array falls back to the built-in list instead.
                    String[] list = (String[]) JsonUtils.Companion.getInstance().fromJson(body, String[].class);
                    if (list == null || list.length == 0) {
                        languageList = AmazonAlexaHelper.getAlexaLanguages();
                    } else {
                        for (int i = 0; i < list.length; i++) {
                            AlexaLanItem item = new AlexaLanItem(list[i].trim());
                            if (!TextUtils.isEmpty(item.name)) {
                                languageList.add(item);
                            }
                        }
                    }
                    // Sorted by name, then by description for equal names; the header row is
                    // inserted only afterward so it stays first.
                    Collections.sort(languageList, (o1, o2) -> compare((AlexaLanItem) o1, (AlexaLanItem) o2));

                    // fetchCurrentLanguage may already have marked a selection on the old adapter,
                    // so its code and country are copied to the new one before it replaces the
                    // list.
                    LanguageAdapter previousAdapter = languageAdapter;
                    languageAdapter = new LanguageAdapter();
                    if (previousAdapter != null) {
                        languageAdapter.setLanguageAndCountry(previousAdapter.selectedCode, previousAdapter.selectedCountry);
                    }
                    AlexaLanguageChooseFragment.this.languageList.setAdapter(languageAdapter);
                    Logger2.e("AMAZON-ALEXA", "getAlexaLanguage success body=" + body);

                    // Mirrors setupLanguageList: in the new layout a type-2 "Supported Languages"
                    // header row goes first and the items from getOtherLanguageItems are appended
                    // after the sorted languages.
                    if (AppConfig.isNewLayout && languageList.size() > 0) {
                        languageList.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
                        languageList.addAll(AmazonAlexaHelper.getOtherLanguageItems());
                    }
                    languageAdapter.setItems(languageList);
                    // The header view is attached only once the list is filled, here on success or
                    // in showLanguageList on fallback.
                    if (AppConfig.isNewLayout) {
                        if (headerView != null) {
                            AlexaLanguageChooseFragment.this.languageList.addHeaderView(headerView);
                        }
                    }
                    dismissLoadingView();
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the local list still appears, so the page is never left empty
                    // because the device could not answer.
                    dismissLoadingView();
                    Logger2.e("AMAZON-ALEXA", "getAlexaLanguage error e:" + e);
                    showLanguageList(defaultList);
                }

            });
        } else {
            showLanguageList(defaultList);
            Logger2.e("AMAZON-ALEXA", "getAlexaLanguage deviceitem is null");
        }

    }

    /**
     * Asks the device for its Alexa country once the language is known and marks the row matching
     * both; the loading view shown by fetchCurrentLanguage is dismissed on success and on failure.
     */
    private void loadAlexaCountry(final String language) {
        AlexaAccountApi.fetchAlexaCountry(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                if (result == null) {
                    return;
                }
                ApiResponse responseitem = ((ApiResponse) result);
                String currentCountry = responseitem.body;
                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onSuccess:" + currentCountry);
                if (currentCountry == null) {
                    return;
                }
                // Both replies mean the device gave no country, so they become an empty string,
                // which in getView matches only rows whose country is empty.
                if (currentCountry.equals("unknown command") || currentCountry.equalsIgnoreCase("failed")) {
                    currentCountry = "";
                }
                AlexaLanguageChooseFragment.this.currentCountry = currentCountry;

                languageAdapter.setLanguageAndCountry(language, currentCountry);

            }

            @Override
            public void onFailure(Exception error) {
                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onFaulure:" + error);
                // Without a country only the code is updated; selectedCountry keeps its earlier
                // value, and in the new layout getView still requires it to match.
                languageAdapter.setCurrentLanguage(language);
                dismissLoadingView();
            }

        });

    }

    /**
     * Called from onActivityCreated, after onCreateView has created the adapter its callbacks
     * update. Without dataInfo nothing is fetched and no row is marked.
     */
    private void fetchCurrentLanguage() {
        if (dataInfo == null) return;

        showLoadingView();

        AlexaAccountApi.fetchAlexaCurrentLanguage(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                if (result == null) {
                    return;
                }

                ApiResponse responseitem = ((ApiResponse) result);
                String language = responseitem.body;
                if (language == null) {
                    return;
                }

                // The raw body becomes the current code; in the new layout the country fetch
                // follows and does the marking, in the old layout the row is marked at once.
                currentLanguage = language;
                if (AppConfig.isNewLayout) {
                    loadAlexaCountry(language);
                } else {
                    languageAdapter.setCurrentLanguage(language);
                }
            }

            @Override
            public void onFailure(Exception error) {
                dismissLoadingView();
            }
        });
    }


    /**
     * Builds the built-in list, installs an empty adapter so later callbacks have one to update,
     * then either fills it directly or hands the list to the remote fetch as its fallback.
     */
    private void setupLanguageList() {
        List languageList = AmazonAlexaHelper.getAlexaLanguages();
        if (AppConfig.isNewLayout && languageList.size() > 0) {
            languageList.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
            languageList.addAll(AmazonAlexaHelper.getOtherLanguageItems());
        }
        languageAdapter = new LanguageAdapter();
        this.languageList.setAdapter(languageAdapter);

        if (AppConfig.useRemoteLanguages) {
            loadAlexaLanguages(languageList);
        } else {
            showLanguageList(languageList);
        }

    }

    /**
     * Used for the local list and for every fallback path of loadAlexaLanguages.
     */
    private void showLanguageList(List languageList) {
        languageAdapter.setItems(languageList);
        if (AppConfig.isNewLayout) {
            if (headerView != null) {
                this.languageList.addHeaderView(headerView);
            }
        }
    }

    /**
     * Ignores taps once the fragment is detached or has no device. Re-picking the active language
     * (and, in the new layout, the active country) goes straight to the options page; anything
     * else asks for confirmation first.
     */
    private void onLanguageSelected(AlexaLanItem item) {

        if (getActivity() == null || dataInfo == null) {
            return;
        }

        final String languageCode = item.code;
        String message = item.message;
        String country = item.country;
        if (AppConfig.isNewLayout) {
            // Rows of type 1 get a fixed warning that the language is not supported in the
            // country, replacing the item's own message, along with the OK button text and
            // language-change title below.
            if (item.type == 1) {
                message = "The selected Alexa language is not supported in this country. As a result, some Alexa capabilities, skills, music, and content may be un-available. Are you sure you want to select this language?";
            }
            if (languageCode.equals(currentLanguage) && country.equals(currentCountry)) {
                openAlexaOptions(dataInfo.deviceItem);
                return;
            }
        } else {
            if (languageCode.equals(currentLanguage)) {
                openAlexaOptions(dataInfo.deviceItem);
                return;
            }
        }

        // The dialog's cancel-slot button carries the confirming text and the confirm-slot button
        // reads Cancel, so onCancelClick is the path that applies the language and onOptionClick
        // only closes the dialog.
        MessageDlgItem dlgItem = new MessageDlgItem();
        dlgItem.activity = getActivity();
        dlgItem.btnConfimColor = dlgItem.btnCancelColor = ThemeColors.progressColor;
        if (AppConfig.isNewLayout && item.type == 1) {
            dlgItem.btnCancelText = ResourceUtils.getString("alexa_OK");
            dlgItem.title = ResourceUtils.getString("Change Alexa\u2019s Language");
        } else {
            dlgItem.btnCancelText = ResourceUtils.getString("adddevice_Yes__change");
            dlgItem.title = ResourceUtils.getString("adddevice_Are_you_sure_");
        }
        dlgItem.btnConfimText = ResourceUtils.getString("alexa_Cancel");
        dlgItem.message = message;


        MessageDialogManager.showMessageDialog(dlgItem, new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {

                MessageDialogManager.dismissCurrent();

            }

            @Override
            public void onCancelClick() {
                // An empty code only closes the dialog. Otherwise the loading view stays up
                // through the language request and, in the new layout, through the country request
                // that follows.
                if (!TextUtils.isEmpty(languageCode)) {
                    showLoadingView();
                    AlexaAccountApi.setAlexaLanguage(dataInfo.deviceItem, languageCode, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            if (AppConfig.isNewLayout) {
                                // In the new layout success is reported only after the country is
                                // set too, so the success tip and navigation happen inside
                                // setAlexaCountry.
                                setAlexaCountry(item.country);
                            } else {
                                dismissLoadingView();
                                WAApplication.instance.showDialogTip(getActivity(), true,
                                        ResourceUtils.getString("adddevice_Successfully_Set"));

                                openAlexaOptions(dataInfo.deviceItem);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            WAApplication.instance.showDialogTip(getActivity(), true,
                                    ResourceUtils.getString("adddevice_Set_fail"));
                            dismissLoadingView();
                        }
                    });
                }
                MessageDialogManager.dismissCurrent();

            }
        });
    }

    /**
     * Orders by name, then by description when names are equal; for example two "English" entries
     * with descriptions "Canada" and "United States" sort Canada first. Both names and
     * descriptions must be non-null.
     */
    private static int compare(final AlexaLanItem item0, final AlexaLanItem item1) {
        final int compareTo = item0.name.compareTo(item1.name);
        if (item0.name.equals(item1.name)) {
            return item0.description.compareTo(item1.description);
        }
        return compareTo;
    }

    /**
     * Passes both the device data and the Ezlink flag on to the Amazon option page.
     */
    private void openAmazonOptionPage() {
        FragAmazonAlexaOption fragAmazonAlexaOption = new FragAmazonAlexaOption();
        fragAmazonAlexaOption.setDataInfo(dataInfo);
        fragAmazonAlexaOption.setFromEzlink(isFromEzlink());
        showFragment(fragAmazonAlexaOption, false);
    }

    /**
     * Applies the page background and text colors.
     */
    private void updateNormalTheme() {
        Drawable drawable = null;
        // The background is either a solid theme color or the launch image drawable, chosen by
        // AppConfig.useSolidBackground.
        if (AppConfig.useSolidBackground) {
            drawable = new ColorDrawable(ThemeColors.backgroundColor);
        } else {
            drawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (drawable != null) {
            rootView.setBackground(drawable);
        }


        if (deviceNameView != null) {
            deviceNameView.setTextColor(ThemeColors.titleTextColor);
        }
        if (subHintView != null) {
            subHintView.setTextColor(ThemeColors.hintTextColor);
        }
        // The setting icon is hidden on this page whatever the theme.
        if (settingIcon != null) {
            settingIcon.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setTextColor(ThemeColors.titleTextColor);
        }
    }

    /**
     * Must run after initView, which looks up languageList; confirmButton is wired only when it is
     * non-null.
     */
    public void bindSlots() {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the new layout has a header view at position 0
                if (AppConfig.isNewLayout) {
                    position = position - 1;
                }

                // For example, in the new layout a tap at position 2 reads adapter index 1, while
                // a tap on the header view at position 0 becomes -1 and is ignored.
                if (position >= 0) {
                    Object value = languageAdapter.getItem(position);
                    // Only view type 0 rows are languages; section header rows, such as the type-2
                    // "Supported Languages" item, do nothing when tapped.
                    if (value != null && value instanceof AlexaLanItem && languageAdapter.getItemViewType(position) == 0) {
                        AlexaLanItem obj = ((AlexaLanItem) value);
                        onLanguageSelected(obj);
                    }
                }

            }
        });
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves on to the options page without changing the language.
                    openAlexaOptions(dataInfo.deviceItem);
                }
            });
        }

    }


    /**
     * Sends the chosen country after the language was set in the new layout. A null dataInfo or
     * code just ends the loading view, and an empty code is sent as the string "unknown command".
     * Success shows the success tip and opens the options page; failure shows the failure tip and
     * stays on this page.
     */
    public void setAlexaCountry(String countryCode) {
        if (dataInfo == null || countryCode == null) {
            dismissLoadingView();
            return;
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "unknown command";
        }
        AlexaAccountApi.setAlexaCountry(dataInfo.deviceItem, countryCode, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    return;
                }
                ApiResponse responseitem = (ApiResponse) result;
                String back = responseitem.body;
                Logger2.e("AMAZON-ALEXA", "setAlexaCountry onSuccess arg0:" + back);
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true,
                        ResourceUtils.getString("adddevice_Successfully_Set"));

                openAlexaOptions(dataInfo.deviceItem);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showDialogTip(getActivity(), true,
                        ResourceUtils.getString("adddevice_Set_fail"));
                Logger2.e("AMAZON-ALEXA", "setAlexaCountry onFailure:" + e);
                dismissLoadingView();
            }

        });

    }

    /**
     * Title style for the device name and sub hint, body-title style for the hint; in the new
     * layout hintView is the header's tip view because initView rebinds it.
     */
    public void applyFonts() {
        LPFontUtils.getInstance().applyTitleStyle(deviceNameView);

        LPFontUtils.getInstance().applyBodyTitleStyle(hintView);
        LPFontUtils.getInstance().applyTitleStyle(subHintView);
    }

    /**
     * Applies the theme, then centers the device name block in its parent; the cast of its layout
     * params requires that parent to be a RelativeLayout.
     */
    public void initUtils() {
        updateNormalTheme();

        View layout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (layout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(lp);
        }
    }


    /**
     * Looks up views in rootView, so it must follow inflation. In the new layout hintView is
     * rebound from the page's hint to the header's tip view, so later theming and font calls style
     * the header instead.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();

        languageList = (ListView) rootView.findViewById(R.id.vlist_lan);
        hintView = (TextView) rootView.findViewById(R.id.txt_hint);
        subHintView = (TextView) rootView.findViewById(R.id.txt_hint_2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        if (subHintView != null) {
            subHintView.setText(ResourceUtils.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));
        }

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_lan_header, null);
        if (AppConfig.isNewLayout) {

            descView = (TextView) headerView.findViewById(R.id.tv_desc);
            hintView = (TextView) headerView.findViewById(R.id.tip);
            if (hintView != null) {
                ViewUtils.setTextWithStyle(hintView, ResourceUtils.getString("newadddevice_Choose_language_for_Alexa"), Typeface.BOLD);
                hintView.setTextColor(ThemeColors.titleTextColor);
            }
            if (descView != null) {
                descView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
                descView.setText(ResourceUtils.getString("newadddevice_You_can_change_the_language_later_in___Alexa_settings__"));
            }

        } else {
            if (hintView != null) {
                hintView.setText(ResourceUtils.getString("alexa_Please_choose_your_preferred_language_for_Alexa_"));
            }

        }


        if (dataInfo != null
                && dataInfo.deviceItem != null) {

            DeviceItem deviceItem = dataInfo.deviceItem;
            String deviceName = deviceItem.Name;

            // Falls back to ssidName when Name is blank; the result is shown uppercased.
            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                ViewUtils.setTextWithStyle(deviceNameView, deviceName.toUpperCase(), Typeface.NORMAL);
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter already exists when the current language
        // arrives.
        fetchCurrentLanguage();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The row-style page layout goes with the new layout; the view is inflated without a
        // parent.
        int layoutId = R.layout.frag_amazon_chooselanguage;
        if (AppConfig.isNewLayout) {
            layoutId = R.layout.frag_amazon_chooselanguage_row;
        }

        rootView = inflater.inflate(layoutId, null);

        // Order matters: initView binds the views the other steps use, and setupLanguageList needs
        // languageList and headerView from it.
        initView();
        bindSlots();
        initUtils();
        setupLanguageList();
        applyFonts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status bar padding and color are reapplied on every resume.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.toolbarColor);
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    public boolean isFromEzlink() {
        return fromEzlink;
    }


    /**
     * Holds AlexaLanItem rows; item types 0 and 1 draw as language rows and every other type as a
     * section header. selectedCode and selectedCountry decide which row is marked, and each setter
     * calls notifyDataSetChanged so the list redraws.
     */
    class LanguageAdapter extends BaseAdapter {

        private final int languageType = 0;
        private final int subHeaderType = 1;
        private final int headerType = 2;

        private List items;
        private String selectedCode = "";
        private String selectedCountry = "";

        /**
         * Changes only the code; selectedCountry keeps its earlier value.
         */
        public void setCurrentLanguage(String code) {
            selectedCode = code;
            notifyDataSetChanged();
        }

        public void setLanguageAndCountry(String code, String country) {
            selectedCode = code;
            selectedCountry = country;
            notifyDataSetChanged();
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, 0 for language rows and 1 for section headers, matching
            // getItemViewType so the ListView recycles each kind only into its own layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // items of type 0 and 1 are language rows, anything else is a section header
            if (items != null && items.size() > 0) {
                AlexaLanItem item = (AlexaLanItem) items.get(position);
                if (item.type != 0 && item.type != 1) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView always comes from the same view type, so its tag holds a
            // ViewHolder of the matching kind.
            int itemType = getItemViewType(position);

            ViewHolder holder = null;
            AlexaLanItem item = (AlexaLanItem) items.get(position);
            switch (itemType) {
                case languageType:
                    if (convertView == null) {

                        holder = new ViewHolder();
                        int layoutId = AppConfig.isNewLayout ? R.layout.item_alexa_language_row : R.layout.item_alexa_language;
                        convertView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.txt_lan);
                        holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_des);
                        holder.dividerView = convertView.findViewById(R.id.vline);
                        holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
                        holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lan_info);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.titleView.setText(item.name);


                    if (holder.descriptionView != null) {
                        if (!TextUtils.isEmpty(item.description)) {
                            holder.descriptionView.setVisibility(View.VISIBLE);
                            holder.descriptionView.setText(item.description);
                        } else {
                            holder.descriptionView.setVisibility(View.GONE);
                        }
                    }
                    LPFontUtils.getInstance().applyTitleStyle(holder.titleView);
                    // Old layout: the row whose code equals selectedCode gets the selected colors
                    // and every other row is reset to unselected ones, which recycled views need
                    // because they keep earlier styling.
                    if (!AppConfig.isNewLayout) {

                        if (item.code.equals(selectedCode)) {

                            if (holder.infoLayout != null) {
                                holder.infoLayout.setBackground(selectedBackground());
                            }
                            if (holder.titleView != null) {
                                holder.titleView.setTextColor(selectedTextColor());
                            }
                            if (holder.descriptionView != null) {
                                holder.descriptionView.setTextColor(selectedTextColor());
                            }

                        } else {
                            if (holder.infoLayout != null) {
                                holder.infoLayout.setBackground(unselectedBackground());
                            }
                            if (holder.titleView != null) {
                                holder.titleView.setTextColor(unselectedTextColor());
                            }
                            if (holder.descriptionView != null) {
                                holder.descriptionView.setTextColor(unselectedTextColor());
                            }
                        }

                    } else {
                        // New layout: the check icon shows only when both code and country match;
                        // INVISIBLE keeps the icon's space in the row.
                        if (item.code.equals(selectedCode) && item.country.equals(selectedCountry)) {
                            if (holder.checkIcon != null) {
                                holder.checkIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (holder.checkIcon != null) {
                                holder.checkIcon.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (holder.dividerView != null) {
                            // New-layout rows use faint tints of the title color: 8% alpha for the
                            // divider and 4% for the row background.
                            holder.dividerView.setBackgroundColor(ResourceUtils.withAlpha(0.08f, ThemeColors.titleTextColor));
                        }

                        if (holder.titleView != null) {
                            holder.titleView.setTextColor(ThemeColors.titleTextColor);
                        }
                        if (holder.descriptionView != null) {
                            holder.descriptionView.setTextColor(ThemeColors.titleTextColor);
                        }
                        convertView.setBackgroundColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor));
                    }


                    break;
                default:

                    if (convertView == null) {

                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_language_header, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.txt_lan);
                        holder.subtitleView = (TextView) convertView.findViewById(R.id.txt_lan_subtitle);
                        holder.dividerView = convertView.findViewById(R.id.vline);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Header rows show item.title and an optional subtitle, both at 55% alpha of
                    // the title color; the subtitle is hidden when empty.
                    if (holder.titleView != null) {
                        holder.titleView.setText(item.title);
                        holder.titleView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
                    }

                    if (!TextUtils.isEmpty(item.subtitle)) {
                        if (holder.subtitleView != null) {
                            holder.subtitleView.setVisibility(View.VISIBLE);
                            holder.subtitleView.setText(item.subtitle);
                            holder.subtitleView.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
                        }
                    } else {
                        if (holder.subtitleView != null) {
                            holder.subtitleView.setVisibility(View.GONE);
                        }
                    }

                    break;

            }


            return convertView;
        }


        /**
         * These helpers feed only the old layout's row marking in getView.
         */
        private int unselectedTextColor() {
            return ThemeColors.titleTextColor;

        }

        private Drawable unselectedBackground() {
            Drawable unselectedDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item);

            return ResourceUtils.wrapDrawable(unselectedDrawable);

        }

        private int selectedTextColor() {
            return ThemeColors.selectedTextColor;

        }

        private Drawable selectedBackground() {
            Drawable selectedDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item);
            return ResourceUtils.wrapDrawable(selectedDrawable);

        }

    }

    /**
     * Caches one row's child views; language rows fill titleView, descriptionView, dividerView,
     * checkIcon and infoLayout, headers fill titleView, subtitleView and dividerView, and any
     * stays null when the layout lacks that id.
     */
    public static class ViewHolder {
        TextView titleView = null;
        TextView descriptionView = null;
        TextView subtitleView = null;
        View dividerView;
        ImageView checkIcon;
        RelativeLayout infoLayout;

    }
}
