/*
 * Shows a bottom-anchored list of Alexa languages for a device and reports the row the user taps
 * to an AlexaLanListener. The list comes either from a local list or from the languages the device
 * says it supports. The constructor runs initViews, setListeners and initData in that order, since
 * the later steps use the views the first one inflates. AppConfig.rowLanguageStyle chooses between
 * two layouts: the row style adds a header view, a section item and extra items, and checks the
 * device's current language and country, while the other style adds a cancel footer. All spinners
 * share one LoadingView, shown and hidden through UI-thread helpers.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.view.loadingview.LoadingView;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.utils.JsonUtils;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

import alexa.AlexaAccountApi;
import logging.Logger2;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlexaLanguageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ListView listView;
    /**
     * Created in initData; both the dialog setup and the network callbacks write their lists into
     * it.
     */
    LanguageAdapter adapter;
    private View layout;
    private TextView tipView;
    private View headerLayout;
    private TextView cancelView;
    private Button backButton;
    private DeviceItem deviceItem;
    /**
     * Cancel row appended below the list when neither row style nor cancelInLayout is set; onClick
     * sets it to null so it cannot be appended again.
     */
    View footerView;
    /**
     * Title and description block placed above the list in row style; once attached it occupies
     * list position 0, which the item click handler subtracts.
     */
    View headerView;
    private TextView descView;
    /**
     * Built lazily on first show or hide and then reused, so overlapping requests share one
     * spinner and whichever hides first dismisses it.
     */
    private LoadingView loadingView;
    private View contentView;

    private AlexaLanListener listener;

    public AlexaLanguageDialog(Context context, DeviceItem item, AlexaLanListener listener) {
        super(context, R.style.ShareDialog);
        this.context = context;
        deviceItem = item;
        initViews();
        setListeners();
        initData();
        // The listener is only read when a row is tapped, so assigning it after setup still puts
        // it in place before any user input.
        this.listener = listener;
    }

    private void setListeners() {
        if (cancelView != null)
            cancelView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // In row style the list header view sits at position 0, so pos is shifted down to
                // index the adapter; e.g. a tap at list position 2 reads adapter item 1.
                if (AppConfig.rowLanguageStyle) {
                    // the header view takes the first position
                    pos--;
                } else {
                    // Without row style the cancel footer is the row after the last item, so a
                    // position equal to or past the count is ignored.
                    if (adapter.getCount() <= pos)
                        return;
                }

                if (pos >= 0) {
                    Object obj = adapter.getItem(pos);
                    // Only items whose type maps to typeRow are reported; the section item of type
                    // 2 maps to typeHeader, so tapping it does nothing.
                    if (obj != null && obj instanceof AlexaLanItem && adapter.getItemViewType(pos) == adapter.typeRow) {
                        AlexaLanItem item = (AlexaLanItem) obj;
                        if (listener != null) {
                            listener.onLanItemSelected(item);
                        }
                    }
                }

            }

        });

        // backButton exists only in layouts that define vback; it closes the dialog without
        // calling the listener.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void initData() {
        List<AlexaLanItem> languages;

        // Devices that report a non-empty project get the project-specific list; all others get
        // the default list.
        if (deviceItem != null) {
            String project = deviceItem.devStatus.project;
            if (!TextUtils.isEmpty(project)) {
                languages = AmazonAlexaHelper.getAlexaLanguagesForLocale(project);
            } else {
                languages = AmazonAlexaHelper.getAlexaLanguages();
            }
        } else {
            languages = AmazonAlexaHelper.getAlexaLanguages();
        }

        // Row style wraps a non-empty list with a leading section item of type 2 and trailing
        // extra items; an empty list stays empty, so no lone section title is shown.
        if (AppConfig.rowLanguageStyle) {
            if (languages.size() > 0) {
                languages.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
                languages.addAll(AmazonAlexaHelper.getOtherLanguageItems());
            }
        }

        // The adapter must exist before either branch runs, since both the fetch callbacks and
        // applyLanguageList write to it.
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);

        // When fetching, this local list is only the fallback used if the device request fails or
        // answers badly.
        if (AppConfig.fetchAlexaLanguages) {
            loadAlexaLanguages(languages);
        } else {
            applyLanguageList(languages);
        }

    }

    private void initViews() {

        contentView = View.inflate(getContext()
                .getApplicationContext(), R.layout.dlg_alexalanguage, null);
        // Row style replaces the first inflation with its own layout, and only the second one is
        // searched for views.
        if (AppConfig.rowLanguageStyle) {
            contentView = View.inflate(getContext()
                    .getApplicationContext(), R.layout.dlg_alexalanguage_row, null);
        }

        tipView = this.contentView
                .findViewById(R.id.tip);
        listView = (ListView) this.contentView
                .findViewById(R.id.lan_list);
        layout = contentView.findViewById(R.id.vlayout);
        headerLayout = this.contentView.findViewById(R.id.vheader);
        backButton = this.contentView.findViewById(R.id.vback);

        // headerView is inflated in both styles but only attached to the list in row style, where
        // its tip view also takes the place of the one in the content layout.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_alexa_lan_header, null);
        if (AppConfig.rowLanguageStyle) {
            descView = headerView.findViewById(R.id.tv_desc);
            tipView = headerView
                    .findViewById(R.id.tip);
            if (tipView != null) {
                ViewUtils.setStyledText(tipView, ResourceUtils.getString("newadddevice_Choose_language_for_Alexa"), Typeface.BOLD);
                tipView.setTextColor(ThemeColors.titleTextColor);
            }
            if (descView != null) {
                descView.setTextColor(ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor));
                descView.setText(ResourceUtils.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));
            }
        } else {
            if (tipView != null) {
                ViewUtils.setStyledText(tipView, ResourceUtils.getString("alexa_Choose_Alexa_Language"), Typeface.NORMAL);
            }
        }

        this.setContentView(contentView);

        if (headerLayout != null) {
            headerLayout.setBackground(null);
        }
        // Removes the dimmed backdrop behind the dialog when AppConfig.noDimBehind is set.
        if (AppConfig.noDimBehind) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        footerView = LayoutInflater.from(context).inflate(R.layout.item_alexa_lan_cancel, null);
        // The cancel view comes from the dialog layout when cancelInLayout is set, otherwise from
        // the footer that is later appended to the list.
        if (AppConfig.cancelInLayout) {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            cancelView = contentView.findViewById(R.id.cancel);
        } else {
            cancelView = footerView.findViewById(R.id.cancel);
        }

        if (cancelView != null) {
            ViewUtils.setStyledText(cancelView, ResourceUtils.getString("alexa_Cancel"), Typeface.NORMAL);
        }

        // Dark style recolors the background shapes of the cancel and tip views; the backgrounds
        // are cast to GradientDrawable, so the layouts must give them shape drawables.
        if (AppConfig.darkStyle) {
            if (cancelView != null) {
                GradientDrawable drawable = (GradientDrawable) cancelView.getBackground();
                if (drawable != null) {
                    drawable.setColor(Color.parseColor("#2C2C2E"));
                }
            }
            GradientDrawable drawable = (GradientDrawable) tipView.getBackground();
            if (drawable != null) {
                drawable.setColor(Color.parseColor("#2C2C2E"));
            }


        }

        // Stretches the dialog to full width and pins it to the bottom; when TabletUtils reports
        // support it also takes full height, otherwise it wraps its content.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 平板全屏显示
        if (TabletUtils.isSupported()) {
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        if (cancelView != null) {
            cancelView.setTextColor(ThemeColors.menuTextColor);
        }

        // Dark style overrides the menu text color set just above.
        if (AppConfig.darkStyle) {
            if (cancelView != null) {
                cancelView.setTextColor(ThemeColors.progressColor);
            }
        }

        // Row style starts the request for the device's current language here, so the check mark
        // can be placed once the response arrives.
        if (AppConfig.rowLanguageStyle) {
            loadAlexaLanguage();
        }
        ResourceUtils.applyBackButtonTheme(backButton);
    }

    /**
     * Both loading helpers build the LoadingView on first use, so hiding before any show still
     * creates it; nothing happens while contentView is null.
     */
    private void hideLoadingView() {
        if (contentView != null) {
            if (loadingView == null) {
                loadingView = LoadingView.newBuilder(contentView).build();
            }
            loadingView.dismiss();
        }
    }

    /**
     * The delay is passed to LoadingView.show unchanged; showLoading passes 0.
     */
    private void showLoadingView(long delay) {
        if (contentView != null) {
            if (loadingView == null) {
                loadingView = LoadingView.newBuilder(contentView).build();
            }
            loadingView.show(delay);
        }
    }

    /**
     * Fallback path: puts a list into the adapter and attaches the footer (plain style without
     * cancelInLayout) or the header view (row style), the same decoration the successful fetch
     * applies.
     */
    private void applyLanguageList(List<AlexaLanItem> languages) {
        adapter.setItems(languages);
        if (!AppConfig.rowLanguageStyle) {
            if (footerView != null && !AppConfig.cancelInLayout) {
                listView.addFooterView(footerView);
            }
        } else {
            if (headerView != null) {
                listView.addHeaderView(headerView);
            }
        }
    }

    /**
     * Second step of the row-style lookup, called with the language already read; the country it
     * returns is paired with that language to choose the checked row.
     */
    private void loadAlexaCountry(String language) {
        AlexaAccountApi.getAlexaCountry(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // On failure only the language is set, so selectedCountry keeps its previous
                // value, which starts as the empty string.
                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onFaulure:" + e);
                adapter.setSelectedLanguage(language);
                hideLoadingAsync();
            }

            @Override
            public void onSuccess(Object response) {
                // The spinner is hidden before the body is checked, so every success path ends
                // with it hidden.
                hideLoadingAsync();
                if (response == null) {
                    return;
                }
                ApiResponse bodyItem = (ApiResponse) response;
                String country = bodyItem.body;

                Logger2.e("AMAZON-ALEXA", "getAlexaCountry:onSuccess:" + country);
                if (country == null)
                    return;

                // unknown或failed保存为空
                if (country.equals("unknown command") || country.equalsIgnoreCase("failed")) {
                    country = "";
                }
                adapter.setSelectedLanguageAndCountry(language, country);
            }
        });
    }

    /**
     * Reads the device's current language; in row style the spinner stays up while the country
     * request follows, while the plain style marks the language at once.
     */
    private void loadAlexaLanguage() {
        if (deviceItem == null)
            return;
        showLoading();
        AlexaAccountApi.getAlexaLanguage(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger2.e("AMAZON-ALEXA", "getAlexaLan:onFailure:" + e);
                hideLoadingAsync();
            }

            @Override
            public void onSuccess(Object response) {
                if (!(AppConfig.rowLanguageStyle)) {
                    hideLoadingAsync();
                }
                // A null response or null body ends the lookup with the spinner hidden and nothing
                // selected.
                if (response == null) {
                    hideLoadingAsync();
                    return;
                }
                ApiResponse bodyItem = (ApiResponse) response;
                String language = bodyItem.body;
                Logger2.e("AMAZON-ALEXA", "getAlexaLan:onSuccess:" + language);
                if (language == null) {
                    hideLoadingAsync();
                    return;
                }

                if (AppConfig.rowLanguageStyle) {
                    loadAlexaCountry(language);
                } else {
                    adapter.setSelectedLanguage(language);
                }
            }
        });
    }

    /**
     * Asks the device for the languages it supports and replaces the list with them; without a
     * device the request is skipped and the local list is used.
     */
    private void loadAlexaLanguages(List<AlexaLanItem> languages) {
        if (deviceItem == null) {
            applyLanguageList(languages);
            Logger2.e("AMAZON-ALEXA", "getAlexaLanguage deviceitem is null");
            return;
        }

        showLoading();
        AlexaAccountApi.getSupportedLanguages(deviceItem, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoadingAsync();
                Logger2.e("AMAZON-ALEXA", "getAlexaLanguage error e:" + e);
                applyLanguageList(languages);
            }

            @Override
            public void onSuccess(Object response) {
                // Each bad-response case goes through onFailure, which hides the spinner and falls
                // back to the local list passed in.
                if (response == null) {
                    onFailure(new Exception("response is null"));
                    return;
                }

                ApiResponse responseItem = null;
                if (response instanceof ApiResponse) {
                    responseItem = (ApiResponse) response;
                }

                if (responseItem == null) {
                    onFailure(new Exception("responseitem is null"));
                    return;
                }

                String body = responseItem.body;
                if (body == null) {
                    onFailure(new Exception("body is null"));
                    return;
                }
                if (body.equals("unknown command")) {
                    onFailure(new Exception("unknown command"));
                    return;
                }

                // The body is parsed as a JSON array of strings; each entry is trimmed and turned
                // into an item, and entries whose displayName comes out empty are dropped.
                String[] languagesArray = (String[]) JsonUtils.Companion.getInstance().fromJson(body, String[].class);

                List<AlexaLanItem> languageItems = new ArrayList<>();
                if (languagesArray != null && languagesArray.length != 0) {
                    for (int i = 0; i < languagesArray.length; i++) {
                        AlexaLanItem item = new AlexaLanItem(languagesArray[i].trim());
                        if (!TextUtils.isEmpty(item.displayName)) {
                            languageItems.add(item);
                        }
                    }
                } else {
                    // A null or empty array falls back to the default helper list, not the
                    // project-specific one.
                    languageItems = AmazonAlexaHelper.getAlexaLanguages();
                }
                // Sorts by displayName, and items with equal displayName by description.
                Collections.sort(languageItems, (item1, item2) -> item1.displayName.compareTo(item2.displayName) != 0
                        ? item1.displayName.compareTo(item2.displayName)
                        : (item1.displayName.equals(item2.displayName) ? ((item1.description.compareTo(item2.description))) : (item1.displayName.compareTo(item2.displayName))));

                Logger2.e("AMAZON-ALEXA", "getAlexaLanguage success body=" + body);

                // Same row-style wrapping as initData, done after sorting so the section item
                // stays first and the extra items last.
                if (AppConfig.rowLanguageStyle) {
                    if (languageItems.size() > 0) {
                        languageItems.add(0, new AlexaLanItem(ResourceUtils.getString("alexa_Supported_Languages"), "", 2));
                        languageItems.addAll(AmazonAlexaHelper.getOtherLanguageItems());
                    }
                }

                // Matches applyLanguageList, except that the spinner is hidden after the list is
                // shown.
                adapter.setItems(languageItems);
                if (!AppConfig.rowLanguageStyle) {
                    if (footerView != null && !AppConfig.cancelInLayout) {
                        listView.addFooterView(footerView);
                    }
                } else {
                    if (headerView != null) {
                        listView.addHeaderView(headerView);
                    }
                }
                hideLoadingAsync();
            }
        });
    }

    /**
     * Child views cached per recycled row; subtitleView is filled only for header rows, and
     * checkIcon and infoLayout only for language rows.
     */
    public static class ViewHolder {
        TextView titleView = null;
        TextView descView = null;
        TextView subtitleView = null;
        RelativeLayout infoLayout;
        View divider;
        ImageView checkIcon;
    }

    /**
     * Adapter with two view types: items of type 0 or 1 use a language layout, any other type (the
     * section item uses 2) uses the header layout.
     */
    class LanguageAdapter extends BaseAdapter {
        private List<AlexaLanItem> items;
        /**
         * In row style these are compared with each item's language and country to decide the
         * check mark; both start empty.
         */
        private String selectedLanguage = "";
        private String selectedCountry = "";
        private final int typeExtra = 2;
        /**
         * typeRow and typeHeader are the two view type codes, 0 and 1, within the range
         * getViewTypeCount allows.
         */
        private final int typeRow = 0;
        private final int typeHeader = 1;

        /**
         * Used only for the last row in the light plain style; it is loaded from the application
         * resources on each call.
         */
        private Drawable getRowBackground() {
            Resources resources = WAApplication.instance
                    .getResources();
            return resources.getDrawable(R.drawable.shape_alexalanguage_dlg2);
        }

        private Drawable getPlainBackground() {
            return new ColorDrawable(Color.WHITE);
        }

        /**
         * notifyDataSetChanged redraws the rows so the check mark follows the new selection.
         */
        public void setSelectedLanguage(String language) {
            selectedLanguage = language;
            notifyDataSetChanged();
        }

        public void setSelectedLanguageAndCountry(String language, String country) {
            selectedLanguage = language;
            selectedCountry = country;
            notifyDataSetChanged();
        }

        public void setItems(List<AlexaLanItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            // 取增加一行后的实际position时超界，非正常调用
            if (items.size() <= position)
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every item reports 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps item types 0 and 1 to typeRow and anything else to typeHeader; e.g. the section
            // item of type 2 becomes typeHeader. An empty list reports typeRow.
            if (items != null && items.size() > 0) {
                int type = items.get(position).type;
                return ((type == typeRow || type == typeHeader) ? typeRow : typeHeader);
            }
            return typeRow;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);

            AlexaLanItem item = items.get(i);
            if (type == typeRow) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    int row = R.layout.item_alexa_language1;
                    if (AppConfig.rowLanguageStyle) {
                        row = R.layout.item_alexa_language_row;
                    }
                    convertView = LayoutInflater.from(context).inflate(
                            row, null);

                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.txt_lan);
                    holder.descView = convertView.findViewById(R.id.txt_des);
                    holder.divider = convertView.findViewById(R.id.vline);
                    holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
                    holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lan_info);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.titleView.setText(item.displayName);
                if (holder.descView != null) {
                    if ((!TextUtils.isEmpty(item.description))) {
                        holder.descView.setVisibility(View.VISIBLE);
                        holder.descView.setText(item.description);
                    } else {
                        holder.descView.setVisibility(View.GONE);
                    }
                }

                holder.titleView.setTextColor(ThemeColors.menuTextColor);
                holder.descView.setTextColor(ThemeColors.menuTextColor);
                // Plain style: dark mode uses fixed dark colors; light mode gives the last row the
                // rounded drawable and the others plain white, e.g. with 5 items only index 4 gets
                // the rounded one.
                if (!(AppConfig.rowLanguageStyle)) {
                    if (AppConfig.darkStyle) {
                        holder.titleView.setTextColor(ThemeColors.progressColor);
                        holder.descView.setTextColor(ThemeColors.progressColor);
                        holder.infoLayout.setBackgroundColor(Color.parseColor("#2C2C2E"));
                        holder.divider.setBackgroundColor(Color.DKGRAY);
                    } else {
                        // 根据样式设置返回背景
                        if (i == items.size() - 1) {
                            holder.infoLayout.setBackground(getRowBackground());
                        } else {
                            holder.infoLayout.setBackground(getPlainBackground());
                        }
                    }
                } else {
                    // Row style: the check shows only when both the language and the country match
                    // the selection; otherwise it is made INVISIBLE, which keeps its space in the
                    // row.
                    if (item.language.equals(selectedLanguage) && item.country.equals(selectedCountry)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                    }
                    // Divider, text and row background are all derived from the title color, with
                    // alpha 0.08 for the divider and 0.04 for the row.
                    holder.divider.setBackgroundColor(ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor));
                    holder.titleView.setTextColor(ThemeColors.titleTextColor);
                    holder.descView.setTextColor(ThemeColors.titleTextColor);
                    convertView.setBackgroundColor(ResourceUtils.applyAlpha(0.04f, ThemeColors.titleTextColor));
                }
            } else {
                // Header rows show the item's title and, when present, its subtitle, both with
                // alpha 0.55 of the title color.
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_alexa_language_header, null);

                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.txt_lan);
                    holder.subtitleView = (TextView) convertView
                            .findViewById(R.id.txt_lan_subtitle);
                    holder.divider = convertView.findViewById(R.id.vline);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.titleView.setText(item.title);
                holder.titleView.setTextColor(ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor));
                if ((!TextUtils.isEmpty(item.subtitle))) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(item.subtitle);
                    holder.subtitleView.setTextColor(ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor));
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * The network callbacks call this; it hands hideLoadingView to ThreadUtils2.runOnUiThread
     * instead of touching views directly.
     */
    public void hideLoadingAsync() {
        ThreadUtils2.runOnUiThread(() -> hideLoadingView());
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered here; the footer is detached and cleared before
        // dismissing, so a late fetch result finds footerView null and does not reattach it.
        if (v.getId() == R.id.cancel) {
            if (footerView != null && !AppConfig.cancelInLayout) {
                listView.removeFooterView(footerView);
                footerView = null;
            }
            dismiss();
        }
    }

    /**
     * Shows the spinner with no delay.
     */
    public void showLoading() {
        showLoadingAsync(0);
    }

    public void showLoadingAsync(long delay) {
        ThreadUtils2.runOnUiThread(() -> showLoadingView(delay));
    }
}
