/*
 * Full-screen popup for entering a search keyword for one search source. Below a SearchView it
 * lists that source's stored history, or suggestion keywords when a JSON suggestion message
 * arrives. Stored history is read and written through a SearchHistoryAction. A footer row that
 * clears all history is attached only while the list holds items, and footerShown records whether
 * it is attached. The main-thread handler swaps in new adapters when messages arrive, and dismiss
 * refills the current adapter from stored history. Picking a row or submitting a search records
 * the keyword, closes the window, then passes the item to the SelectListener.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.SearchHistoryAction;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.HistoryMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.HistoryItem;
import com.galsaza.utils.NameValidator;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.galsaza.view.custom_view.SearchView;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryWindow extends PopupWindow implements Observer {
    private View contentView = null;


    private ListView historyList = null;
    private Button backButton = null;
    /**
     * True exactly while footerView is attached to historyList. Every add or remove of the footer
     * updates it, because adding the same footer again would show a second clear-all row.
     */
    private boolean footerShown = false;

    TextView footerView;
    private Resources resources = null;

    /**
     * Source key such as "ttpod_search". It selects which stored history is read, written and
     * cleared, the footer label, and whether suggestion messages are accepted.
     */
    private String searchSource = null;


    Context context;
    private SearchView searchView;

    private HistoryMenuAdapter historyAdapter = null;

    SearchHistoryAction historyAction = new SearchHistoryAction();

    private void setSearchSource(String src) {
        this.searchSource = src;
    }

    /**
     * With an immersive status bar the header draws no background of its own. The root gets a
     * solid color, a drawable, or the theme background color, depending on the AppConfig flags.
     */
    private void applyTheme() {
        RelativeLayout headerView = (RelativeLayout) contentView.findViewById(R.id.vheader);
        historyList.setDivider(new ColorDrawable(ThemeColors.dividerColor));
        historyList.setDividerHeight(1);
        if (AppConfig.immersiveStatusBar) {
            headerView.setBackground(null);
        } else {
            headerView.setBackgroundResource(R.drawable.icon_mymusic_top_bg);
        }

        if (AppConfig.customRootBackground) {
            Drawable rootBg = AppConfig.solidRootBackground
                    ? new ColorDrawable(ThemeColors.backgroundColor)
                    : WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            if (rootBg != null) {
                contentView.setBackground(rootBg);
            }
        } else {
            contentView.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    @Override
    public void dismiss() {
        // The current adapter's list is emptied and refilled from stored history rather than
        // replaced, so whichever adapter the handler last installed keeps serving the list. The
        // footer then follows the count: 0 items removes it, and 3 items adds it unless it is
        // already attached.
        List<HistoryItem> items = historyAction.getSearchHistory(getSearchSource());
        historyAdapter.getItems().clear();
        historyAdapter.getItems().addAll(items);
        historyAdapter.notifyDataSetChanged();
        if (items.size() == 0) {
            historyList.removeFooterView(footerView);
            footerShown = false;
        } else if (!footerShown) {
            historyList.addFooterView(footerView);
            footerShown = true;
        }
        super.dismiss();
    }

    public SearchHistoryWindow(Context context, String source) {
        super(context);
        setSearchSource(source);
        this.context = context;
        LayoutInflater inflate = LayoutInflater.from(context);
        contentView = inflate.inflate(R.layout.frag_menu_search_history, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With an immersive status bar the popup may draw under the status bar, so the content is
        // padded down by the status-bar height to keep the header visible.
        if (AppConfig.immersiveStatusBar) {
            this.setClippingEnabled(false);
            contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        }
        setOutsideTouchable(true);
        // Focusable so the SearchView's field can take keyboard input. Together with outside
        // touches and the transparent background set next, this lets a tap outside close the
        // popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.dlg_favorite_anim_style);
        // initViews must run before setupListeners, which uses the adapter, list, back button and
        // SearchView that initViews creates.
        initViews();
        setupListeners();
        refreshTheme();
    }

    // what 1: search suggestions as JSON in msg.obj; what 2: reload the stored history
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when views or context are missing or the window is not showing,
            // so a message arriving after close changes nothing.
            if (historyList == null) return;
            if (context == null) return;
            if (!isShowing()) return;
            switch (msg.what) {
                case 1: {
                    // Suggestions are taken only for the "ttpod_search" source; for other sources
                    // the message is ignored. msg.obj must be a String holding an object with a
                    // "data" array of keyword strings.
                    if ("ttpod_search".equals(getSearchSource())) {
                        try {
                            JSONArray array = new JSONObject((String) msg.obj).getJSONArray("data");
                            if (array == null) return;
                            if (array.length() > 0) {
                                // Each suggestion becomes a HistoryItem stamped with the current
                                // time and this source. A new adapter built with true replaces the
                                // history adapter. The clear-all footer is removed because these
                                // rows do not come from stored history.
                                List<HistoryItem> items = new ArrayList<HistoryItem>();
                                for (int i = 0; i < array.length(); i++) {
                                    HistoryItem item = new HistoryItem();
                                    item.keyword = array.getString(i);
                                    item.time = System.currentTimeMillis();
                                    item.type = getSearchSource();
                                    items.add(item);
                                }
                                historyAdapter = new HistoryMenuAdapter(context, items, true);
                                historyList.setAdapter(historyAdapter);

                                historyList.removeFooterView(footerView);
                                footerShown = false;
                            } else {
                                // An empty data array still installs an empty suggestion adapter,
                                // which clears any history that was shown.
                                List<HistoryItem> items = new ArrayList<>();
                                historyAdapter = new HistoryMenuAdapter(context, items, true);
                                historyList.setAdapter(historyAdapter);

                                historyList.removeFooterView(footerView);
                                footerShown = false;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON leaves the current list unchanged.
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 2:
                    // Rebuilds the list from stored history with a fresh adapter. A null result
                    // leaves the list as it was.
                    List<HistoryItem> items = historyAction.getSearchHistory(getSearchSource());
                    if (items == null) return;

                    historyAdapter = new HistoryMenuAdapter(context, items, false);
                    historyList.setAdapter(historyAdapter);

                    if (historyAdapter.getItems().size() == 0) {
                        historyList.removeFooterView(footerView);
                        footerShown = false;
                    } else if (!footerShown) {
                        historyList.addFooterView(footerView);
                        footerShown = true;
                    }
                    // The fresh adapter needs its own delete listener, because the listener set in
                    // setupListeners belongs to the adapter being replaced.
                    historyAdapter.setListener(new HistoryMenuAdapter.OnHistoryDeleteListener() {
                        @Override
                        public void onHistoryDelete(int pos, List<HistoryItem> items) {
                            // The row is removed from storage and then from the adapter's list by
                            // position. The footer is dropped once no rows remain.
                            HistoryItem item = items.get(pos);
                            historyAction.remove(item);
                            items.remove(pos);
                            historyAdapter.notifyDataSetChanged();
                            if (historyAdapter.getItems().size() == 0) {
                                historyList.removeFooterView(footerView);
                                footerShown = false;
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    public void setupListeners() {
        // Delete handling for the adapter built in initViews. The row is removed from storage
        // first, then from the shown list by position, and the footer goes when the list becomes
        // empty.
        historyAdapter.setListener(new HistoryMenuAdapter.OnHistoryDeleteListener() {
            @Override
            public void onHistoryDelete(int pos, List<HistoryItem> items) {
                HistoryItem item = items.get(pos);
                historyAction.remove(item);
                items.remove(pos);
                historyAdapter.notifyDataSetChanged();
                if (historyAdapter.getItems().size() == 0) {
                    historyList.removeFooterView(footerView);
                    footerShown = false;
                }
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItem item;
                // The footer is recognized by identity. Clicking it deletes all stored history for
                // this source and empties the list.
                if (view == footerView) {
                    historyAction.deleteByType(searchSource);
                    historyAdapter.getItems().clear();
                    historyAdapter.notifyDataSetChanged();

                    historyList.removeFooterView(footerView);
                    footerShown = false;
                } else {
                    // Which branch runs depends on the adapter's isHideDelete flag. Suggestion
                    // adapters are built with true and their rows are recorded as new entries.
                    // Stored-history rows get the current time and this source and are updated in
                    // place.
                    if (historyAdapter.isHideDelete()) {
                        item = historyAdapter.getItems().get(position);
                        historyAction.record(item);
                    } else {
                        item = historyAdapter.getItems().get(position);
                        item.time = System.currentTimeMillis();
                        item.type = getSearchSource();
                        historyAction.updateDate(item);
                    }
                    // The chosen keyword is put into the search field before the window closes.
                    searchView.setInputText(item.keyword);
                    searchView.hideSoftKeyboard();
                    finishWithSelection(item);
                }
            }
        });
        searchView.setSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String text) {
                // Empty or all-space input, and text failing NameValidator's length check, shows a
                // toast and keeps the window open.
                if (text == null || text.trim().length() == 0) {
                    ToastUtils2.show(ResourceUtils.getString("search_Please_enter_a_key"));
                    return;
                }
                if (!NameValidator.isLengthValid(text)) {
                    ToastUtils2.show(ResourceUtils.getString("mymusic_The_length_of_name_is_too_long"));
                    return;
                }

                searchView.hideSoftKeyboard();
                // A submitted keyword is stored trimmed, so "  jazz " is recorded as "jazz".
                HistoryItem item = new HistoryItem();
                item.keyword = text.trim();
                item.time = System.currentTimeMillis();
                item.type = getSearchSource();
                historyAction.record(item);
                finishWithSelection(item);
            }
        });
        searchView.setCancelListener(new SearchView.CancelListener() {
            @Override
            public void onCancel() {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
    }

    /**
     * dismiss runs first, so the listener is called after the window has closed and the list has
     * been reset to stored history.
     */
    private void finishWithSelection(HistoryItem item) {
        dismiss();
        if (selectListener != null) {
            selectListener.onItemSelected(item);
        }
    }

    public String getSearchSource() {
        return searchSource;
    }

    public String getSearchText() {
        // Returns an empty string before the SearchView exists.
        return searchView == null ? "" : searchView.getInputText();
    }


    public void refreshTheme() {
        applyTheme();
    }

    public void initViews() {
        // resources is used only for the footer height below.
        resources = WAApplication.instance.getResources();
        historyList = (ListView) contentView.findViewById(R.id.listhistory);
        backButton = (Button) contentView.findViewById(R.id.vback);
        searchView = (SearchView) contentView.findViewById(R.id.vsearch_view);
        searchView.setParentContext(this);

        backButton.setBackgroundResource(0);
        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);

        searchView.setVisibility(View.VISIBLE);
        searchView.setBackground(null);

        // The footer is a plain TextView styled in code. Its label depends on the source, and
        // "qingting_search" and "xmly_search" share the same string.
        footerView = new TextView(context);
        String footerText;
        if ("tunein_search".equals(searchSource)) {
            footerText = ResourceUtils.getString("tunein_Remove_all_history");
            footerView.setText(footerText);
        } else if ("qingting_search".equals(searchSource)) {
            footerText = ResourceUtils.getString("qingtingfm_Remove_all_history");
            footerView.setText(footerText);
        } else if ("xmly_search".equals(searchSource)) {
            footerText = ResourceUtils.getString("qingtingfm_Remove_all_history");
            footerView.setText(footerText);
        } else {
            footerText = ResourceUtils.getString("search_Remove_all_history");
            ViewUtils.setText(footerView, footerText, Typeface.NORMAL);
        }
        footerView.setPadding(15, 15, 15, 15);
        footerView.setHeight((int) resources.getDimension(R.dimen.width_50));
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(ThemeColors.titleTextColor);
        footerView.setBackgroundResource(R.drawable.select_playing_item_bg);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_18));

        // The initial list is the stored history, and the footer is attached only when there is at
        // least one item.
        List<HistoryItem> items = historyAction.getSearchHistory(getSearchSource());
        historyAdapter = new HistoryMenuAdapter(context, items, false);
        historyList.setAdapter(historyAdapter);

        if (items.size() > 0) {
            historyList.addFooterView(footerView);
            footerShown = true;
        }

        if (items.size() == 0 && footerShown) {
            historyList.removeFooterView(footerView);
            footerShown = false;
        }
    }

    public void setSearchMode(boolean mustHasInput) {
        // Search mode hides the back button. Whether the SearchView shows its cancel control
        // follows mustHasInput.
        backButton.setVisibility(View.GONE);
        searchView.setCancelVisible(mustHasInput);
        searchView.setSearchIcon(true);
    }

    public void setLastSearchText(String text) {
        searchView.setLastSearchText(text);
    }

    public void onSkinChanged() {
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only skin-change notifications are passed on; other observable arguments are ignored.
        if (arg instanceof SkinConstants) {
            onSkinChanged();
        }
    }

    SelectListener selectListener;

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public interface SelectListener {
        void onItemSelected(HistoryItem item);
    }

    public void setSearchHint(String text) {
        searchView.setEditTextHinterStr(text);
    }

    public void showAtView(View v) {
        // Centered in the window of the given view. Each showing requests the keyboard and clears
        // the field, so earlier input does not carry over.
        showAtLocation(v, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");
    }
}
