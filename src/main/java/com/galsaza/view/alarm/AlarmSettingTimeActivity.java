/*
 * Lets the user pick an alarm time on three scroll pickers (AM/PM, hour 1–12, minute 00–59) and
 * sends it to the selected device. onCreate runs initViews, bindListeners, initData and
 * refreshTheme in that order. The picker listeners write each choice into alarmTimeModel. The Done
 * button runs saveAlarm, which turns the model into today's Calendar at that time and sends the
 * formatted date through DeviceSettingAction. A loading view stays up until the callback shows a
 * success or failure tip, and the screen closes only on success.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alarmmodel.AlarmRequest;
import com.zentalia.wiimu.common.utils.DateUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.alarm.bean.ItemPicker;
import config.ThemeColors;
import logging.Logger2;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmSettingTimeActivity extends LoadingActivity
{
    /**
     * Set in initViews. initData builds the AM/PM items from these labels and the AM/PM listener
     * compares against amLabel, so initViews must run before initData or the items would carry
     * null text.
     */
    private String amLabel = null;
    private String pmLabel = null;
    private PickerScrollView amPmPicker, hourPicker, minutePicker;
    private List amPmItems, hourItems, minuteItems;
    /**
     * Created in initData and written only by the picker listeners. A field no listener has
     * written still holds what a new AlarmRequest starts with when saveAlarm reads it.
     */
    private AlarmRequest alarmTimeModel;
    Resources resources;
    RelativeLayout headerLayout;
    RelativeLayout pickerLayout;
    private Button backButton, moreButton;
    private TextView titleView;
    /**
     * Returns the picker layout found in initViews, so it is null if called before initViews has
     * run.
     */
    @Override
    protected View getContentView()
    {
        return pickerLayout;
    }

    /**
     * Looks up every view and sets the picker text sizes and button labels. The listeners,
     * initData and applyTheme all use these fields, so this must run first.
     */
    public void initViews()
    {
                resources = WAApplication.instance.getResources();

        amLabel = "AM";
        pmLabel = "PM";

        titleView = findViewById(R.id.vtitle);
        amPmPicker = findViewById(R.id.pickerscrlllview);
        hourPicker = findViewById(R.id.pickerscrlllview1);
        minutePicker = findViewById(R.id.pickerscrlllview2);
        headerLayout = findViewById(R.id.vheader);
        pickerLayout = findViewById(R.id.picker_rel);
        amPmPicker.setVisibility(View.VISIBLE);

        amPmPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        amPmPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        hourPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));

        minutePicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        backButton = findViewById(R.id.vback);

        moreButton = findViewById(R.id.vmore);
        titleView.setText(ResourceUtils.getString("devicelist_Setting_Time"));
        backButton.setText(ResourceUtils.getString("alarm_Cancel"));
        moreButton.setText(ResourceUtils.getString("alarm_Done"));
        backButton.setBackground(null);
        moreButton.setBackground(null);
        moreButton.setVisibility(View.VISIBLE);
    }

    private void refreshTheme()
    {
        applyTheme();
    }

    /**
     * Moves the pickers to the device's current local time so the screen opens on now rather than
     * on the midpoints initData chose.
     */
    private void setCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs 0–11, with 0 meaning twelve o'clock. For 3 PM it gives 3, which
        // selects index 2 ("3"); for 0 it selects index 11 ("12").
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);

        amPmPicker.setSelected(amPm);
        // hour items start at 1
        hourPicker.setSelected((hour + 11) % 12);
        minutePicker.setSelected(minute);
    }

    private void bindListeners()
    {
        amPmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener()
        {
            @Override
            public void onSelect(ItemPicker itemPicker, int pos)
            {
                if (itemPicker.getShowContent().equals(amLabel))
                    alarmTimeModel.setAm(true);
                else
                    alarmTimeModel.setAm(false);
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener()
        {
            @Override
            public void onSelect(ItemPicker itemPicker, int pos)
            {
                // Hour items are "1" to "12", so one-digit hours get a leading zero: "7" is stored
                // as "07" and "12" stays as it is.
                if (itemPicker.getShowContent().length() == 2)
                    alarmTimeModel.setHour(itemPicker.getShowContent());
                else
                    alarmTimeModel.setHour("0" + itemPicker.getShowContent());
            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener()
        {
            @Override
            public void onSelect(ItemPicker itemPicker, int pos)
            {
                // Minute items are already built two-digit in initData, so the text is stored
                // unchanged.
                alarmTimeModel.setMinute(itemPicker.getShowContent());
            }
        });

        backButton.setOnClickListener(buttonClickListener);
        moreButton.setOnClickListener(buttonClickListener);
    }

    /**
     * One listener serves both header buttons: Cancel closes the screen without sending, and Done
     * sends the alarm.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                AlarmSettingTimeActivity.this.finish();
            } else if (v == moreButton)
            {
                saveAlarm();
            }
        }
    };

    /**
     * Builds the alarm time from the model, not from the pickers, then sends it with a loading
     * view shown.
     */
    private void saveAlarm()
    {
        int amPm = alarmTimeModel.isAm() ? Calendar.AM : Calendar.PM;

        int hour, minute;
        // A missing or non-numeric hour or minute falls back to 0 instead of throwing from
        // parseInt.
        if (StringUtils.isInteger(alarmTimeModel.getHour()))
            hour = Integer.parseInt(alarmTimeModel.getHour());
        else
            hour = 0;

        if (StringUtils.isInteger(alarmTimeModel.getMinute()))
            minute = Integer.parseInt(alarmTimeModel.getMinute());
        else
            minute = 0;

        Calendar calendar = Calendar.getInstance();
        Logger2.e("MUZO-UI", "ALARM YEAR: " + calendar.get(Calendar.YEAR) + " MONTH: " + calendar.get(Calendar.MONTH));

        // Example: PM with the picker on "12" gives 12 % 12 = 0, and HOUR 0 with PM is noon. "07"
        // with AM gives 7 AM. Year, month and day stay today's.
        calendar.set(Calendar.AM_PM, amPm);
        // the picker shows 12 for hour 0 of the half day
        calendar.set(Calendar.HOUR, hour % 12);
        calendar.set(Calendar.MINUTE, minute);
        // Sets the second to its own current value, so the result keeps the seconds of the moment
        // Done was pressed.
        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

        // This formatted date string is the only alarm data passed to the device command.
        String date = DateUtils.formatDate(calendar.getTime());

        Logger2.e("MUZO-UI", "ALARM date: " + date);

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        showLoading(ResourceUtils.getString("alarm_Setting____"));

        DeviceSettingAction.sendCommandWithParam(WAApplication.instance.selectedDevice, date, new ResponseCallback()
        {
            @Override
            public void onFailure(Exception e1)
            {
                super.onFailure(e1);
                Logger2.e("MUZO-UI", "ALARM 修改失败！");
                WAApplication.instance.showDialogTip(AlarmSettingTimeActivity.this, true, ResourceUtils.getString("alarm_Set_fail"));
            }

            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);

                // A null result is routed through onFailure, so the user sees the same fail tip as
                // for an exception.
                if (result == null)
                {
                    onFailure(new Exception("error"));
                } else
                {
                    WAApplication.instance.showDialogTip(AlarmSettingTimeActivity.this, true, ResourceUtils.getString("alarm_Successfully_Set"));
                    // The screen closes only here. After a failure it stays open so the user can
                    // press Done again.
                    finish();
                }
            }
        });
    }

    /**
     * Creates the model and the three item lists, then fills the pickers. The midpoint selections
     * (index 1 "PM", index 6 "7", index 30 "30") are overridden at once by setCurrentTime.
     */
    private void initData()
    {
        amPmItems = new ArrayList();
        hourItems = new ArrayList();
        minuteItems = new ArrayList();
        alarmTimeModel = new AlarmRequest();

        for (int i = 1; i <= 12; i++)
        {
            hourItems.add(new ItemPicker(String.valueOf(i)));
        }

        for (int i = 0; i < 60; i++)
        {
            // Pads minutes 0–9 so they display as "00" to "09", matching the two-digit form the
            // minute listener stores.
            if (i < 10 && i >= 0)
                minuteItems.add(new ItemPicker("0" + i));
            else
                minuteItems.add(new ItemPicker(i + ""));
        }
        amPmItems.add(new ItemPicker(amLabel));
        amPmItems.add(new ItemPicker(pmLabel));

        amPmPicker.setData(amPmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        amPmPicker.setSelected(amPmItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);
        setCurrentTime();
    }

    /**
     * Each view is null-checked, and the buttons are tinted only when both exist and the
     * pressed/normal color list could be built.
     */
    private void applyTheme()
    {
        if (headerLayout != null)
            headerLayout.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        if (pickerLayout != null)
            pickerLayout.setBackgroundColor(ThemeColors.overlayColor);
        if (titleView != null)
            titleView.setTextColor(ThemeColors.dialogTextColor);
        ColorStateList colorStateList = ResourceUtils.createPressedColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor);
        if (colorStateList != null)
        {
            if (backButton != null && moreButton != null)
            {
                backButton.setTextColor(colorStateList);
                moreButton.setTextColor(colorStateList);
            }
        }
    }

    /**
     * The order matters: the layout must be set before initViews looks up views, and initData
     * needs the labels and pickers from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_time);

        StatusBarUtils.setupStatusBar(this);
        initViews();
        bindListeners();

        initData();
        refreshTheme();
    }
}
