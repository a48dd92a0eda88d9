/*
 * Lists the playlists Deezer offers for adding an entry and sends the user's choice. onResume
 * requests the entry's url through a reused InsertActionCallback, and applyEntries hands the
 * options of the response's first field to OptionAdapter. Tapping an option calls addToPlaylist.
 * An option whose id contains "new" loads a create-playlist entry once and opens a name dialog,
 * whose name is sent as a further request. Any other option is requested directly with "?p=" and
 * its id. Each request callback retries up to three times before checking the login, and
 * AddToPlaylistCallback ends by showing the returned description and then either refreshing in
 * place or going back.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.Option;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.net.URLEncoder;
import java.util.List;

import hf.AdapterListeners;
import config.ThemeColors;
import account.DeezerApi;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import p9.ThreadUtils2;

public class FragDeezerAddToPlaylist extends FragDeezerBase {
    private DeezerEntry entry = null;
    /**
     * Cached create-playlist entry; once loaded, later taps on a "new" option open the name dialog
     * without another request.
     */
    private DeezerEntry newPlaylistEntry = null;

    View headerView;
    private TextView headerTitle;
    private Button backButton;
    private Button moreButton;

    OptionAdapter optionAdapter = null;

    /**
     * Set through setMode; 1 together with AppConfig.playControlPlaylistMode makes back and a
     * finished add refresh the left page instead of navigating back.
     */
    private int mode;

    /**
     * moreButton shares this listener but is invisible and ignored here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                //该模式下刷新页面而不是退出

                if ((config.AppConfig.playControlPlaylistMode) && (mode == 1)) {
                    // Casts without a null check, so in this mode the fragment must be attached to
                    // a MusicContentPagersActivity.
                    MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                    activity.refreshLeftPage(true);

                } else {
                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        FragmentNavigator.popActivityBackStack(getActivity());
                    }
                }
            }
        }
    };

    /**
     * The "new" test is case-insensitive: an id "NewList" matches through toLowerCase. Other ids
     * are appended as a query: id "12" requests entry.url + "?p=12".
     */
    private void addToPlaylist(Option option, DeezerEntry entry) {
        if (option == null || entry == null) {
            return;
        }
        if (option.id.toLowerCase().contains("new")) {
            if (newPlaylistEntry == null) {
                String url = entry.url + "?p=" + option.id;
                DeezerApi.requestEntry(url, new CreatePlaylistCallback(url));
            } else {
                showCreatePlaylistDialog(newPlaylistEntry);
            }
        } else {
            String url = entry.url + "?p=" + option.id;
            DeezerApi.requestEntry(url, new AddToPlaylistCallback(url));
        }
    }

    /**
     * Retries the same url it was built with; a blank url makes a failure end silently without
     * retry or login check.
     */
    private class CreatePlaylistCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;
        private String url;

        public CreatePlaylistCallback(String url) {
            this.url = url;
        }

        public void onEntryLoaded(DeezerEntry entry) {
            if (entry == null) {
                return;
            }
            retryCount = 0;
            // Stored before the dialog opens so later "new" taps reuse it.
            newPlaylistEntry = entry;
            showCreatePlaylistDialog(entry);
        }


        @Override
        public void onFailure(Throwable error) {
            if (++retryCount <= 3) {
                if (!StringUtils.isBlank(url)) {
                    DeezerApi.requestEntry(url, this);
                }
            } else {
                Logger2.e("MUZO-UI", "FragDeezerAddToPlaylist中createNewPlaylist失败超过3次");
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object entry) {
            onEntryLoaded((DeezerEntry) entry);
        }
    }

    /**
     * Used both for adding to an existing playlist and for sending a new playlist's name.
     */
    private class AddToPlaylistCallback implements DeezerApi.ResultCallback {
        private String url;
        private int retryCount = 0;

        public AddToPlaylistCallback(String url) {
            this.url = url;
        }

        public void onEntryLoaded(DeezerEntry entry) {
            if (entry == null) {
                return;
            }
            retryCount = 0;

            // The server's description is shown as the result tip.
            WAApplication.instance.showDialogTip(getActivity(), true, entry.description);

            // In playlist mode with mode 1 the left page is refreshed and play control opened;
            // otherwise the fragment pops itself from the parent's or the activity's back stack.
            if ((config.AppConfig.playControlPlaylistMode) && (mode == 1)) {
                MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                if (activity != null) {
                    activity.refreshLeftPage(true);
                }
                FragDeezerAddToPlaylist.this.openPlayControl();

            } else {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popActivityBackStack(getActivity());
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failures 1 to 3 re-send the same url; the fourth logs and checks the login.
            if (++retryCount <= 3) {
                if (!StringUtils.isBlank(url)) {
                    DeezerApi.requestEntry(url, this);
                }
            } else {
                Logger2.e("MUZO-UI", "FragDeezerAddToPlaylist中AddToPlaylistList失败超过3次");
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object entry) {
            onEntryLoaded((DeezerEntry) entry);
        }
    }

    /**
     * The confirm button starts disabled and is enabled by the text change listener; the soft
     * keyboard is hidden on dismiss, confirm and cancel.
     */
    private void showCreatePlaylistDialog(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        final InputDialog3 dlg = new InputDialog3(getActivity(), R.style.CustomDialog);
        dlg.setConfirmEnabled(false);
        dlg.setTitleText(ResourceUtils.getLocalizedString(WAApplication.instance, 0,"deezer_Create_New_Playlist"));
        dlg.setMessageText(ResourceUtils.getLocalizedString(WAApplication.instance, 0,"deezer_Please_enter_a_name"));
        dlg.setCancelStyle(ResourceUtils.getString("deezer_Cancel"), ThemeColors.selectedTextColor);
        dlg.setConfirmStyle(ResourceUtils.getString("deezer_Create"), ThemeColors.selectedTextColor);
        dlg.setConfirmEnabled(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThreadUtils2.hideSoftInput(getActivity());
            }
        });
        dlg.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String playlistName) {
                ThreadUtils2.hideSoftInput(getActivity());
                dlg.dismiss();

                // Catches names of only spaces, which pass the text-length check that enables
                // confirm.
                if (StringUtils.isBlank(playlistName.trim())) {
                    Toast.makeText(getActivity(), ResourceUtils.getLocalizedString(WAApplication.instance, 0,"deezer_Name_can_t_be_blank"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The name is URL-encoded before being appended, so "My List" is sent as
                // "My+List".
                String url = entry.url + "?name=" + URLEncoder.encode(playlistName).trim();
                DeezerApi.requestEntry(url, new AddToPlaylistCallback(url));
            }

            @Override
            public void onCancel() {
                ThreadUtils2.hideSoftInput(getActivity());
                dlg.dismiss();
            }
        });
        dlg.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence text, Button confirmButton) {
                // Empty text gives a gray disabled button; one or more characters give a blue
                // enabled one.
                if (text.length() <= 0) {
                    confirmButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray_light));
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setTextColor(WAApplication.instance.getResources().getColor
                            (R.color.blue_txt_normal));
                    confirmButton.setEnabled(true);
                }
            }
        });
        dlg.show();
    }

    /**
     * Opens the play control screen sliding in from the bottom; nothing happens when detached.
     */
    private void openPlayControl() {
        if (getActivity() != null) {
            MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
            activity.startActivity(new Intent(activity, AllPlayControlActivity.class));
            activity.overridePendingTransition(R.anim.dlg_bottom_in, 0);
        }
    }

    /**
     * Kept in insertCallback across resumes, so after the fourth failure retryCount is reset to 0
     * and a later failure starts with three retries again.
     */
    private class InsertActionCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        public void onEntryLoaded(DeezerEntry entry) {
            if (entry == null) {
                return;
            }
            retryCount = 0;
            applyEntries(entry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            if (++retryCount <= 3) {
                // Retries use the fragment's current entry url.
                DeezerApi.requestEntry(FragDeezerAddToPlaylist.this.entry.url, this);
            } else {
                Logger2.e("MUZO-UI", "FragDeezerAddToPlaylist中获取insertAction失败超过3次");
                retryCount = 0;
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object entry) {
            onEntryLoaded((DeezerEntry) entry);
        }
    }

    /**
     * Created on the first onResume that has an entry and reused afterwards.
     */
    InsertActionCallback insertCallback = null;

    /**
     * With no fields, the loading view is dismissed only for callback results (isEmpty false), so
     * an empty cached result in onResume keeps it shown while the request runs. Only the first
     * field's options are listed, and this.entry is replaced only when there is at least one
     * option.
     */
    private void applyEntries(DeezerEntry entry, boolean isEmpty) {
        if (entry == null || entry.fields == null || entry.fields.size() == 0) {
            if (!isEmpty) {
                dismissLoadingView();
            }
            return;
        }

        dismissLoadingView();
        DeezerEntry optionEntry = entry.fields.get(0);
        if (optionEntry.options != null && optionEntry.options.size() != 0) {
            this.entry = entry;
            optionAdapter.setOptions(optionEntry.options);
        }
    }

    /**
     * A null argument keeps the earlier entry.
     */
    public void setEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        this.entry = entry;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rhapsody_listview;
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        optionAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List oplist) {
                // Options are taken from the adapter's list by position and sent for the
                // fragment's current entry.
                Option option = (Option) oplist.get(position);
                if (option == null) {
                    return;
                }
                addToPlaylist(option, entry);
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        headerTitle = (TextView) cview.findViewById(R.id.vtitle);
        headerTitle.setText(ResourceUtils.getString("deezer_Add_to_Playlist"));

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        // listView is the base class field.
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);

        optionAdapter = new OptionAdapter(this);
        listView.setAdapter(optionAdapter);
    }

    /**
     * Unlike a filled list elsewhere, every resume shows the loading view and requests the options
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (entry == null) {
            return;
        }
        if (insertCallback == null) {
            insertCallback = new InsertActionCallback();
        }
        showLoadingView();
        DeezerEntry cachedEntry = DeezerApi.requestEntry(entry.url, insertCallback);
        applyEntries(cachedEntry, true);
    }

    /**
     * Rows are built from the options list; getItem returns null and getItemId 0, so taps are
     * reported through a per-row listener with the position and the whole list.
     */
    class OptionAdapter extends AdapterListeners {
        private List options = null;

        public OptionAdapter(Fragment frag) {
            super(frag);
        }

        @Override
        public int getCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // The row's TextView is stored as the view tag so reused rows skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(FragDeezerAddToPlaylist.this.getActivity()).inflate(R.layout.add_to_playlist_item, null);
                textView = (TextView) convertView.findViewById(com.youth.banner.R.id.title);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            // The first row is centered, the rest are left aligned and vertically centered.
            if (position == 0) {
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }

            Option option = (Option) options.get(position);
            textView.setText(option.name);
            textView.setTextColor(ThemeColors.titleTextColor);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, options);
                    }
                }
            });
            convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
            return convertView;
        }

        /**
         * Replaces the list and redraws; a null list shows no rows.
         */
        public void setOptions(List options) {
            this.options = options;
            notifyDataSetChanged();
        }
    }
}
