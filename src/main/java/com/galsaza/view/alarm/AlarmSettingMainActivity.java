/*
 * Hosts the alarm setting pages in R.id.vfrag and keeps the editing state that those pages read
 * and write through its getters and setters. That state covers the alarm, source and preset
 * contexts, three AlarmInfo objects, the AlarmDays presenter, a name and a duration. onCreate
 * reads the "sourcItemBase" and "presetalarmItem" extras, seeds state from the current playback
 * source when asked, and then loadFragment chooses the first page. The activity observes
 * AlarmContextManager. A context-change message stores the item and sets needsRefresh, and the
 * next onResume consumes the flag by popping the top fragment.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlexaAlarmsHome;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.playback.PlaybackManager;
import app.statusbar.StatusBarUtils;
import app.thread.MainHandler;
import config.AppConfig;
import alarmmodel.AlarmDays;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmSettingMainActivity extends FragmentActivity implements Observer {

    private AlarmContextItem alarmContext = null;
    private AlarmContextItem sourceContext = null;
    private AlarmContextItem presetContext = null;
    AlarmDays presenter = new AlarmDays();
    private AlarmInfo editAlarmInfo = new AlarmInfo();
    private AlarmInfo sourceAlarmInfo = new AlarmInfo();
    private AlarmInfo presetAlarmInfo = new AlarmInfo();
    private boolean needsRefresh;
    private String contextName;
    private String defaultDuration = "2700";
    private boolean fromSourceItem;

    /**
     * Returns null when no device is selected or when the pool holds no helper for the device's
     * uuid.
     */
    public static DeviceService getCurrentService() {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            DeviceService rsp = DlnaServiceProviderPool.getInstance().getDlnaHelper(currentDevice.uuid);
            if (rsp != null) {
                return rsp;
            }
        }
        return  null;
    }

    private void setupFromSource() {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        SourceItemBase sourceItemBase = playbackManager.getCurrentSource();
        // With no current source, nothing is seeded and needsRefresh stays unchanged.
        if (sourceItemBase == null) return;
        AlarmContextItem sourceContext = new AlarmContextItem(sourceItemBase.Source, sourceItemBase);
        String contextName = sourceItemBase.Name;
        // Keeps only the text before the first "_#~", e.g. "Morning_#~12" becomes "Morning". Names
        // without the marker are kept whole.
        if (!TextUtils.isEmpty(contextName) && contextName.contains("_#~")) {
            contextName = contextName.substring(0, contextName.indexOf("_#~"));
        }
        // The "" + concatenation turns a null name into the text "null" rather than a null
        // reference.
        sourceContext.setName("" + contextName);
        setSourceContext(sourceContext);

        AlarmInfo sourceAlarmInfo = new AlarmInfo();
        sourceAlarmInfo.setContext("" + contextName);
        sourceAlarmInfo.setName("" + contextName);
        // Uses the selected device's current volume, or 50 when no device is selected.
        sourceAlarmInfo.setVolume(WAApplication.instance.selectedDevice != null ?
                WAApplication.instance.selectedDevice.devInfoExt.getDlnaCurrentVolume() : 50);
        // The local AlarmInfo is stored as the preset info. The sourceAlarmInfo field keeps its
        // earlier value.
        setPresetAlarmInfo(sourceAlarmInfo);
        needsRefresh = true;
    }

    private String presetAlarmItem;

    public void setPresetAlarmInfo(AlarmInfo presetAlarmInfo) {
        this.presetAlarmInfo = presetAlarmInfo;
    }

    public void setSourceAlarmInfo(AlarmInfo sourceAlarmInfo) {
        this.sourceAlarmInfo = sourceAlarmInfo;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public void setDefaultDuration(String defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setPresenter(AlarmDays presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after finish so the screen leaves with the push_right_out exit animation and no
        // enter animation.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    public void initView() {

    }

    /**
     * Leaves defaultDuration empty rather than restoring the initial "2700". The source and preset
     * state are not touched.
     */
    public void resetState() {
        presenter.reset();
        setAlarmContext(null);
        editAlarmInfo = new AlarmInfo();
        contextName = null;
        defaultDuration = "";
    }

    public AlarmContextItem getAlarmContext() {
        return alarmContext;
    }

    public AlarmContextItem getSourceContext() {
        return sourceContext;
    }

    public AlarmContextItem getPresetContext() {
        return presetContext;
    }

    public AlarmInfo getEditAlarmInfo() {
        return editAlarmInfo;
    }

    /**
     * When both objects exist, copies the preset name and context into editAlarmInfo and returns
     * editAlarmInfo itself. The caller therefore edits the working object, and the preset object
     * is returned only when editAlarmInfo is null. getSourceAlarmInfo follows the same rule with
     * the source info.
     */
    public AlarmInfo getPresetAlarmInfo() {
        if(editAlarmInfo != null && presetAlarmInfo != null) {
            editAlarmInfo.setName(presetAlarmInfo.getName());
            editAlarmInfo.setContext(presetAlarmInfo.getContext());
            return editAlarmInfo;
        }
        return presetAlarmInfo;
    }

    public AlarmInfo getSourceAlarmInfo() {
        if(editAlarmInfo != null && sourceAlarmInfo != null) {
            editAlarmInfo.setName(sourceAlarmInfo.getName());
            editAlarmInfo.setContext(sourceAlarmInfo.getContext());
            return editAlarmInfo;
        }
        return sourceAlarmInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_alarm_activity);
        // The extra key is spelled "sourcItemBase". setupFromSource must run before loadFragment
        // because both read fromSourceItem.
        fromSourceItem = getIntent().getBooleanExtra("sourcItemBase", false);
        presetAlarmItem = getIntent().getStringExtra("presetalarmItem");
        if (fromSourceItem) {
            setupFromSource();
        }
        if (!TextUtils.isEmpty(presetAlarmItem)) {
            needsRefresh = true;
        }
        StatusBarUtils.setupStatusBar(this);
        loadFragment();
        initView();
        initData();
        // Registered last, once state and pages are set up. onDestroy removes it so the manager
        // holds no reference to a destroyed activity.
        AlarmContextManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With any back-stack entry, every key is consumed and returns true. Back handling is
        // passed to the top page only when it is a FragTabAlarmBase.
        int backCount = getSupportFragmentManager().getBackStackEntryCount();
        if(backCount > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
            if(fragment instanceof FragTabAlarmBase) {
                ((FragTabAlarmBase)fragment).onBackPressed();
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.INSTANCE.log("Alarm Clock");
        // The flag is cleared before the pop, so each change causes only one pop.
        if(needsRefresh){
            needsRefresh = false;
            FragmentNavigator.popTopFragment(this);
        }
    }

    public String getContextName() {
        return contextName;
    }

    public String getDefaultDuration() {
        return defaultDuration;
    }

    public AlarmDays getPresenter() {
        return presenter;
    }

    public void initData() {
        StatusBarUtils.setupStatusBar(this);
    }

    public void loadFragment() {
        if (AppConfig.useAlexaAlarms) {
            FragmentNavigator.replaceFragmentWithAnim(this, R.id.vfrag, new FragAlexaAlarmsHome(), false, false);
        } else {
            FragAlarmLists fragAlarmLists = new FragAlarmLists();
            // 1: opened from the current source, 2: opened with a preset item
            if (fromSourceItem) {
                fragAlarmLists.setPageMode(1);
            } else {
                // With neither extra, the list page keeps its own default mode.
                if (!TextUtils.isEmpty(presetAlarmItem)) {
                    fragAlarmLists.setPageMode(2);
                }
            }
            FragmentNavigator.replaceFragmentWithAnim(this, R.id.vfrag, fragAlarmLists, false, false);
        }
    }

    @Override
    public void update(Observable o, Object msg) {
        // Only messages of type TYPE_ALARM_CONTEXT_CHANGED carrying an AlarmContextItem change
        // state. All other messages are ignored.
        if (msg instanceof PlayStatusMessage) {
            PlayStatusMessage playMsg = (PlayStatusMessage)msg;
            MessageAlbumType type = playMsg.getType();
            if (type == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
                Object object = playMsg.getData();
                if (object != null && object instanceof AlarmContextItem) {
                    setAlarmContext((AlarmContextItem)object);
                    needsRefresh = true;
                }
            }
        }
    }

    public void setAlarmContext(AlarmContextItem alarmContext) {
        this.alarmContext = alarmContext;
    }

    public void setSourceContext(AlarmContextItem sourceContext) {
        this.sourceContext = sourceContext;
    }

    public void setPresetContext(AlarmContextItem presetContext) {
        this.presetContext = presetContext;
    }

    public void setEditAlarmInfo(AlarmInfo editAlarmInfo) {
        this.editAlarmInfo = editAlarmInfo;
    }
}
