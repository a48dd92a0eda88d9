/*
 * A base fragment for the music content pages. It swaps fragments in with custom animations,
 * handles going back, drives the empty-state views, and assigns the current item to a device
 * preset key. The preset flow works like this. A doPreset* call stores the item in mItem, builds a
 * fresh PresetKeyDialog and sets a selection listener. showPresetDlg then fetches the queue list
 * and shows the dialog. On a selection, the chosen slot is overwritten with mItem's values, a
 * PlaybackQueueHelper request is sent, and its result is posted through uihd. The fragment is
 * registered with five observables between onCreate and onDestroy.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.PresetKeyDialog;

import config.AppConfig;
import config.ThemeColors;

import app.analytics.TrackReporter;
import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;

import presets.PresetItem;

import com.galsaza.model.AlarmSourceInfo;

import audio.SourceTypeUtils;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import callback.ResultCallback;

import org.json.JSONObject;

import p9.ThreadUtils2;

import alarm.AlarmContextManager;

public class FragTabBackBase extends LoadingFragment implements Observer, PageViewInitializer {
    /**
     * Static, so it is shared by every instance. replaceFrag uses layoutId in place of the
     * caller's container only when this flag is true and layoutId is not -1.
     */
    public static boolean changeLayoutId;
    public static int layoutId = -1;
    /**
     * Set in onAttach. It is true only when the host activity is AlarmMusicSelectActivity.
     */
    protected boolean bAlarmMode = false;
    /**
     * Filled in onAttach from the selected device in alarm mode, and from the current device
     * otherwise. It stays null when that device is missing.
     */
    protected String selectedUUID = null;
    /**
     * Created lazily as a PageThemer on the first initPageView call.
     */
    PageViewInitializer contentView = null;
    /**
     * Rebuilt by each doPreset* call. showPresetDlg and the PresetSuccessRunnable and
     * PresetFailureRunnable classes read it through this field.
     */
    PresetKeyDialog dlgPreset;
    /**
     * Assigned from the application's resources in onCreate.
     */
    private Resources mResource = null;
    /**
     * The item being assigned to a preset. It is set by the doPreset* methods and read by
     * formatQueueName and by every selection handler, so those handlers depend on a non-null item
     * having been set first.
     */
    PresetModeItem mItem = null;

    /**
     * Requires mItem to be non-null. If the name splits on "_#~" into exactly two parts and the
     * second looks like a stamp (19 characters with '-' and ':'), it becomes the first part plus a
     * fresh "_#~" stamp. Otherwise, for sources other than Pandora and
     * Douban, a time is appended unless the name already holds both '-' and ':'.
     */
    void formatQueueName() {
        if (!TextUtils.isEmpty(mItem.queueName)) {
            // Java's split drops trailing empty strings. So "Mix_#~" yields one part and takes the
            // else branch, while "A_#~B_#~C" yields three parts and also takes the else branch.
            String[] model = mItem.queueName.split("_#~");
            // 针对没有列表展示源，但是它的队列列表拼有时间的
            if (model.length == 2) {
                if (model[1].length() == 19
                        && model[1].indexOf("-") != -1 && model[1].indexOf(":") != -1) {
                    mItem.queueName = model[0] + PresetModeItem.getLocalFormatTime();
                }
            } else if (!TextUtils.isEmpty(mItem.sourceType) && !mItem.sourceType.equals("Pandora")
                    && !mItem.sourceType.equals("Douban")) {
                // The time is appended when either character is missing. "Rock-Hits" has '-' but
                // no ':', so it still gets a time added.
                if (mItem.queueName.indexOf("-") == -1 || mItem.queueName.indexOf(":") == -1) {
                    mItem.queueName = mItem.queueName + PresetModeItem.getLocalFormatTime();
                }
            }
        }
    }

    /**
     * The container override is applied before the null check. The animations come in push order
     * (enter, exit) and then back order (pop enter, pop exit).
     */
    public static void replaceFrag(FragmentActivity activity, int containerViewId, Fragment fragment,
                                   boolean addToBackStack) {
        if (layoutId != -1 && changeLayoutId) {
            containerViewId = layoutId;
        }

        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.frag_left_in,
                        R.anim.frag_left_out,
                        R.anim.frag_anim_right_in,
                        R.anim.frag_anim_right_out)
                .replace(containerViewId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when the transaction runs after the activity has
        // saved its state. The cost is that the change can be lost if that state is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The fifth argument is ignored; the call simply delegates to the four-argument version.
     */
    public static void replaceFrag(FragmentActivity activity, int containerViewId, Fragment fragment,
                                   boolean addToBackStack, boolean reserved) {
        replaceFrag(activity, containerViewId, fragment, addToBackStack);
    }

    /**
     * Plays presetModeItem through PlaybackQueueHelper and hands the result to callback by posting
     * it through uihd. If uihd is null, callback is never called. If callback is null, the result
     * is dropped.
     */
    protected void backUpRadio(PresetModeItem presetModeItem, final ResultCallback callback) {
        PlaybackQueueHelper.playPresetMode(presetModeItem, new ResultCallback<Map>() {
            @Override
            public void onSuccess(final Map map) {
                if (uihd == null) return;
                // Clears every runnable and message still pending on uihd, including results
                // queued by the other preset helpers. Only the newest result is delivered.
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(map);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable) {
                if (uihd == null) return;
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            throwable.printStackTrace();
                            callback.onFailure(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * On each change to the idle scroll state, it reads the visible range and the adapter count.
     * The ListView must have an adapter by then, or getAdapter() returns null and getCount()
     * fails.
     */
    protected void bindListViewOnScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        final int start = listView.getFirstVisiblePosition();
                        final int end = listView.getLastVisiblePosition();
                        final int totalItemCount = listView.getAdapter().getCount();
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * A click anywhere on view runs goBack.
     */
    protected void bindSlotsForBackView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Sets up album presets. On a selection, the slot is overwritten straight away and restored
     * from the saved values if the request fails. A null item leaves mItem null and shows no
     * dialog.
     */
    public void doPresetAlbums(PresetModeItem item) {
        mItem = item;
        if (mItem == null)
            return;
        dlgPreset = new PresetKeyDialog(mItem.activity);
        dlgPreset.showPresetInfo(mItem.title);
        dlgPreset.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int position, final List modelList) {
                // This runs first so that the AlarmSourceInfo and the slot name both get the
                // adjusted queue name.
                formatQueueName();
                final AlarmSourceInfo sourceInfo = new AlarmSourceInfo(
                        mItem.queueName, mItem.sourceType, mItem.searchUrl);
                // Of the three flows, only the album flow copies loginUserName into the source
                // info.
                sourceInfo.loginUserName = mItem.loginUserName;
                sourceInfo.setPaging(mItem.search_page, mItem.page_count);
                // These four values are kept so that onFailure can put the slot back exactly as it
                // was.
                final String oldName = ((PresetItem) modelList.get(position)).name;
                final String oldImageUrl = ((PresetItem) modelList.get(position)).imageUrl;
                final String oldSourceType = ((PresetItem) modelList.get(position)).sourceType;
                final boolean oldIsRadio = ((PresetItem) modelList.get(position)).isRadio;
                // If the slot's current source type counts as empty, the preset name is "".
                // Otherwise the slot's existing name is passed.
                if (SourceTypeUtils.isEmptySourceType(((PresetItem) modelList.get(position)).sourceType))
                    sourceInfo.setPresetName("");
                else
                    sourceInfo.setPresetName(oldName);
                ((PresetItem) modelList.get(position)).name = mItem.queueName;
                ((PresetItem) modelList.get(position)).sourceType = mItem.sourceType;
                ((PresetItem) modelList.get(position)).imageUrl = mItem.strImgUrl;
                ((PresetItem) modelList.get(position)).isRadio = mItem.isRadio;

                // Shows a loading indicator that lasts up to 5000 ms before the request goes out.
                presetKeyLoadingPreparing();
                // Keys start at one, so list index 0 is sent as key 1.
                presetMusics(sourceInfo, mItem.albumlist, modelList, position + 1, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map response) {
                        ThreadUtils2.dismissLoading(mItem.activity);
                        WAApplication.instance.showDialogTip(mItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                        // The old name and image go to resolveSourceName first, and then the
                        // updated slot is redrawn.
                        dlgPreset.resolveSourceName(oldName, oldImageUrl);
                        dlgPreset.updatePreset((PresetItem) modelList.get(position));
                        TrackReporter.getInstance().reportPresetAdd(mItem.sourceType, 0, "browse", "");
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        ThreadUtils2.dismissLoading(mItem.activity);
                        WAApplication.instance.showDialogTip(mItem.activity, true, ResourceUtils.getString("preset_Fail"));
                        ((PresetItem) modelList.get(position)).name = oldName;
                        ((PresetItem) modelList.get(position)).imageUrl = oldImageUrl;
                        ((PresetItem) modelList.get(position)).sourceType = oldSourceType;
                        ((PresetItem) modelList.get(position)).isRadio = oldIsRadio;
                        // Redraws the slot after its four fields have been restored.
                        dlgPreset.updatePresetAt((PresetItem) modelList.get(position), position);
                        // The code defaults to "500" and is replaced only by a positive
                        // "errorCode" in a JSON message. For example, {"errorCode":404} gives
                        // "404", while {"errorCode":0} or a message that is not a JSON object
                        // keeps "500".
                        String errorCode = "500";
                        try {
                            JSONObject jsonObject = new JSONObject(throwable.getMessage());
                            if (jsonObject.has("errorCode")) {
                                int code = jsonObject.getInt("errorCode");
                                if (code > 0) {
                                    errorCode = String.valueOf(code);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TrackReporter.getInstance().reportPresetAdd(mItem.sourceType, -1, "browse", errorCode);
                    }
                });
            }
        });
        showPresetDlg();
    }

    /**
     * Same setup as doPresetAlbums, but selection goes to PresetSelectHandler, which uses
     * setSpotifyPreset. On failure the slot is cleared to empty values instead of being restored.
     */
    public void doPresetAlbumsNoBackup(PresetModeItem item) {
        mItem = item;
        if (mItem == null)
            return;
        dlgPreset = new PresetKeyDialog(mItem.activity);
        dlgPreset.showPresetInfo(mItem.title);
        dlgPreset.setPresetSelectListener(new PresetSelectHandler(this));
        showPresetDlg();
    }

    /**
     * Radio version of doPresetAlbums. It also saves and overwrites url and metadata, sends no
     * loginUserName, and maps the key through presetKeyMapping.
     */
    public void doPresetRadios(PresetModeItem item) {
        mItem = item;
        if (mItem == null)
            return;
        dlgPreset = new PresetKeyDialog(mItem.activity);
        dlgPreset.showPresetInfo(mItem.title);
        dlgPreset.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int position, final List modelList) {
                formatQueueName();
                final AlarmSourceInfo sourceInfo = new AlarmSourceInfo(
                        mItem.queueName, mItem.sourceType, mItem.searchUrl);
                sourceInfo.setPaging(mItem.search_page, mItem.page_count);
                // Six fields are saved here, because this flow also overwrites url and metadata.
                final String oldName = ((PresetItem) modelList.get(position)).name;
                final String oldImageUrl = ((PresetItem) modelList.get(position)).imageUrl;
                final String oldSourceType = ((PresetItem) modelList.get(position)).sourceType;
                final boolean oldIsRadio = ((PresetItem) modelList.get(position)).isRadio;
                final String oldUrl = ((PresetItem) modelList.get(position)).url;
                final String oldMetadata = ((PresetItem) modelList.get(position)).metadata;
                if (SourceTypeUtils.isEmptySourceType(((PresetItem) modelList.get(position)).sourceType))
                    sourceInfo.setPresetName("");
                else
                    sourceInfo.setPresetName(oldName);
                ((PresetItem) modelList.get(position)).url = mItem.Url;
                ((PresetItem) modelList.get(position)).name = mItem.queueName;
                ((PresetItem) modelList.get(position)).sourceType = mItem.sourceType;
                ((PresetItem) modelList.get(position)).imageUrl = mItem.strImgUrl;
                ((PresetItem) modelList.get(position)).isRadio = mItem.isRadio;
                ((PresetItem) modelList.get(position)).metadata = mItem.Metadata;
                presetKeyLoadingPreparing();
                presetKeyMapping(sourceInfo, modelList, position + 1, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map response) {
                        ThreadUtils2.dismissLoading(mItem.activity);
                        WAApplication.instance.showDialogTip(mItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                        dlgPreset.resolveSourceName(oldName, oldImageUrl);
                        dlgPreset.updatePreset((PresetItem) modelList.get(position));
                        TrackReporter.getInstance().reportPresetAdd(mItem.sourceType, 0, "browse", "");
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        ThreadUtils2.dismissLoading(mItem.activity);
                        WAApplication.instance.showDialogTip(mItem.activity, true, ResourceUtils.getString("preset_Fail"));
                        ((PresetItem) modelList.get(position)).name = oldName;
                        ((PresetItem) modelList.get(position)).imageUrl = oldImageUrl;
                        ((PresetItem) modelList.get(position)).sourceType = oldSourceType;
                        ((PresetItem) modelList.get(position)).isRadio = oldIsRadio;
                        ((PresetItem) modelList.get(position)).url = oldUrl;
                        ((PresetItem) modelList.get(position)).metadata = oldMetadata;
                        // Redraws the slot after all six saved fields have been written back.
                        dlgPreset.updatePresetAt((PresetItem) modelList.get(position), position);
                        String errorCode = "500";
                        try {
                            JSONObject jsonObject = new JSONObject(throwable.getMessage());
                            if (jsonObject.has("errorCode")) {
                                int code = jsonObject.getInt("errorCode");
                                if (code > 0) {
                                    errorCode = String.valueOf(code);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TrackReporter.getInstance().reportPresetAdd(mItem.sourceType, -1, "browse", errorCode);
                    }
                });
            }
        });
        showPresetDlg();
    }

    /**
     * Returns null when view is null or has no child with the empty-text id.
     */
    protected TextView getEmptyTextView(View view) {
        if (view == null)
            return null;
        View view1 = view.findViewById(R.id.emtpy_textview);
        if (view1 != null)
            return (TextView) view1;
        return null;
    }

    /**
     * All three image getters return the same banner drawable. Each is protected, so a subclass
     * can supply its own.
     */
    protected int getImgForEmptyUri() {
        return R.drawable.global_banner;
    }

    protected int getImgOnFail() {
        return R.drawable.global_banner;
    }

    protected int getImgOnLoading() {
        return R.drawable.global_banner;
    }

    /**
     * Must be called while the fragment is attached, because outside MusicContentPagersActivity it
     * calls finish on getActivity(). Inside that activity, the left page is refreshed first. The
     * back stack is popped only when AppConfig.backStackEnabled is set. Otherwise nothing is
     * popped and the activity stays open.
     */
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity m = (MusicContentPagersActivity) getActivity();
            m.refreshLeftPage(true);
            if (AppConfig.backStackEnabled) {
                Fragment rootFragment = FragmentNavigator.findRootFragment(this);
                // The root fragment's stack is popped when one is found; otherwise the activity's
                // stack is popped.
                if (rootFragment != null) {
                    FragmentNavigator.popFragmentBackStack(rootFragment);
                } else {
                    FragmentNavigator.popActivityBackStack(m);
                }
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void initPageView(View view) {
        // The PageThemer is created once and reused on later calls.
        if (contentView == null) {
            contentView = new PageThemer();
        }
        contentView.initPageView(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The alarm picker works with the selected device, and every other host works with the
        // current device.
        if (activity instanceof AlarmMusicSelectActivity) {
            bAlarmMode = true;
            selectedUUID = WAApplication.instance.selectedDevice == null ? null
                    : WAApplication.instance.selectedDevice.uuid;
        } else {
            bAlarmMode = false;
            selectedUUID = WAApplication.instance.currentDevice == null ? null
                    : WAApplication.instance.currentDevice.uuid;
        }
    }

    public void onBackKeyDown() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of these five registrations is removed in onDestroy. Without that, the observables
        // would keep this fragment reachable after it is destroyed.
        MenuSlideModel.getInstance().addObserver(this);
        AlarmContextManager.getInstance().addObserver(this);
        TidalObservable.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        VeltabexObervableInstaller.me().addObserver(this);
        mResource = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideModel.getInstance().deleteObserver(this);
        AlarmContextManager.getInstance().deleteObserver(this);
        TidalObservable.getInstance().deleteObserver(this);
        RightFragObservable.getInstance().deleteObserver(this);
        VeltabexObervableInstaller.me().deleteObserver(this);
        // The same clearing call runs when the preset dialog is dismissed.
        com.galsaza.view.pagesmsccontent.FragmentNavigator.onBackStackCleared(getActivity());
    }

    public void presetKeyLoadingPreparing() {
        // Timeout of 5000 ms, half the one used while showPresetDlg loads the queue list.
        ThreadUtils2.showLoading(getActivity(), 5 * 1000);
    }

    /**
     * Radio version of the posting wrapper in backUpRadio. Callers pass the list index plus one as
     * the key.
     */
    protected void presetKeyMapping(AlarmSourceInfo sourceInfo, List<PresetItem> modelList, int keyFromZeroToFive, final ResultCallback callback) {
        PlaybackQueueHelper.playPresetRadio(sourceInfo, modelList, keyFromZeroToFive, new ResultCallback<Map>() {
            @Override
            public void onSuccess(final Map map) {
                if (uihd == null) return;
                // As in backUpRadio, pending work on uihd is cleared before posting, so a newer
                // result replaces one not yet delivered.
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(map);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable) {
                if (uihd == null) return;
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            throwable.printStackTrace();
                            callback.onFailure(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Album version of the same wrapper. It sends the album list along with the preset slots to
     * playPresetMusicPair.
     */
    protected void presetMusics(AlarmSourceInfo sourceInfo, List<AlbumInfo> albumInfoList, List<PresetItem> modelList, int keyFromZeroToFive, final ResultCallback callback) {
        PlaybackQueueHelper.playPresetMusicPair(sourceInfo, albumInfoList, modelList, keyFromZeroToFive, new ResultCallback<Map>() {
            @Override
            public void onSuccess(final Map map) {
                if (uihd == null) return;
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(map);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable) {
                if (uihd == null) return;
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            throwable.printStackTrace();
                            callback.onFailure(throwable);
                        }
                    }
                });
            }
        });
    }

    protected void setEmptyText(String text) {
        // Works on cview and does nothing when cview is null or lacks the empty-text view.
        setEmptyText(cview, text);
    }

    protected void setEmptyViewColor(View view, int color) {
        if (view == null)
            return;
        View view1 = view.findViewById(R.id.emtpy_textview);
        if (view1 != null) {
            TextView tv = (TextView) view1;
            tv.setTextColor(color);
        }
    }

    protected void setPlayStatus() {
        final FragmentActivity activity = getActivity();
        // This is a no-op unless the host is a MusicContentPagersActivity.
        if (activity != null && activity instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity parent = (MusicContentPagersActivity) activity;
            parent.checkAlbumSourceAfterDelay();
        }
    }

    protected void showEmptyView(boolean isShow) {
        showEmptyView(cview, isShow);
    }

    /**
     * Needs mItem and dlgPreset to be set, which every doPreset* caller does first. The dismiss
     * listener is set at once, while the queue request is still pending. A 10000 ms loading
     * indicator covers that request.
     */
    void showPresetDlg() {
        ThreadUtils2.showLoading(mItem.activity, 10 * 1000);
        PlaybackQueueHelper.queryQueueListDefault(new PlaybackQueueHelper.QueueListCallback() {

            @Override
            public void onSuccess(final List list) {
                // Loading is dismissed on the callback's own thread before the check on uihd. So
                // the indicator goes away even if nothing is posted afterwards.
                ThreadUtils2.dismissLoading(mItem.activity);
                if (uihd == null) return;
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if it is already visible, so two quick results do not
                        // show it twice. It is also skipped when there is no parent view to anchor
                        // it to.
                        if (dlgPreset == null || dlgPreset.isShowing()) {
                            return;
                        }
                        if (mItem.parent == null)
                            return;
                        // Registers this fragment with the navigator before the dialog appears.
                        // The dismiss listener clears that registration.
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.onFragmentAttached(getActivity(), FragTabBackBase.this);

                        dlgPreset.loadPresets(list);
                        // The dialog is centered over mItem.parent with no offset.
                        dlgPreset.showAtLocation(mItem.parent, Gravity.CENTER, 0, 0);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                ThreadUtils2.dismissLoading(mItem.activity);
                // On failure only the loading indicator and pending uihd work are cleared. No
                // dialog is shown.
                uihd.removeCallbacksAndMessages(null);
            }
        });
        dlgPreset.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.onBackStackCleared(getActivity());
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void updateThemeWisound() {
    }

    protected void withWaiting3sShowing() {
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity parent = (MusicContentPagersActivity) activity;
            parent.showCtPage();
        }
    }

    protected void setEmptyText(int id) {
        setEmptyText(cview, id);
    }

    /**
     * The theme background color is applied on every call, including calls that hide the layout.
     */
    protected void showEmptyView(View view, boolean isShow) {
        if (view == null)
            return;

        View linelayout = view.findViewById(R.id.emtpy_layout);
        if (linelayout == null)
            return;

        linelayout.setBackgroundColor(ThemeColors.backgroundColor);
        if (isShow) {
            linelayout.setVisibility(View.VISIBLE);
        } else {
            linelayout.setVisibility(View.GONE);
        }
    }

    protected void setEmptyText(View view, String text) {
        if (view == null)
            return;

        View view1 = view.findViewById(R.id.emtpy_textview);
        if (view1 == null)
            return;
        TextView textView = (TextView) view1;
        // A null text leaves the view as it is. Non-null text also sets the title text color.
        if (text != null) {
            textView.setText(text);
            textView.setTextColor(ThemeColors.titleTextColor);
        }
    }

    /**
     * Unlike the String overload, this one sets no text color.
     */
    protected void setEmptyText(View view, int id) {
        if (view == null)
            return;
        View view1 = view.findViewById(R.id.emtpy_textview);
        if (view1 != null) {
            TextView tv = (TextView) view1;
            tv.setText(id);
        }
    }
}
