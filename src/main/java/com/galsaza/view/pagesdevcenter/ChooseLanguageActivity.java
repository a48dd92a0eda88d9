/*
 * Lets the user pick the language spoken by the selected device from the languages its bitmask
 * advertises. On creation it builds a two-way map between language codes and localized display
 * names. It then reads the static currentDevice to fill the list and find the current selection,
 * and hands both to a LanguageAdapter. Tapping a different entry turns its display name back into
 * a code and sends it to WAApplication's selected device. On success the adapter's selection and
 * currentDevice.language are updated and a tip is shown; on failure only a tip is shown.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.LanguageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.view.LoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseLanguageActivity extends LoadingActivity {
    Handler handler = new Handler();
    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    private RelativeLayout contentLayout = null;
    private Resources resources = null;
    /**
     * Static, so it must be assigned before this activity is created; when it is null,
     * loadLanguages leaves the list empty. setLanguage writes the new language code back into it.
     */
    public static DeviceProperty currentDevice;

    /**
     * Display names in capability order, built by loadLanguages; stays null when there is no
     * device or its language bitmask is 0.
     */
    private ArrayList languageNames;
    /**
     * Holds both directions, code to display name and display name to code, so one map serves both
     * lookupLanguage and the click handler.
     */
    private HashMap languageMap;
    /**
     * Display name of the device's current language, used as the adapter's initial selection.
     */
    private String currentLanguage;

    LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_dev_content);
        // Resources are fetched before initStyle because applyStyle reads the divider color from
        // them.
        resources = WAApplication.instance.getResources();
        // initViews must run first: it finds the views and creates languageAdapter, which
        // setListeners and applyStyle both use.
        initViews();
        setListeners();
        initStyle();
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLanguageActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ArrayList list = languageAdapter.getItems();
                final String currentLang = languageAdapter.getSelectedLanguage();
                // Taps are ignored while there are no items or no known selection, since the
                // comparison below needs both.
                if (list == null || list.size() == 0 || StringUtils.isBlank(currentLang)) return;

                final String item = (String) list.get(position);
                // Tapping the language that is already selected sends nothing to the device.
                if (currentLang.equals(item)) {
                    return;
                }
                // The tapped display name is turned back into its code, e.g. the localized English
                // name maps to "en_us", and that code is what the device receives.
                setLanguage((String) languageMap.get(item), item);
            }
        });
    }

    private void setLanguage(final String language, final String languageName) {
        // Without a selected device nothing is sent and no loading indicator is shown.
        if (WAApplication.instance.selectedDevice == null) {
            return;
        }

        showLoading(ResourceUtils.getString("content_Settings") + "...");
        // The language code is sent through DeviceSettingAction.setEqSetting; the screen changes
        // only in the callbacks below.
        DeviceSettingAction.setEqSetting(WAApplication.instance.selectedDevice, language, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Selection, shared device model and list change only after the device accepts the
                // value, so a failure leaves the old choice highlighted.
                languageAdapter.setSelectedLanguage(languageName);
                currentDevice.language = language;
                languageAdapter.notifyDataSetChanged();
                hideLoading();
                WAApplication.instance.showDialogTip(ChooseLanguageActivity.this, true, ResourceUtils.getString("devicelist_Successfully_Set"));
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                hideLoading();
                WAApplication.instance.showDialogTip(ChooseLanguageActivity.this, true, ResourceUtils.getString("devicelist_Set_fail"));
            }
        });
    }

    public void initStyle() {
        applyStyle();
    }

    private void applyStyle() {
        contentLayout.setBackgroundResource(R.drawable.global_backgound);
        listView.setDivider(new ColorDrawable(resources.getColor(R.color.color_3f3f3f)));
        // Divider height is given in pixels.
        listView.setDividerHeight(2);
    }

    /**
     * Turns a device code into its display name through the two-way map; a null, empty or unknown
     * code gives null.
     */
    private String lookupLanguage(String language) {
        if (language == null || language.length() == 0) {
            return null;
        }
        return (String) languageMap.get(language);
    }

    private String getDeviceLanguageName(DeviceProperty device) {
        if (device == null) return null;

        // Starts from the value stored on the device. When the bitmask has at most one bit set,
        // that capability decides the name instead, checked in the order 1, 2, 3, 5, 6, 7, 8, so
        // the first match wins. If none matches, for example with a mask of 0, the stored value is
        // returned as is.
        String languageName = device.language;
        if (this.isSingleLanguageFlag(device.languages)) {
            MenuBarCapability capability = new MenuBarCapability(device.languages);
            if (MenuBarUtils.hasCapability(capability, 1)) {
                languageName = ResourceUtils.getString("content_Chinese");
            } else if (MenuBarUtils.hasCapability(capability, 2)) {
                languageName = ResourceUtils.getString("content_English");
            } else if (MenuBarUtils.hasCapability(capability, 3)) {
                languageName = ResourceUtils.getString("content_German");
            } else if (MenuBarUtils.hasCapability(capability, 5)) {
                languageName = ResourceUtils.getString("content_Spanish");
            } else if (MenuBarUtils.hasCapability(capability, 6)) {
                languageName = ResourceUtils.getString("content_French");
            } else if (MenuBarUtils.hasCapability(capability, 7)) {
                languageName = ResourceUtils.getString("content_Portuguese");
            } else if (MenuBarUtils.hasCapability(capability, 8)) {
                languageName = ResourceUtils.getString("content_Italian");
            }
        }

        return languageName;
    }

    // Maps language codes to display names and display names back to codes
    private void initLanguageMap() {
        languageMap = new HashMap();
        languageMap.put("zh_cn", ResourceUtils.getString("content_Chinese"));
        languageMap.put("en_us", ResourceUtils.getString("content_English"));
        languageMap.put("Ger_de", ResourceUtils.getString("content_German"));
        languageMap.put("spanish", ResourceUtils.getString("content_Spanish"));
        languageMap.put("french", ResourceUtils.getString("content_French"));
        languageMap.put("portuguese", ResourceUtils.getString("content_Portuguese"));
        languageMap.put("italian", ResourceUtils.getString("content_Italian"));

        languageMap.put(ResourceUtils.getString("content_Chinese"), "zh_cn");
        languageMap.put(ResourceUtils.getString("content_English"), "en_us");
        languageMap.put(ResourceUtils.getString("content_German"), "Ger_de");
        languageMap.put(ResourceUtils.getString("content_Spanish"), "spanish");
        languageMap.put(ResourceUtils.getString("content_French"), "french");
        languageMap.put(ResourceUtils.getString("content_Portuguese"), "portuguese");
        languageMap.put(ResourceUtils.getString("content_Italian"), "italian");
    }

    // True when no bit or exactly one of the lower 15 bits is set
    private boolean isSingleLanguageFlag(int flag) {
        if (flag == 0) return true;

        // Example: 4 equals 1 << 2 and returns true; 6 matches none of the 15 shifts and returns
        // false.
        for (int i = 0; i < 15; ++i) {
            if (flag == (1 << i)) return true;
        }
        return false;
    }

    private void loadLanguages() {
        final DeviceProperty device = currentDevice;
        if (device == null) return;

        final int languages = device.languages;
        // A mask of 0 returns here and leaves both languageNames and currentLanguage unset.
        if (languages == 0) return;

        MenuBarCapability capability = new MenuBarCapability(languages);
        // Only capability indexes 1, 2, 3, 5, 6, 7 and 8 are checked, so the list holds at most
        // seven names, always in this fixed order.
        languageNames = new ArrayList();
        if (MenuBarUtils.hasCapability(capability, 1)) {
            languageNames.add(ResourceUtils.getString("content_Chinese"));
        }
        if (MenuBarUtils.hasCapability(capability, 2)) {
            languageNames.add(ResourceUtils.getString("content_English"));
        }
        if (MenuBarUtils.hasCapability(capability, 3)) {
            languageNames.add(ResourceUtils.getString("content_German"));
        }
        if (MenuBarUtils.hasCapability(capability, 5)) {
            languageNames.add(ResourceUtils.getString("content_Spanish"));
        }
        if (MenuBarUtils.hasCapability(capability, 6)) {
            languageNames.add(ResourceUtils.getString("content_French"));
        }
        if (MenuBarUtils.hasCapability(capability, 7)) {
            languageNames.add(ResourceUtils.getString("content_Portuguese"));
        }
        if (MenuBarUtils.hasCapability(capability, 8)) {
            languageNames.add(ResourceUtils.getString("content_Italian"));
        }
        // A single-language mask takes the name from the mask itself. Otherwise the device's
        // stored code is translated through languageMap, e.g. "zh_cn" becomes the localized
        // Chinese name.
        if (this.isSingleLanguageFlag(languages)) {
            currentLanguage = getDeviceLanguageName(currentDevice);
        } else {
            currentLanguage = lookupLanguage(currentDevice.language);
        }
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);

        titleView.setText(ResourceUtils.getString("devicelist_Change_the_device_language"));
        // The map must exist before loadLanguages, whose lookupLanguage call reads it.
        initLanguageMap();

        loadLanguages();

        // The adapter is built after loadLanguages so it receives the filled list and the current
        // selection.
        languageAdapter = new LanguageAdapter(this);
        languageAdapter.setItems(languageNames);
        languageAdapter.setSelectedLanguage(currentLanguage);
        listView.setAdapter(languageAdapter);
    }
}
