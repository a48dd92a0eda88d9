/*
 * Shows a full-width popup with hour (0–23) and minute (0–59) pickers for choosing a sleep-timer
 * length, and sends that length to the current device when Done is pressed. The constructor builds
 * the item lists, then finds the views and seeds the pickers, then wires the listeners, then
 * applies theme colours; each step reads fields that the one before it sets. The two select
 * listeners keep selectedHour and selectedMinute in step with the pickers and stop both from
 * resting at zero. Done turns the pair into seconds for startSleepTimer, which closes this popup
 * and the parent dialog once the request finishes.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.LoadingPopupWindow;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.alarm.PickerScrollView;
import com.galsaza.view.alarm.bean.ItemPicker;

import app.resources3.ResourceUtils;
import config.ThemeColors;
import alarm.AlarmContextManager;

import java.util.ArrayList;
import java.util.List;

public class SleepTimerChooser extends LoadingPopupWindow {

    private View contentView;
    private Context context;
    private SleepTimerDialog parentDialog;

    private PickerScrollView hoursPicker;
    private PickerScrollView minutesPicker;

    private TextView cancelButton;
    private TextView doneButton;
    private TextView hoursLabel;
    private TextView minutesLabel;

    private RelativeLayout popLayout;

    private List hourItems;
    private List minuteItems;

    /**
     * Last values reported by the pickers; Done reads these rather than querying the pickers, so
     * they must be updated whenever a picker is moved from code.
     */
    private ItemPicker selectedHour;
    private ItemPicker selectedMinute;

    private final String tag = "DlgSleepTimerChooser";
    private int initialSelection = -1;

    public SleepTimerChooser(SleepTimerDialog parent, Context context, SleepTimerDialog.SleepTimerListener listener) {
        super(context);

        this.context = context;
        this.parentDialog = parent;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dlg_sleep_timer_chooser, null);

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dlg_favorite_anim_style);

        // The lists must exist before initViews, which hands them to the pickers.
        hourItems = createHourItems();
        minuteItems = createMinuteItems();

        // initViews must run before bindListeners and applyTheme, since both use the view fields
        // it fills.
        initViews();
        bindListeners();

        applyTheme();
    }

    private void bindListeners() {
        hoursPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker pickers, int index) {
                selectedHour = pickers;

                // a timer of zero length is not allowed, fall back to one minute
                if (Integer.parseInt(pickers.getShowContent()) < 1
                        && Integer.parseInt(selectedMinute.getShowContent()) < 1) {
                    selectedMinute = new ItemPicker("1");
                    minutesPicker.setSelected("1");
                }

                // Singular label for 0 and 1, plural from 2 upward.
                if (Integer.parseInt(pickers.getShowContent()) <= 1) {
                    hoursLabel.setText(ResourceUtils.getString("NewPlayView_hour"));
                } else {
                    hoursLabel.setText(ResourceUtils.getString("NewPlayView_hours"));
                }
            }
        });

        minutesPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker pickers, int index) {
                selectedMinute = pickers;

                // Hours come from the field, not the hour picker, so they reflect the last hour
                // select event or the "0" seed.
                int hours = Integer.parseInt(selectedHour.getShowContent());
                int minutes = Integer.parseInt(pickers.getShowContent());

                // a timer of zero length is not allowed, fall back to one minute
                if (hours < 1 && minutes < 1) {
                    selectedMinute = new ItemPicker("1");
                    minutesPicker.setSelected("1");
                }

                if (Integer.parseInt(pickers.getShowContent()) <= 1) {
                    minutesLabel.setText(ResourceUtils.getString("NewPlayView_min"));
                } else {
                    minutesLabel.setText(ResourceUtils.getString("NewPlayView_mins"));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this popup; the parent dialog stays open and nothing is sent to the
                // device.
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String hoursStr = selectedHour.getShowContent();
                    String minutesStr = selectedMinute.getShowContent();

                    int hours = Integer.parseInt(hoursStr);
                    int minutes = Integer.parseInt(minutesStr);

                    // For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds; the
                    // largest choice, 23 h 59 min, gives 86340.
                    int totalSeconds = hours * 3600 + minutes * 60;

                    startSleepTimer(totalSeconds);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Item i holds the text of i, so the picker index and the displayed number match, and every
     * item parses as an int in the listeners.
     */
    private List createHourItems() {
        List items = new ArrayList();
        for (int i = 0; i < 24; i++) {
            items.add(new ItemPicker("" + i));
        }
        return items;
    }

    private List createMinuteItems() {
        List items = new ArrayList();
        for (int i = 0; i < 60; i++) {
            items.add(new ItemPicker("" + i));
        }
        return items;
    }

    private void initViews() {
        hoursPicker = (PickerScrollView) contentView.findViewById(R.id.pickerhours);
        minutesPicker = (PickerScrollView) contentView.findViewById(R.id.pickermin);

        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        doneButton = (TextView) contentView.findViewById(R.id.btn_done);

        popLayout = (RelativeLayout) contentView.findViewById(R.id.pop_layout);

        hoursLabel = (TextView) contentView.findViewById(R.id.vhours);
        minutesLabel = (TextView) contentView.findViewById(R.id.vmin);

        hoursPicker.setData(hourItems);
        minutesPicker.setData(minuteItems);

        // The fields below mirror this starting state of 0 h 1 min, so Done works before the user
        // scrolls either picker.
        hoursPicker.setSelected(0);
        minutesPicker.setSelected(1);

        selectedHour = new ItemPicker("0");
        selectedMinute = new ItemPicker("1");

        hoursPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        hoursPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_17));
        minutesPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        minutesPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_17));

        if (this.cancelButton != null) {
            this.cancelButton.setText(ResourceUtils.getString("setting_Cancel"));
        }
        if (this.doneButton != null) {
            this.doneButton.setText(ResourceUtils.getString("setting_Done"));
        }
        hoursLabel.setText(ResourceUtils.getString("NewPlayView_hour"));
        minutesLabel.setText(ResourceUtils.getString("NewPlayView_min"));
    }

    // view the loading indicator is shown over
    @Override
    protected View getLoadingAnchor() {
        return popLayout;
    }

    // asks the current device to shut down after the given number of seconds
    private void startSleepTimer(int totalSeconds) {
        // The device is read when the request is sent, so it is whichever device the application
        // holds as current when Done is pressed.
        DeviceItem device = WAApplication.instance.currentDevice;

        showLoading();

        DeviceSettingAction.shutDownDevice(device, totalSeconds,
                new DeviceSettingAction.StringCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoading();
                        AlarmContextManager.getInstance().refresh();
                        dismiss();
                        if (parentDialog != null) {
                            parentDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();

                        AlarmContextManager.getInstance().refresh();

                        dismiss();
                        if (parentDialog != null) {
                            parentDialog.dismiss();
                        }
                    }
                });
    }

    private void applyTheme() {

        // The cast expects the layout background to be a GradientDrawable; a null background
        // returns here and also skips the text colours set below.
        GradientDrawable gradientDrawable = (GradientDrawable) popLayout.getBackground();
        if (gradientDrawable == null) {
            return;
        }
        // Three theme colours become the gradient's colour stops.
        gradientDrawable.setColors(new int[]{ThemeColors.inputBackgroundColor,ThemeColors.inputTextColor,ThemeColors.inputHintColor});
        popLayout.setBackground(gradientDrawable);

        cancelButton.setTextColor(ThemeColors.titleTextColor);
        doneButton.setTextColor(ThemeColors.selectedTextColor);
        hoursLabel.setTextColor(ThemeColors.titleTextColor);
        minutesLabel.setTextColor(ThemeColors.titleTextColor);
    }
}
