/*
 * Presents a popup list of sleep timer durations for the current device and sends the chosen one
 * to that device. init inflates the layout, builds the fixed list of options, wires the adapter
 * and the cancel button, sets up the popup window and applies theme colours. Picking an item
 * switches the timer off, opens SleepTimerChooser for a custom value, or starts a preset timer.
 * The device call shows a loading indicator over the content view. On success or failure it hides
 * the indicator, refreshes the alarm context and closes the popup. setTimerState and
 * showDurationText let the caller show a timer that is already running.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.LoadingPopupWindow;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.playviewmore.PlayMoreSleepTimerItem;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmContextManager;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class SleepTimerDialog extends LoadingPopupWindow {
    private final String tag = "DlgSleepTimer";
    private View rootView = null;
    private Context context;
    private View anchorView;

    private SleepTimerAdapter2 adapter;

    private View contentView;
    private LinearLayout bottomLayout;
    private TextView cancelButton;
    private ImageView backgroundView;
    private View firstDivider;
    private View secondDivider;

    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView durationTitleView;
    private RecyclerView timerList;

    /**
     * Read only by createTimerItems, which runs inside the constructor and again from
     * setTimerState. Only state 1 shows "Turn_off_timer"; any other value shows "Off".
     */
    private int timerState = -1;

    /**
     * All setup happens in init, which the constructor calls once the base popup exists.
     */
    public SleepTimerDialog(Context context, View anchor) {
        super(context);
        init(context, anchor);
    }

    private void bindListeners() {
        // The method reference keeps item handling in this class; the adapter only forwards the
        // tapped item.
        adapter.setOnItemSelectedListener(this::onTimerItemSelected);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Always returns eight items in display order: an off entry of type 0, six presets of type 1
     * and a custom entry of type 2. The type drives onTimerItemSelected. Seconds are used only for
     * type 1, for example 45 * 60 = 2700 for the 45 minute entry.
     */
    private List createTimerItems() {
        List timerList = new ArrayList<>();

        PlayMoreSleepTimerItem noTimerItem = new PlayMoreSleepTimerItem();
        // Only the first entry's label depends on timerState. Selecting it does the same thing in
        // both cases.
        if (timerState == 1) {
            noTimerItem.setTitle(ResourceUtils.getString("Turn_off_timer"));
        } else {
            noTimerItem.setTitle(ResourceUtils.getString("NewPlayView_Off"));
        }
        noTimerItem.setSeconds(0);
        noTimerItem.setType(0);
        timerList.add(noTimerItem);

        PlayMoreSleepTimerItem min5Item = new PlayMoreSleepTimerItem();
        min5Item.setTitle("5" + " " + ResourceUtils.getString("NewPlayView_mins"));
        min5Item.setSeconds(5 * 60);
        min5Item.setType(1);
        timerList.add(min5Item);

        PlayMoreSleepTimerItem min10Item = new PlayMoreSleepTimerItem();
        min10Item.setTitle("10" + " " + ResourceUtils.getString("NewPlayView_mins"));
        min10Item.setSeconds(10 * 60);
        min10Item.setType(1);
        timerList.add(min10Item);

        PlayMoreSleepTimerItem min15Item = new PlayMoreSleepTimerItem();
        min15Item.setTitle("15" + " " + ResourceUtils.getString("NewPlayView_mins"));
        min15Item.setSeconds(15 * 60);
        min15Item.setType(1);
        timerList.add(min15Item);

        PlayMoreSleepTimerItem min30Item = new PlayMoreSleepTimerItem();
        min30Item.setTitle("30" + " " + ResourceUtils.getString("NewPlayView_mins"));
        min30Item.setSeconds(30 * 60);
        min30Item.setType(1);
        timerList.add(min30Item);

        PlayMoreSleepTimerItem min45Item = new PlayMoreSleepTimerItem();
        min45Item.setTitle("45" + " " + ResourceUtils.getString("NewPlayView_mins"));
        min45Item.setSeconds(45 * 60);
        min45Item.setType(1);
        timerList.add(min45Item);

        PlayMoreSleepTimerItem oneHourItem = new PlayMoreSleepTimerItem();
        oneHourItem.setTitle("1" + " " + ResourceUtils.getString("NewPlayView_hour"));
        oneHourItem.setSeconds(60 * 60);
        oneHourItem.setType(1);
        timerList.add(oneHourItem);

        // Seconds stay 0 because selecting the custom entry opens a chooser instead of using a
        // fixed duration.
        PlayMoreSleepTimerItem customTimer = new PlayMoreSleepTimerItem();
        customTimer.setTitle(ResourceUtils.getString("NewPlayView_Custom"));
        customTimer.setSeconds(0);
        customTimer.setType(2);
        timerList.add(customTimer);

        return timerList;
    }

    /**
     * Must run before bindListeners, which uses the adapter and the cancel button created here.
     * The text views are null-checked, but the list view is used without a check.
     */
    private void initViews() {
        contentView = rootView.findViewById(R.id.vcontent);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        adapter = new SleepTimerAdapter2(context);
        timerList = rootView.findViewById(R.id.vlist);
        bottomLayout = rootView.findViewById(R.id.vbottom);
        backgroundView = rootView.findViewById(R.id.iv_background_pop);
        durationTitleView = rootView.findViewById(R.id.tv_duration_title);
        titleLayout = rootView.findViewById(R.id.ll_sleep_title);
        firstDivider = rootView.findViewById(R.id.vspilt1);
        secondDivider = rootView.findViewById(R.id.vspilt);
        titleView = rootView.findViewById(R.id.top_title_tv);
        subtitleView = rootView.findViewById(R.id.top_title_sub_tv);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        timerList.setLayoutManager(mLayoutManager);
        // Items are set before the adapter is attached, so this first fill needs no change
        // notification.
        adapter.setItems(createTimerItems());
        timerList.setAdapter(adapter);
        if(cancelButton != null) {
            cancelButton.setText(ResourceUtils.getString("setting_Cancel"));
        }
        if(titleView != null) {
            titleView.setText(ResourceUtils.getString("NewPlayView_Sleep_Timer"));
        }
        if(subtitleView != null) {
            subtitleView.setText(ResourceUtils.getString("NewPlayView_Stop_audio_in"));
        }
    }

    private void onTimerItemSelected(PlayMoreSleepTimerItem timerItem) {
        // Type 0 sends -1 instead of the item's stored 0 seconds. Type 2 opens the custom chooser
        // at the bottom centre of the anchor view's window. Every other type sends the item's
        // seconds, such as 300 for the 5 minute entry.
        if (timerItem.getType() == 0) {
            startSleepTimer(-1);
        } else if (timerItem.getType() == 2) {
            new SleepTimerChooser(this, context, null).showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            startSleepTimer(timerItem.getSeconds());
        }
    }

    /**
     * Reads the device from the application at each call, so the timer goes to whichever device is
     * current when an item is tapped.
     */
    private void startSleepTimer(int seconds) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        showLoading();

        // Both callbacks run the same three steps. The popup closes whether or not the device
        // accepted the timer, and the alarm context is refreshed either way.
        DeviceSettingAction.shutDownDevice(deviceItem, seconds, new DeviceSettingAction.StringCallback() {
            @Override
            public void onFailure(Throwable error) {
                dismissLoading();
                AlarmContextManager.getInstance().refresh();
                dismiss();
            }

            @Override
            public void onSuccess(String msg) {
                dismissLoading();
                AlarmContextManager.getInstance().refresh();
                dismiss();
            }
        });
    }

    /**
     * The background drawable is fetched by name and cast to GradientDrawable. When it is null the
     * method returns before any text or divider colour changes. The three theme colours become the
     * gradient's stops, in order.
     */
    private void applyTheme() {
        GradientDrawable dialogBg = (GradientDrawable) ResourceUtils.getDrawable("dlg_playmore_bg");
        if (dialogBg == null) return;
        dialogBg.setColors(new int[]{ThemeColors.inputBackgroundColor, ThemeColors.inputTextColor, ThemeColors.inputHintColor});
        backgroundView.setImageDrawable(dialogBg);
        bottomLayout.setBackgroundColor(ThemeColors.inputHintColor);
        titleView.setTextColor(ThemeColors.titleTextColor);
        subtitleView.setTextColor(ThemeColors.titleTextColor);
        cancelButton.setTextColor(ThemeColors.titleTextColor);
        durationTitleView.setTextColor(ThemeColors.titleTextColor);
        // Both dividers use the title colour at 0.2 alpha.
        secondDivider.setBackgroundColor(ResourceUtils.withAlpha(0.2f, ThemeColors.titleTextColor));
        firstDivider.setBackgroundColor(ResourceUtils.withAlpha(0.2f, ThemeColors.titleTextColor));
    }

    /**
     * Gives the base loading popup the view to cover when showLoading is called.
     */
    @Override
    protected View getLoadingAnchor() {
        return contentView;
    }

    public void init(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;

        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_sleep_timer, null);

        setContentView(rootView);

        initViews();
        bindListeners();

        // Full width, with height fitted to the content; focusable, so the popup takes key input
        // while shown.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(R.style.dlg_favorite_anim_style);
        // Runs last because it needs every view found in initViews.
        applyTheme();
    }

    /**
     * Rebuilds the whole list, which changes only the first entry's label, then notifies the
     * adapter, which is already attached.
     */
    public void setTimerState(int state) {
        timerState = state;
        adapter.setItems(createTimerItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the title block with a single duration line; no method here brings the title block
     * back.
     */
    public void showDurationText(String duration) {
        titleLayout.setVisibility(View.GONE);
        durationTitleView.setVisibility(View.VISIBLE);
        durationTitleView.setText(duration);
    }


    public interface SleepTimerListener {
    }
}
