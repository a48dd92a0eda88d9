/*
 * Shows the top menu of a logged-in music account as a pull-to-refresh list and sends each tap to
 * the page for that section. initView builds the header and the adapter, then calls
 * loadMainEntries, which reads the user's list URL, shows the loading view, and hands both the
 * entry returned at once and the later callback result to handleMainEntries. That method puts the
 * filtered menu rows into the adapter. For the charts, listen and programs sections it also starts
 * a second fetch, whose result goes into a field that the click handler checks before opening the
 * page. Logout is confirmed in a dialog, and a static flag tells the dialog-dismiss overrides
 * whether the logout began on this page.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import hf.AdapterListeners;
import app.alarm2.AlarmMusicHelper;
import analytics.Analytics;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin;
import com.zentalia.lpmsdeezerui.page.FragDeezerSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ThemeColors;
import account.AccountManager;
import account.DeezerApi;
import account.DeezerAuth;
import deezerapi.LayoutDimens;
import logging.Logger2;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import app.statusbar.StatusBarUtils;

/**
 * Implements the ViewAdapter hooks. bindSlots dereferences entryAdapter and both header buttons,
 * so initView must have run before it.
 */
public class FragDeezerMainContent extends FragDeezerBase implements ViewAdapter {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private View headerView = null;

    /**
     * Menu entries found by id. After their setters run, charts, listen and programs hold whatever
     * was fetched from their URL, not the menu entry itself.
     */
    private DeezerEntry flowEntry = null;
    private DeezerEntry chartsEntry = null;
    private DeezerEntry listenEntry = null;
    private DeezerEntry programsEntry = null;
    /**
     * Read from AccountManager when loading starts; the main-entry retries read list_url from this
     * field again.
     */
    DeezerUserInfoItem userInfo = null;
    /**
     * Each callback is created once, on first need, and then reused. The three section callbacks
     * keep the URL they were built with, and their retries use that URL.
     */
    MainEntryCallback mainEntryCallback = null;
    ChartsEntryCallback chartsEntryCallback = null;
    RecommendationsEntryCallback recommendationsEntryCallback = null;
    MixesEntryCallback mixesEntryCallback = null;
    EntryAdapter entryAdapter;

    /**
     * The show methods dismiss any open dialog of these before building a new one, so at most one
     * of each is on screen.
     */
    MessageDialog logoutDialog = null;
    MessageDialog accountDialog = null;

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(backOrMoreListener);
        moreButton.setOnClickListener(backOrMoreListener);


        // Rows reach this listener through getView. The flow header row gets no row click, so the
        // flow entry is reached only through its play button.
        entryAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List list) {
                // A null list or a null item at the tapped position is ignored.
                if (list == null || list.get(position) == null)
                    return;

                // Ids are lowercased and matched by substring in this order, so an id that
                // contains both "charts" and "listen" opens the charts page.
                DeezerEntry entry = (DeezerEntry) list.get(position);
                // open the page that belongs to the selected entry
                if (entry.id.toLowerCase().contains("charts")) {
                    // The page opens only once the fetched content has at least one child entry;
                    // before that, the tap does nothing.
                    if (!hasContent(chartsEntry))
                        return;
                    FragDeezerCharts frag = new FragDeezerCharts();
                    frag.setEntry(chartsEntry);

                    // Inside a parent fragment the page is pushed through the parent's navigator;
                    // otherwise it replaces the activity's vfrag container.
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }

                } else if (entry.id.toLowerCase().contains("listen")) {
                    if (!hasContent(listenEntry))
                        return;
                    FragDeezerRecommendation frag = new FragDeezerRecommendation();
                    frag.setEntry(listenEntry);

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (entry.id.toLowerCase().contains("programs")) {
                    if (!hasContent(programsEntry))
                        return;
                    FragDeezerMixes frag = new FragDeezerMixes();
                    frag.setEntry(programsEntry);

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (entry.id.toLowerCase().contains("genres")) {
                    // Genres and library pages get the tapped menu entry itself, with no prefetch
                    // and no content check.
                    FragDeezerGenres frag = new FragDeezerGenres();
                    frag.setEntry(entry);

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (entry.id.toLowerCase().contains("library")) {
                    FragDeezerMyLibrary frag = new FragDeezerMyLibrary();
                    frag.setEntry(entry);

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (entry.id.toLowerCase().contains("logout")) {
                    // Logout only asks for confirmation here; the actual logout starts from the
                    // dialog's option button.
                    showLogoutConfirmDialog();
                }
            }
        });
    }

    @Override
    public View getAdaptRootView() {
        // The pull-to-refresh list is the view handed back for the adapt hooks.
        return listView;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText("Deezer");
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);

        ListView lv = listView.getRefreshableView();
        lv.setDivider(null);

        // The adapter must exist before loadMainEntries runs, because handleMainEntries writes the
        // rows into it.
        entryAdapter = new EntryAdapter(this);
        listView.setAdapter(entryAdapter);

        loadMainEntries();
    }

    /**
     * Loads the main entries of the logged in user.
     */
    private void loadMainEntries() {
        // With no logged-in user nothing loads, and the loading view is never shown.
        userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo == null)
            return;

        if (mainEntryCallback == null)
            mainEntryCallback = new MainEntryCallback();

        // update list
        showLoadingView();
        // getEntry returns an entry right away and also reports to mainEntryCallback later. The
        // returned value is handled at once with fromCache true, even when it is null.
        DeezerEntry entry = DeezerApi.getEntry(userInfo.list_url, mainEntryCallback);

        handleMainEntries(entry, true);
    }

    /**
     * Fills the menu only when the entry has at least one child. For an empty or null entry with
     * fromCache true, the loading view stays up and waits for the callback; with fromCache false
     * it is dismissed. Example: a first null return keeps the spinner, then a callback with seven
     * children fills the list and dismisses it.
     */
    private void handleMainEntries(DeezerEntry entry, boolean fromCache) {

        if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {

            List<DeezerEntry> entries = entry.content.entries;
            // The adapter gets the filtered list, but the section lookups below search the
            // unfiltered one.
            List<DeezerEntry> items = filterMainEntries(entries);
            entryAdapter.setItems(items);

            // Each setter ignores a null lookup and a URL it already holds, so a repeated load
            // does not refetch a section.
            setFlowEntry(findEntryById(entries, "flow"));
            setChartsEntry(findEntryById(entries, "charts"));
            setListenEntry(findEntryById(entries, "listen"));
            setProgramsEntry(findEntryById(entries, "programs"));

            dismissLoadingView();
            return;
        }

        if (!fromCache)
            dismissLoadingView();
    }

    /**
     * Returns null for a null or empty list, which the adapter shows as zero rows. Otherwise it
     * keeps, in input order, the non-null entries whose lowercase id contains one of the seven
     * keys. For example, ids Flow, Settings, Charts give Flow and Charts.
     */
    private List filterMainEntries(List entries) {
        if (entries == null || entries.size() == 0)
            return null;

        // keep only the entries shown in the menu
        List result = new ArrayList();
        for (int i = 0; i < entries.size(); ++i) {
            DeezerEntry entry = (DeezerEntry) entries.get(i);
            if (entry == null)
                continue;
            String id = entry.id.toLowerCase();
            if (id.contains("flow") || id.contains("charts") || id.contains("listen") || id.contains("programs") || id.contains("genres") || id.contains("library") || id.contains("logout")) {
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * Keeps the Flow entry.
     */
    private void setFlowEntry(DeezerEntry entry) {
        if (entry == null)
            return;

        // already set for this url
        if (flowEntry != null && flowEntry.url.equals(entry.url))
            return;

        // Flow only stores the entry here; unlike the other three setters it starts no fetch.
        flowEntry = entry;
    }


    /**
     * Stores the menu entry, then replaces it with what getEntry returns at once;
     * ChartsEntryCallback replaces it again when the fetch succeeds. Until the field holds
     * content, hasContent blocks the charts tap.
     */
    private void setChartsEntry(DeezerEntry entry) {
        if (entry == null)
            return;

        // already loaded for this url
        if (chartsEntry != null && chartsEntry.url.equals(entry.url))
            return;

        // load the charts content
        chartsEntry = entry;

        String url = chartsEntry.url;
        if (chartsEntryCallback == null)
            chartsEntryCallback = new ChartsEntryCallback(url);

        chartsEntry = DeezerApi.getEntry(url, chartsEntryCallback);
    }

    /**
     * Same steps as the charts setter, for the listen section and its recommendations callback.
     */
    private void setListenEntry(DeezerEntry entry) {
        if (entry == null)
            return;

        // already loaded for this url
        if (listenEntry != null && listenEntry.url.equals(entry.url))
            return;

        // load the recommendations content
        listenEntry = entry;

        String url = listenEntry.url;
        if (recommendationsEntryCallback == null)
            recommendationsEntryCallback = new RecommendationsEntryCallback(url);

        listenEntry = DeezerApi.getEntry(url, recommendationsEntryCallback);
    }

    /**
     * Same steps as the charts setter, for the programs section and its mixes callback.
     */
    private void setProgramsEntry(DeezerEntry entry) {
        if (entry == null)
            return;

        // already loaded for this url
        if (programsEntry != null && programsEntry.url.equals(entry.url))
            return;

        // load the mixes content
        programsEntry = entry;

        String url = programsEntry.url;
        if (mixesEntryCallback == null)
            mixesEntryCallback = new MixesEntryCallback(url);

        programsEntry = DeezerApi.getEntry(url, mixesEntryCallback);
    }

    /**
     * After each failure the count goes up, and the call is retried while the count is at most 3.
     * Failures one to three refetch; the fourth logs, dismisses the loading view and checks the
     * login. A successful non-null load resets the count.
     */
    class MainEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        @Override
        public void onSuccess(Object result) {
            DeezerEntry entry = (DeezerEntry) result;
            onEntryLoaded(entry);
        }

        @Override
        public void onFailure(Throwable error) {
            ++retryCount;
            if (retryCount <= 3) {
                // Retries with this instance, so the count carries across attempts.
                DeezerApi.getEntry(userInfo.list_url, this);
            } else {
                Logger2.e("MUZO-UI",
                        "Deezer \u4e3b\u754c\u9762\u83b7\u53d6MainEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                dismissLoadingView();

                checkDeezerLogin(null);
            }
        }

        /**
         * A null result is ignored; it neither resets the count nor dismisses the loading view.
         */
        public void onEntryLoaded(final DeezerEntry entry) {
            if (entry == null)
                return;

            retryCount = 0;

            // fromCache is false here, so even an empty result ends the loading view.
            handleMainEntries(entry, false);
        }
    }

    /**
     * Uses the same retry rule as the main callback, but against the URL it was built with. When
     * it gives up, it leaves the loading view alone and only checks the login.
     */
    class ChartsEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        String url;

        ChartsEntryCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(Object result) {
            DeezerEntry entry = (DeezerEntry) result;
            onEntryLoaded(entry);

        }

        @Override
        public void onFailure(Throwable error) {
            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.getEntry(url, this);
            } else {
                Logger2.e("MUZO-UI",
                        "Deezer \u4e3b\u754c\u9762\u83b7\u53d6ChartsEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                checkDeezerLogin(null);
            }
        }

        public void onEntryLoaded(final DeezerEntry entry) {
            if (entry == null)
                return;
            retryCount = 0;

            // Replaces the field the click handler checks, so the charts tap starts working once
            // this content has entries.
            chartsEntry = entry;
        }
    }

    /**
     * Same retry and reset rules as the charts callback; a success fills listenEntry.
     */
    class RecommendationsEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        String url;

        RecommendationsEntryCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(Object result) {

            DeezerEntry entry = (DeezerEntry) result;
            onEntryLoaded(entry);
        }

        @Override
        public void onFailure(Throwable error) {

            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.getEntry(url, this);
            } else {
                Logger2.e("MUZO-UI",
                        "Deezer \u4e3b\u754c\u9762\u83b7\u53d6RecommendationsEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                checkDeezerLogin(null);
            }
        }

        public void onEntryLoaded(final DeezerEntry entry) {
            if (entry == null)
                return;

            retryCount = 0;

            listenEntry = entry;
        }
    }

    /**
     * Same retry and reset rules as the charts callback; a success fills programsEntry.
     */
    class MixesEntryCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        String url;

        MixesEntryCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(Object result) {

            DeezerEntry entry = (DeezerEntry) result;
            onEntryLoaded(entry);
        }

        @Override
        public void onFailure(Throwable error) {

            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.getEntry(url, this);
            } else {
                Logger2.e("MUZO-UI",
                        "Deezer \u4e3b\u754c\u9762\u83b7\u53d6MixesEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                checkDeezerLogin(null);
            }
        }

        public void onEntryLoaded(final DeezerEntry entry) {
            if (entry == null)
                return;

            retryCount = 0;

            programsEntry = entry;
        }
    }

    /**
     * Returns the first non-null entry whose lowercase id contains the key, or null. The key must
     * be lowercase to match at all. Example: key "listen" finds an entry with id "Listen_Now".
     */
    private DeezerEntry findEntryById(List entries, String id) {
        if (entries == null || entries.size() == 0)
            return null;

        for (int i = 0; i < entries.size(); ++i) {
            DeezerEntry entry = (DeezerEntry) entries.get(i);
            if (entry == null)
                continue;
            String entryId = entry.id.toLowerCase();
            if (entryId.contains(id)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * True only when the entry holds at least one child entry.
     */
    private boolean hasContent(DeezerEntry entry) {
        if (entry == null || entry.content == null || entry.content.entries == null || entry.content.entries.size() <= 0)
            return false;

        return true;
    }

    /**
     * Closes the account-changed notice and asks the menu model to refresh the music sources,
     * passing true.
     */
    private void onAccountDialogConfirmed(View view) {
        accountDialog.dismiss();
        MenuSlideModel.getInstance().refreshMusicSources(true);
    }


    /**
     * Closes any open logout or account dialog, then shows a one-button notice that cannot be
     * cancelled by touch or back, only closed by its button.
     */
    private void showAccountChangedDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
            accountDialog = null;
        }

        accountDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        accountDialog.show();
        accountDialog.setTitleText(null);
        accountDialog.setMessageText(ResourceUtils.getString(WAApplication.instance,0,"Deezer account has been changed"));
        accountDialog.setSingleButtonTextWithColor(ResourceUtils.getString(WAApplication.instance,0,"deezer_I_got_it"), ThemeColors.accentColor);
        accountDialog.setTwoButtonMode(false);
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.setCancelable(false);
        accountDialog.setMessageClickListener(this::onAccountDialogConfirmed);

        accountDialog.show();
    }

    /**
     * Built like the account-changed notice, but its button leads to the login page.
     */
    private void showLogoutDoneDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
            accountDialog = null;
        }

        accountDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        accountDialog.show();
        accountDialog.setTitleText(null);
        accountDialog.setMessageText(ResourceUtils.getString(WAApplication.instance,0,"deezer_Deezer_account_has_logout"));
        accountDialog.setSingleButtonTextWithColor(ResourceUtils.getString(WAApplication.instance,0,"deezer_I_got_it"), ThemeColors.accentColor);
        accountDialog.setTwoButtonMode(false);
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.setCancelable(false);
        accountDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.dismiss();

                // With a parent fragment, the parent's stack is cleared before the login page goes
                // in. Otherwise, when the activity is a MusicContentPagersActivity, its fragments
                // are popped first.
                FragDeezerLogin frag = new FragDeezerLogin();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(getParentFragment(), frag, true);
                } else {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).popAllFragments();
                    }
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                }
            }
        });
        accountDialog.show();
    }

    /**
     * Builds a two-button dialog. Only the option button starts the logout; cancel just closes it,
     * and a touch outside does not.
     */
    private void showLogoutConfirmDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(ResourceUtils.getString(WAApplication.instance,0,"deezer_Logout"));
        logoutDialog.setMessageText(ResourceUtils.getString(WAApplication.instance,0,"deezer_Would_you_like_to_log_out_"));
        logoutDialog.setCancelButtonTextWithColor(ResourceUtils.getString(WAApplication.instance,0,"deezer_Cancel"), ThemeColors.accentColor);
        logoutDialog.setOptionTextWithColor(ResourceUtils.getString(WAApplication.instance,0,"deezer_Logout"), ThemeColors.accentColor);
        logoutDialog.setTwoButtonMode(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                logoutDialog.dismiss();
                onLogout();
            }

            @Override
            public void onCancelClick() {
                logoutDialog.dismiss();
            }
        });
    }

    /**
     * Tells the two header buttons apart by identity. Back calls goBack; More opens the search
     * page, using the same parent-or-activity choice as the menu rows.
     */
    View.OnClickListener backOrMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();

                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        }
    };

    private void onLogout() {
        // The static flag marks a logout started here. dismissOptionsDialog reads and clears it to
        // skip its notice; the failure path clears it itself.
        LayoutDimens.running = true;

        showLoadingView();
        DeezerAuth.getInstance().logout("Deezer", new DeezerAuth.DeezerAuthCallback() {
            @Override
            public void onFailure(Throwable error) {
                LayoutDimens.running = false;
                dismissLoadingView();

                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance,0,"deezer_Log_out_failed"));
            }

            @Override
            public void onSuccess(DeezerUserInfoItem item) {
                // The loading view is dismissed on any success reply. Only a non-null item whose
                // msg is "ok" clears the account and moves to the login page.
                dismissLoadingView();

                if (item != null && item.msg.equals("ok")) {
                    // Posted to the handler, so this runs later; by then the fragment may be
                    // detached, which is why the activity is checked for null.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;

                            // clear the account
                            AccountManager.getInstance().setUserInfo(null);

                            FragDeezerLogin frag = new FragDeezerLogin();
                            if (getParentFragment() != null) {
                                com.zentalia.baseui.FragmentNavigator.clearAndReplaceFragment(getParentFragment(), frag, true);
                            } else {
                                // The activity's fragments are popped first, so none is restored
                                // over the login page placed afterwards. The activity is kept, as
                                // the pop can detach this page.
                                FragmentActivity activity = getActivity();
                                if (activity instanceof MusicContentPagersActivity) {
                                    ((MusicContentPagersActivity) activity).popAllFragments();
                                }
                                FragmentNavigator.replaceFragment(activity, R.id.vfrag, frag, false);

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs when the options dialog closes with a message. After the base handling it shows the
     * account-changed notice, whatever the message says.
     */
    @Override
    protected void dismissOptionsDialogWithMessage(String message) {
        Logger2.e("MUZO-UI", "Deezer deezer account has changed.");
        super.dismissOptionsDialogWithMessage(message);
        showAccountChangedDialog();
    }

    /**
     * After the base handling, a set flag means the logout began on this page, so the flag is
     * cleared and no notice shows. Otherwise the logout-done notice sends the user to log in
     * again.
     */
    @Override
    protected void dismissOptionsDialog() {
        Logger2.e("MUZO-UI", "Deezer deezer account has logout.");
        super.dismissOptionsDialog();

        if (LayoutDimens.running) {
            LayoutDimens.running = false;
            // the logout was started from this page, no dialog needed
            return;
        }

        showLogoutDoneDialog();
    }

    /**
     * The layout must provide vheader, vback, vtitle, vmore and vlist, which initView looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.frag_rhapsody_listview;
    }

    /**
     * Feeds the menu list. The flow entry becomes a square header with a play button; every other
     * entry becomes a text row that reports taps through onItemClickListener.
     */
    public class EntryAdapter extends AdapterListeners {
        /**
         * Null until setItems is called; getCount reports 0 meanwhile.
         */
        private List items;
        private String imageUrl = "";

        /**
         * Rows are inflated with the application context, not the fragment's.
         */
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

        public EntryAdapter(Fragment frag) {
            super(frag);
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
            return position;
        }

        /**
         * Returns 0 for an entry whose lowercase id contains "flow" and 1 for all others. getView
         * uses this both to inflate and to bind a row.
         */
        @Override
        public int getItemViewType(int position) {
            if (items != null && items.size() != 0 && ((DeezerEntry) items.get(position)).id.toLowerCase().contains("flow"))
                return 0;
            else
                return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A row is built only when there is no view to reuse. The holder is stored as the tag
            // so reused rows skip the lookups.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.deezer_main_header, null);
                    holder = new ItemViewHolder();

                    // image, play button and label
                    holder.imageView = (ImageView) convertView.findViewById(R.id.vimg);

                    // The header is as tall as the screen is wide, so it is
                    // square on a full-width list.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TabletUtils.getScreenWidth()));

                    holder.playButton = (ImageButton) convertView.findViewById(R.id.vplay);
                    holder.titleView = (TextView) convertView.findViewById(R.id.flow);

                    holder.labelView = (TextView) convertView.findViewById(R.id.tv_header_lablel1);

                    convertView.setTag(holder);
                } else {
                    convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                    holder = new ItemViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Binding runs for new and reused rows alike. Listeners are set each time, so they
            // capture the current position and entry.
            DeezerEntry entry = (DeezerEntry) items.get(position);

            if (getItemViewType(position) == 0) {
                if (holder.titleView != null)
                    holder.titleView.setText(entry.title.toUpperCase());
                if (holder.playButton != null)
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds a play-queue source for the flow entry's URL. userID is
                            // filled only when a user is logged in.
                            SourceItemBase sourceItem = new SourceItemBase();
                            sourceItem.Name = "Deezer flow";
                            sourceItem.Source = "Deezer";
                            sourceItem.SearchUrl = entry.url;
                            if (AccountManager.getInstance().getUserInfo() != null)
                                sourceItem.userID = AccountManager.getInstance().getUserInfo().user_name;

                            // bAlarmMode comes from the base class. In alarm mode the source goes
                            // to the alarm picker, and the activity is cast to
                            // AlarmMusicSelectActivity.
                            if (bAlarmMode) {
                                // alarm music selection mode
                                sourceItem.LastPlayIndex = "" + (position + 1);
                                AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), sourceItem, Arrays.asList(new AlbumInfo()));
                            } else {
                                // The title is overwritten on the listed entry itself before the
                                // play list for the analytics record is built from it.
                                entry.title = "Deezer flow";
                                Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createDeezerPlayList(entry, 4, 0, 0));
                                // Starts playback at index 0 of a one-item placeholder album list,
                                // then shows the loading overlay.
                                PlaybackQueueHelper.playSourceList(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                                showLoadingOverlay(true);
                            }
                        }
                    });

                if (holder.labelView != null) {
                    holder.labelView.setText(ResourceUtils.getStringByKey("deezer_A_mix_based_on_your_favorites"));
                    holder.labelView.setTextColor(ThemeColors.hintTextColor);
                }

                if (holder.imageView != null && !imageUrl.isEmpty())
                    FragDeezerMainContent.this.loadImage(holder.imageView, imageUrl);
            } else {
                if (holder.titleView != null) {
                    holder.titleView.setText(entry.title);
                    holder.titleView.setTextColor(ThemeColors.titleTextColor);
                }

                // Only text rows get a row click. It passes the position and the whole item list,
                // which the fragment's handler indexes again.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(position, items);
                    }
                });
            }

            return convertView;
        }

        /**
         * Stores the given list reference as is and redraws; passing null empties the list.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * For the header it holds the image, play button, title and label; for text rows only the
     * title is set. getView null-checks each field before use.
     */
    class ItemViewHolder {
        public ImageView imageView;

        public ImageButton playButton;

        // common
        public TextView titleView, labelView;
    }
}
