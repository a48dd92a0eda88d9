/*
 * Shows the languages a device's Alexa can use, marks the one the device reports as current, and
 * saves a new choice after a confirmation dialog. onCreateView builds the views, wires taps and
 * fills a LanguageAdapter, either from a helper-supplied list or, when configured, from the list
 * the device returns. onActivityCreated then asks the device for its current language, and in the
 * new layout also its country, to mark the selection. Tapping a different language opens a dialog
 * whose change button hands off to LanguageChangeListener and SetLanguageCallback, which call back
 * into setAlexaCountry and goToNextPage. AppConfig.alexaNewLanguageUi switches the layouts, the
 * list header, whether country counts as part of the selection, and whether country is saved after
 * language. Most steps read dataInfo; without it the list still loads, but no device language is
 * fetched and taps do nothing.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.FragEasySpeakerBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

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

public class FragAmazonLanguageChoose extends FragEasySpeakerBase
{
    /**
     * Language and country last read from the device. onLanguageSelected compares a tapped item
     * against them to skip the dialog when nothing would change. Both stay empty until the reads
     * succeed.
     */
    private String currentLanguage = "";
    private String currentCountry = "";

    private TextView deviceNameView = null;
    private TextView hintView;
    private TextView hintView2;
    private ListView listView;
    private LanguageAdapter adapter;
    private Button actionButton;
    private ImageView settingIcon;
    /**
     * Supplies the device and the frame id. It is package-visible because LanguageChangeListener
     * and SetLanguageCallback read its deviceItem.
     */
    DataInfo dataInfo = null;
    /**
     * True when this page is opened from the device-adding flow. goToNextPage then navigates
     * through LinkDeviceAddActivity and passes the flag on to the next page.
     */
    private boolean fromEzlink = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept when the view is recreated, but the steps below still rerun
        // each time to rebind fields and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(AppConfig.alexaNewLanguageUi ? R.layout.frag_amazon_chooselanguage_row : R.layout.frag_amazon_chooselanguage, null);
        }

        // Order matters: initView looks up listView and the header that bindSlots and
        // loadLanguageList use, and initUtils themes the views initView found.
        initView();
        bindSlots();
        initUtils();
        loadLanguageList();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This read starts after the list request, so either reply can arrive first.
        // loadAlexaLanguages carries the selection over when it swaps adapters.
        loadCurrentLanguage();
    }

    /**
     * Inflated on every initView call, but attached to the list only once, by showLanguageList or
     * by the device-list reply, and only in the new layout.
     */
    View headerView;
    private TextView descView;

    public void initView() {
        resources = WAApplication.instance.getResources();
        listView = (ListView) rootView.findViewById(R.id.vlist_lan);
        hintView = (TextView) rootView.findViewById(R.id.txt_hint);
        hintView2 = (TextView) rootView.findViewById(R.id.txt_hint_2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        if (hintView2 != null) {
            hintView2.setText(ResourceUtils.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));
        }
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_lan_header, null);
        // In the new layout, hintView is repointed from the page's hint to the header's tip view,
        // so updateNormalTheme later colors the header text instead.
        if (AppConfig.alexaNewLanguageUi) {
            descView = headerView.findViewById(R.id.tv_desc);
            hintView = headerView.findViewById(R.id.tip);
            if (hintView != null) {
                ViewUtils.setText(hintView, ResourceUtils.getString("newadddevice_Choose_language_for_Alexa"), Typeface.BOLD);
                hintView.setTextColor(ThemeColors.titleTextColor);
            }
            if (descView != null) {
                descView.setTextColor(ResourceUtils.colorWithAlpha(0.55f, ThemeColors.titleTextColor));
                descView.setText(ResourceUtils.getString("newadddevice_You_can_change_the_language_later_in___Alexa_settings__"));
            }
        } else {
            if (hintView != null) {
                hintView.setText(ResourceUtils.getString("alexa_Please_choose_your_preferred_language_for_Alexa_"));
            }
        }
        // Falls back to the SSID name when the device name is blank. dataInfo must be set before
        // the view is created for any name to appear.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                ViewUtils.setText(deviceNameView, name, Typeface.NORMAL);
            }
        }
    }

    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true);
        updateNormalTheme();

        //设备名称居中
        LinearLayout layout = rootView.findViewById(R.id.ll_devname);
        // The cast requires ll_devname's parent to be a RelativeLayout, since only RelativeLayout
        // params accept addRule.
        if (layout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(params);
        }
    }


    /**
     * Chooses the page after the language step. Projects not starting with the fixed prefix go to
     * the option page, as does every project outside the adding flow when alexaOptionOnly is set.
     * Otherwise the helper's version picks the page: 3 or 4 gives the far-field success page, 1 or
     * 2 the plain success page, and 0 FragAmazonAlexa; any other value leaves the user here.
     * Example: version 2 in the adding flow replaces the activity's fragment with
     * FragAmazonAlexaLoginSuccess.
     */
    final void goToNextPage(DeviceItem deviceItem) {
        if (isFromEzlink()) {
            // In the adding flow nothing happens unless the host is LinkDeviceAddActivity and a
            // device is given. The success pages replace its fragment, while version 0 is added
            // through FragmentNavigator.
            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                if (deviceItem == null) {
                    return;
                }
                if (!deviceItem.project.startsWith("AudioPro_C5_Alexa")) {
                    openOptionPage();
                    return;
                } else {
                    int alexaMode = AmazonAlexaHelper.getAlexaVersion(deviceItem);
                    if (alexaMode == 3 || alexaMode == 4) {
                        FragAmazonAlexaLoginSuccess_FarField f = new FragAmazonAlexaLoginSuccess_FarField();
                        f.setDataInfo(dataInfo);
                        f.setFromEzlink(isFromEzlink());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
                    } else if (alexaMode == 2 || alexaMode == 1) {
                        FragAmazonAlexaLoginSuccess f = new FragAmazonAlexaLoginSuccess();
                        f.setDataInfo(dataInfo);
                        f.setFromEzlink(isFromEzlink());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
                    } else if (alexaMode == 0) {
                        FragAmazonAlexa f = new FragAmazonAlexa();
                        f.setDataInfo(dataInfo);
                        f.setFromEzlink(isFromEzlink());
                        FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);
                    }
                }
            }
        } else {
            // Outside the adding flow the device comes from dataInfo rather than from the
            // argument, so dataInfo and its deviceItem must both be set.
            if (!dataInfo.deviceItem.project.startsWith("AudioPro_C5_Alexa")) {
                openOptionPage();
                return;
            } else {
                if (AppConfig.alexaOptionOnly) {
                    openOptionPage();
                    return;
                }
                int alexaMode = AmazonAlexaHelper.getAlexaVersion(dataInfo.deviceItem);
                Log.d("MYAlexaMode", "mode=" + alexaMode);
                if (alexaMode == 3 || alexaMode == 4) {
                    FragAmazonAlexaLoginSuccess_FarField f = new FragAmazonAlexaLoginSuccess_FarField();
                    f.setDataInfo(dataInfo);
                    f.setFromEzlink(isFromEzlink());
                    FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);
                } else if (alexaMode == 2 || alexaMode == 1) {
                    FragAmazonAlexaLoginSuccess f = new FragAmazonAlexaLoginSuccess();
                    f.setDataInfo(dataInfo);
                    f.setFromEzlink(isFromEzlink());
                    FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);
                } else if (alexaMode == 0) {
                    FragAmazonAlexa f = new FragAmazonAlexa();
                    f.setDataInfo(dataInfo);
                    f.setFromEzlink(isFromEzlink());
                    FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);
                }
            }
        }
    }

    //load language
    private void loadLanguageList() {
        // Picks the fallback list: the helper's list filtered by the device status project string
        // when that string is non-empty, otherwise the full helper list. The full list is also
        // used when no device is known.
        List<AlexaLanItem> items = null;
        if (dataInfo != null) {
            if (dataInfo.deviceItem != null) {
                final String Country = dataInfo.deviceItem.devStatus.project;
                if (TextUtils.isEmpty(Country)) {
                    items = AmazonAlexaHelper.getAlexaLanguages();
                } else {
                    items = AmazonAlexaHelper.getAlexaLanguagesForLocale(Country);
                }
            } else {
                items = AmazonAlexaHelper.getAlexaLanguages();
            }
        } else {
            items = AmazonAlexaHelper.getAlexaLanguages();
        }

        // In the new layout, a non-empty list gets a supported-languages entry at the top and the
        // helper's other-language entries at the end. An empty list stays empty.
        if (AppConfig.alexaNewLanguageUi) {
            if (items.size() > 0) {
                items.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
                items.addAll(AmazonAlexaHelper.getOtherLanguageItems());
            }
        }

        // A fresh, empty adapter is installed first so that later replies always find one to
        // update. Its selection stays empty until the current-language read succeeds.
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);

        // When languages come from the device, items is only the fallback, shown if that request
        // fails or no device is known.
        if (AppConfig.loadAlexaLanguagesFromDevice) {
            loadAlexaLanguages(items);
        } else {
            showLanguageList(items);
        }
    }


    /**
     * Reads the device's country to complete the selection in the new layout; this reply closes
     * the loading view that loadCurrentLanguage left open. The reply "unknown command", and
     * "failed" in any case, both become an empty country, so only items with an empty country then
     * match.
     */
    private void loadAlexaCountry(final String language) {
        AlexaAccountApi.getAlexaCountry(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onFaulure:" + e);
                // On failure only the language is marked, and the adapter keeps whatever country
                // it already held.
                adapter.setSelectedLanguage(language);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object object) {
                dismissLoadingView();
                // A null reply or null body leaves the selection unchanged, though the loading
                // view is already closed.
                if (object == null) return;
                ApiResponse o = (ApiResponse) object;
                String country = o.body;
                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onSuccess:" + country);
                if (country == null) return;
                if (country.equals("unknown command")) {
                    country = "";
                } else if (country.equalsIgnoreCase("failed")) {
                    country = "";
                }
                currentCountry = country;
                adapter.setSelectedLanguageAndCountry(language, country);
            }
        });
    }

    /**
     * Asks the device which languages it supports and rebuilds the list from the reply. Each
     * failure route (a null reply, a non-ApiResponse reply, a null body or "unknown command") goes
     * through onFailure, which closes the loading view and shows the fallback items.
     */
    private void loadAlexaLanguages(List<AlexaLanItem> items) {
        if (dataInfo == null || dataInfo.deviceItem == null) {
            showLanguageList(items);
            Logger2.e("AMAZON-ALEXA", "getAlexaLanguage deviceitem is null");
            return;
        }

        showLoadingView();
        AlexaAccountApi.getAlexaLanguage(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
                Logger2.e("AMAZON-ALEXA", "getAlexaLanguage error e:" + e);
                showLanguageList(items);
            }

            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }
                ApiResponse responseitem = null;
                if (result instanceof ApiResponse) {
                    responseitem = (ApiResponse) result;
                }
                if (responseitem == null) {
                    onFailure(new Exception("responseitem is null"));
                    return;
                }

                String body = responseitem.body;
                if (body == null || body.equals("unknown command")) {
                    onFailure(new Exception("unknown command"));
                    return;
                }
                List<AlexaLanItem> temp = new ArrayList<>();
                // The body is a JSON array of strings. Each string is trimmed and given to
                // AlexaLanItem, and entries whose resulting name is empty are dropped. A null or
                // empty array falls back to the full helper list.
                String[] itemsT = (String[]) JsonUtils.Companion.getInstance().fromJson(body, String[].class);
                if (null == itemsT
                        || itemsT.length == 0) {
                    temp = AmazonAlexaHelper.getAlexaLanguages();
                } else {
                    for (int i = 0; i < itemsT.length; i++) {
                        String n = itemsT[i];
                        AlexaLanItem lan = new AlexaLanItem(n.trim());
                        if (TextUtils.isEmpty(lan.name)) {
                            continue;
                        }
                        temp.add(lan);
                    }
                }

                // Sorting runs before the new-layout entries are added, so the supported-languages
                // entry stays first and the other-language entries stay last.
                Collections.sort(temp, (o1, o2) -> compareLanguages(o1, o2));

                // Swapping adapters keeps the language and country already marked on the old one,
                // which matters when the current-language reply arrived first.
                LanguageAdapter previous = adapter;
                adapter = new LanguageAdapter();
                adapter.setSelectedLanguageAndCountry(previous.selectedLanguage, previous.selectedCountry);
                listView.setAdapter(adapter);
                Logger2.e("AMAZON-ALEXA", "getAlexaLanguage success body=" + body);
                if (AppConfig.alexaNewLanguageUi) {
                    if (temp.size() > 0) {
                        temp.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
                        temp.addAll(AmazonAlexaHelper.getOtherLanguageItems());
                    }
                }
                adapter.setItems(temp);
                if (AppConfig.alexaNewLanguageUi) {
                    // The header-count check keeps the header to a single copy if it was already
                    // attached.
                    if (headerView != null && listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headerView);
                    }
                }
                dismissLoadingView();
            }
        });
    }

    // Sort by name, then by description when names are equal
    private static int compareLanguages(AlexaLanItem o1, AlexaLanItem o2) {
        // Both name and description must be non-null. String.compareTo orders by UTF-16 code unit,
        // so capitals sort before lowercase. Example: two "English" items described "Canada" and
        // "India" fall through to the description comparison, which is negative, so Canada's row
        // comes first.
        int n = o1.name.compareTo(o2.name);
        if (o1.name.equals(o2.name)) {
            return o1.description.compareTo(o2.description);
        }
        return n;
    }

    /**
     * In the new layout the header view is added here, unless the list already has one.
     */
    private void showLanguageList(List<AlexaLanItem> items) {
        // The adapter's items are replaced wholesale; this path runs when the device list is not
        // fetched or its request fails.
        adapter.setItems(items);
        if (AppConfig.alexaNewLanguageUi) {
            if (headerView != null && listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
        }
    }

    /**
     * Reads the device's current language. In the new layout a non-null body leaves the loading
     * view open until loadAlexaCountry finishes; in every other case, including failure, it is
     * closed here.
     */
    private void loadCurrentLanguage() {
        if (dataInfo == null) {
            return;
        }
        showLoadingView();
        AlexaAccountApi.getAlexaCurrentLanguage(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object object) {
                if (!AppConfig.alexaNewLanguageUi || object == null || ((ApiResponse) object).body == null) {
                    dismissLoadingView();
                }
                if (object == null) return;
                ApiResponse o = (ApiResponse) object;
                String language = o.body;
                if (language == null) return;
                currentLanguage = language;
                if (AppConfig.alexaNewLanguageUi) {
                    loadAlexaCountry(language);
                } else {
                    // The old layout marks the selection by language alone.
                    adapter.setSelectedLanguage(language);
                }
            }
        });
    }

    public boolean isFromEzlink() {
        return fromEzlink;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    public void bindSlots() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions whose view type is 0 open the change flow; that covers items of
                // type 0 and 1, and section entries are ignored. Example: in the new layout a tap
                // at list position 3 reads adapter item 2.
                int pos = position;
                // The list header takes the first position
                if (AppConfig.alexaNewLanguageUi) {
                    pos -= 1;
                }
                // A negative index means the tap hit the header itself.
                if (pos >= 0) {
                    Object tmpObj = adapter.getItem(pos);
                    if (tmpObj != null && tmpObj instanceof AlexaLanItem && adapter.getItemViewType(pos) == 0) {
                        AlexaLanItem item = (AlexaLanItem) tmpObj;
                        onLanguageSelected(item);
                    }
                }
            }
        });

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextPage(dataInfo.deviceItem);
                }
            });
        }
    }

    /**
     * If the tapped item already matches the device (language and country in the new layout,
     * language alone in the old one), the flow goes straight to the next page. Otherwise a
     * confirmation dialog is shown and the change runs from LanguageChangeListener.
     */
    private void onLanguageSelected(AlexaLanItem item) {
        if (getActivity() == null) return;
        if (dataInfo == null) return;

        final String language = item.language;
        String des = item.message;
        String country = item.country;

        if (AppConfig.alexaNewLanguageUi) {
            // Type 1 entries, which the warning text describes as unsupported in this country, get
            // a fixed warning instead of their own message. Below they also get an OK button and a
            // change-language title.
            if (item.type == 1) {
                des = "The selected Alexa language is not supported in this country. As a result, some Alexa capabilities, skills, music, and content may be un-available. Are you sure you want to select this language?";
            }
            if (language.equals(currentLanguage) && country.equals(currentCountry)) {
                goToNextPage(dataInfo.deviceItem);
                return;
            }
        } else {
            if (language.equals(currentLanguage)) {
                goToNextPage(dataInfo.deviceItem);
                return;
            }
        }

        // The dialog's cancel button carries the change label and its confirm button carries the
        // Cancel label, and LanguageChangeListener.onCancelClick performs the change to match.
        // Both buttons share the progress color.
        MessageDlgItem dlgItem = new MessageDlgItem();
        dlgItem.activity = getActivity();
        dlgItem.btnCancelColor = ThemeColors.progressColor;
        dlgItem.btnConfimColor = dlgItem.btnCancelColor;
        if (AppConfig.alexaNewLanguageUi) {
            if (item.type == 1) {
                dlgItem.btnCancelText = ResourceUtils.getString("alexa_OK");
                dlgItem.title = ResourceUtils.getString("Change Alexa’s Language");
            } else {
                dlgItem.btnCancelText = ResourceUtils.getString("adddevice_Yes__change");
                dlgItem.title = ResourceUtils.getString("adddevice_Are_you_sure_");
            }
        } else {
            dlgItem.btnCancelText = ResourceUtils.getString("adddevice_Yes__change");
            dlgItem.title = ResourceUtils.getString("adddevice_Are_you_sure_");
        }
        dlgItem.btnConfimText = ResourceUtils.getString("alexa_Cancel");

        dlgItem.message = des;

        // The listener keeps this fragment, the language code and the whole item, so the item's
        // country can be saved after the language.
        MessageDialogManager.showMessageDialog(dlgItem, new LanguageChangeListener(this, language, item));

    }

    /**
     * Saves the chosen item's country after a language change in the new layout, then shows
     * success and moves on. A missing dataInfo or null country closes the loading view and stops
     * without navigating. An empty country is sent as the string "unknown command".
     */
    public void setAlexaCountry(String country) {
        if (dataInfo == null || country == null) {
            dismissLoadingView();
            return;
        }
        if (TextUtils.isEmpty(country)) {
            country = "unknown command";
        }
        AlexaAccountApi.setAlexaCountry(dataInfo.deviceItem, country, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Set_fail"));
                Logger2.e("AMAZON-ALEXA", "setAlexaCountry onFailure:" + e);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    ApiResponse o = (ApiResponse) result;
                    Logger2.e("AMAZON-ALEXA", "setAlexaCountry onSuccess arg0:" + o.body);
                }
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Successfully_Set"));
                goToNextPage(dataInfo.deviceItem);
            }
        });
    }


    /**
     * Must be called before the view is created, so that the device name, list filtering and
     * current-language read can use it.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * Opens the option page in dataInfo's frame, passing along the data and the adding-flow flag.
     */
    private void openOptionPage() {
        FragAmazonAlexaOption f = new FragAmazonAlexaOption();
        f.setDataInfo(dataInfo);
        f.setFromEzlink(isFromEzlink());
        FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);
    }

    /**
     * items stays null until setItems, so getCount returns 0 until then. The selection is held as
     * a language plus, in the new layout, a country, and every setter calls notifyDataSetChanged
     * to redraw the rows.
     */
    class LanguageAdapter extends BaseAdapter {
        private List<AlexaLanItem> items;
        private String selectedLanguage = "";
        /**
         * Two view types make ListView recycle row and header views separately. getView relies on
         * this when it reuses the ViewHolder from a convertView's tag.
         */
        private final int viewTypeCount = 2, typeRow = 0, typeHeader = 1;
        private String selectedCountry = "";

        private int getNormalTextColor() {
            return ThemeColors.titleTextColor;
        }

        private int getSelectedTextColor() {
            return ThemeColors.selectedTextColor;
        }

        /**
         * Builds a new drawable on each call, tinted with a color state list made from the
         * progress and seek-bar theme colors. createSelectedBackground differs only in the
         * drawable resource used.
         */
        private Drawable createNormalBackground() {
            Drawable bgDraw1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
            Drawable extraDraw = ResourceUtils.wrapDrawable(bgDraw1);

            return ResourceUtils.tintDrawable(extraDraw, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        }

        private Drawable createSelectedBackground() {
            Drawable bgDraw1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background3);
            Drawable extraDraw = ResourceUtils.wrapDrawable(bgDraw1);

            return ResourceUtils.tintDrawable(extraDraw, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        }

        public void setSelectedLanguage(String lan) {
            selectedLanguage = lan;
            notifyDataSetChanged();
        }

        public void setSelectedLanguageAndCountry(String language, String country) {
            selectedLanguage = language;
            selectedCountry = country;
            notifyDataSetChanged();
        }

        public void setItems(List<AlexaLanItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        // Types 0 and 1 are language rows, any other type is a section header
        @Override
        public int getItemViewType(int position) {
            // With null or empty items, every position reports 0.
            if (items != null && items.size() > 0) {
                int type = items.get(position).type;
                if (type != 0 && type != 1) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; taps resolve the item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView passed in was created for the same view type, so its tag holds the
            // matching ViewHolder.
            int vct = getItemViewType(position);
            final AlexaLanItem item = items.get(position);
            if (vct == typeRow) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    int rid = AppConfig.alexaNewLanguageUi ? R.layout.item_alexa_language_row : R.layout.item_alexa_language;
                    convertView = LayoutInflater.from(getActivity()).inflate(rid, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.txt_lan);
                    holder.descView = (TextView) convertView.findViewById(R.id.txt_des);
                    holder.divider = convertView.findViewById(R.id.vline);
                    holder.checkIcon = convertView.findViewById(R.id.iv_checked);
                    holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lan_info);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.titleView.setText(item.name);
                // Description visibility is reset on every bind because a recycled row may still
                // carry another item's state.
                if (holder.descView != null) {
                    if (!TextUtils.isEmpty(item.description)) {
                        holder.descView.setVisibility(View.VISIBLE);
                        holder.descView.setText(item.description);
                    } else {
                        holder.descView.setVisibility(View.GONE);
                    }
                }
                LPFontUtils.getInstance().applyTitleStyle(holder.titleView);
                // In the old layout the row matching selectedLanguage gets the selected background
                // and text color, and every other row is reset to normal so recycled views drop
                // old highlights.
                if (!AppConfig.alexaNewLanguageUi) {
                    if (item.language.equals(selectedLanguage)) {
                        if (holder.rowLayout != null) {
                            holder.rowLayout.setBackground(createSelectedBackground());
                        }
                        if (holder.titleView != null) holder.titleView.setTextColor(getSelectedTextColor());
                        if (holder.descView != null) holder.descView.setTextColor(getSelectedTextColor());
                    } else {
                        if (holder.rowLayout != null) {
                            holder.rowLayout.setBackground(createNormalBackground());
                        }
                        if (holder.titleView != null) holder.titleView.setTextColor(getNormalTextColor());
                        if (holder.descView != null) holder.descView.setTextColor(getNormalTextColor());
                    }
                } else {
                    // In the new layout the check icon shows only when both language and country
                    // match. INVISIBLE keeps the icon's space in the layout. Rows get the title
                    // color at alpha 0.04, and dividers at 0.08.
                    if (item.language.equals(selectedLanguage) && item.country.equals(selectedCountry)) {
                        if (holder.checkIcon != null) {
                            holder.checkIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.checkIcon != null) {
                            holder.checkIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (holder.divider != null) {
                        holder.divider.setBackgroundColor(ResourceUtils.colorWithAlpha(0.08f, ThemeColors.titleTextColor));
                    }
                    if (holder.titleView != null) holder.titleView.setTextColor(ThemeColors.titleTextColor);
                    if (holder.descView != null) holder.descView.setTextColor(ThemeColors.titleTextColor);

                    convertView.setBackgroundColor(ResourceUtils.colorWithAlpha(0.04f, ThemeColors.titleTextColor));
                }

            } else {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    int rid = R.layout.item_alexa_language_header;
                    convertView = LayoutInflater.from(getActivity()).inflate(rid, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.txt_lan);
                    holder.subtitleView = (TextView) convertView.findViewById(R.id.txt_lan_subtitle);
                    holder.divider = convertView.findViewById(R.id.vline);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Header entries show their title, and a subtitle only when it is non-empty, in
                // the title color at alpha 0.55.
                if (holder.titleView != null) {
                    holder.titleView.setText(item.title);
                    holder.titleView.setTextColor(ResourceUtils.colorWithAlpha(0.55f, ThemeColors.titleTextColor));
                }

                if (!TextUtils.isEmpty(item.subtitle)) {
                    if (holder.subtitleView != null) {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                        holder.subtitleView.setText(item.subtitle);
                        holder.subtitleView.setTextColor(ResourceUtils.colorWithAlpha(0.55f, ThemeColors.titleTextColor));
                    }
                } else {
                    if (holder.subtitleView != null) {
                        holder.subtitleView.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Holds the child views found once per inflated row or header. Fields a layout does not set
     * stay null, hence the null checks in getView.
     */
    public static class ViewHolder {
        TextView titleView = null;
        TextView descView = null;
        TextView subtitleView = null;
        RelativeLayout rowLayout;
        View divider;
        ImageView checkIcon;
    }

    /**
     * Sets the page background: a solid theme color when useColorBackground is set, otherwise a
     * bundled image. It then applies text colors and hides the settings icon.
     */
    private void updateNormalTheme() {
        Drawable drawable = null;
        if (AppConfig.useColorBackground) {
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

        if (hintView2 != null) {
            hintView2.setTextColor(ThemeColors.hintTextColor);
        }
        if (settingIcon != null) {
            settingIcon.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setTextColor(ThemeColors.titleTextColor);
        }
    }

}
