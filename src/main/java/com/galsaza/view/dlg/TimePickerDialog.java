/*
 * Wraps a bottom-anchored Dialog holding three scroll pickers for hour (1 to 12), minute (00 to
 * 59) and AM/PM. Each picker's selection is forwarded to a TimeSelectListener as a string. Callers
 * construct it with a Context and call build, which inflates the layout, creates the Dialog and
 * fills the pickers. Only then do setCancelOnTouchOutside, setSelectedTime and showDialog work on
 * it. The dialog stays null until build, and dismissDialog, isDialogShowing and showDialog check
 * for that.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.alarm.PickerScrollView;
import com.galsaza.view.alarm.bean.ItemPicker;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TimePickerDialog {
    Context context;
    PickerScrollView hourPicker;
    PickerScrollView minutePicker;
    PickerScrollView amPmPicker;
    RelativeLayout rootLayout;
    Dialog dialog = null;

    /**
     * Raw lists of ItemPicker filled by setupPickers. setSelectedTime reads them by index, relying
     * on 12 hour and 60 minute entries.
     */
    List hourItems;
    List minuteItems;
    List amPmItems;

    public TimePickerDialog(Context context) {
        this.context = context;
    }

    private void setupPickers() {
        this.amPmItems = new ArrayList();
        this.hourItems = new ArrayList();
        this.minuteItems = new ArrayList();
        // Hour labels are unpadded, "1" to "12". The minute labels below are always two digits, so
        // 5 becomes "05".
        for (int i = 1; i <= 12; i++) {
            this.hourItems.add(new ItemPicker(i + ""));
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                this.minuteItems.add(new ItemPicker("0" + i));
            } else {
                this.minuteItems.add(new ItemPicker(i + ""));
            }
        }
        this.amPmPicker.setmMaxTextSize(WAApplication.appResources.getDimension(R.dimen.font_20));
        this.amPmPicker.setmMinTextSize(WAApplication.appResources.getDimension(R.dimen.font_15));
        this.hourPicker.setmMaxTextSize(WAApplication.appResources.getDimension(R.dimen.font_20));
        this.hourPicker.setmMinTextSize(WAApplication.appResources.getDimension(R.dimen.font_15));
        this.minutePicker.setmMaxTextSize(WAApplication.appResources.getDimension(R.dimen.font_20));
        this.minutePicker.setmMinTextSize(WAApplication.appResources.getDimension(R.dimen.font_15));
        this.amPmItems.add(new ItemPicker(ResourceUtils.getString("alarm_AM")));
        this.amPmItems.add(new ItemPicker(ResourceUtils.getString("alarm_PM")));
        this.amPmPicker.setData(this.amPmItems);
        this.hourPicker.setData(this.hourItems);
        this.minutePicker.setData(this.minuteItems);
        this.hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker hour, int selected) {
                // Single-digit hours are padded before reporting: "7" is sent as "07", and "12" is
                // sent unchanged.
                String showTxt = hour.getShowContent().length() == 2 ? hour.getShowContent() : "0" + hour.getShowContent();
                if (TimePickerDialog.this.listener != null) {
                    TimePickerDialog.this.listener.onHourSelected(TimePickerDialog.this.dialog, showTxt);
                }
            }
        });
        this.minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker minute, int selected) {
                // Minute labels are already two characters, so they are sent as shown.
                String showTxt = minute.getShowContent().length() == 2 ? minute.getShowContent() : "0" + minute.getShowContent();

                if (TimePickerDialog.this.listener != null) {
                    TimePickerDialog.this.listener.onMinuteSelected(TimePickerDialog.this.dialog, showTxt);
                }
            }
        });
        this.amPmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker amPm, int selected) {
                if (TimePickerDialog.this.listener != null) {
                    // AM/PM is reported as its localized label, not as an index.
                    TimePickerDialog.this.listener.onAmPmSelected(TimePickerDialog.this.dialog, amPm.getShowContent());
                }
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public TimePickerDialog build() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dlg_picker_scroll_time, null);
        // The same menuMarginTop value sets both the content's minimum width and the window width
        // below.
        view.setMinimumWidth(WAApplication.instance.menuMarginTop);
        this.hourPicker = (PickerScrollView) view.findViewById(R.id.pickerscrlllview1);
        this.minutePicker = (PickerScrollView) view.findViewById(R.id.pickerscrlllview2);
        this.amPmPicker = (PickerScrollView) view.findViewById(R.id.pickerscrlllview3);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        this.dialog = new Dialog(this.context, R.style.ActionTimeDialogStyle);
        this.dialog.setContentView(view);
        Window dialogWindow = this.dialog.getWindow();
        // Pinned to the bottom center with zero offsets. The changed attributes take effect
        // through setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.horizontalMargin = 0;
        lp.width = WAApplication.instance.menuMarginTop;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ThemeColors.overlayColor));
        dialogWindow.setAttributes(lp);
        // setupPickers needs the pickers and the dialog assigned above, because it also attaches a
        // dismiss listener to the dialog.
        setupPickers();
        return this;
    }

    public void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        if (this.dialog == null) {
            return false;
        }
        return this.dialog.isShowing();
    }

    public void setDialogBackground(Drawable drawable) {
        Window window = null;
        if (this.dialog != null) {
            window = this.dialog.getWindow();
        }
        if (window != null) {
            // A null drawable, or a call before build, leaves the current background.
            if (drawable != null) {
                window.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Must follow build, which creates the dialog. Returns this for chaining.
     */
    public TimePickerDialog setCancelOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedTime(String hourIndex, String minuteIndex, String amPmIndex) {
        // Nothing is selected when the hour is blank, and that includes minute and AM/PM. One
        // leading zero is stripped to match the unpadded labels, so "07" selects index 6. "00"
        // becomes "0", matches no label, and leaves the hour picker unchanged.
        if (!StringUtils.isBlank(hourIndex)) {
            if (hourIndex.startsWith("0")) {
                hourIndex = hourIndex.substring(1);
            }
            for (int i = 0; i < 12; i++) {
                if (hourIndex.equals(((ItemPicker) this.hourItems.get(i)).getShowContent())) {
                    this.hourPicker.setSelected(i);
                    break;
                }
            }
            for (int i = 0; i < 60; i++) {
                // Minutes must be two digits to match. "05" selects index 5, while "5" matches
                // nothing and leaves the minute picker as it was.
                if (((ItemPicker) this.minuteItems.get(i)).getShowContent().equals(minuteIndex)) {
                    this.minutePicker.setSelected(i);
                    break;
                }
            }
            // Only an exact match with the localized AM label selects AM. Any other value, null
            // included, selects PM.
            if (ResourceUtils.getString("alarm_AM").equals(amPmIndex)) {
                this.amPmPicker.setSelected(0);
            } else {
                this.amPmPicker.setSelected(1);
            }
        }
    }

    public void showDialog() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public interface TimeSelectListener {
        void onMinuteSelected(Dialog dialog, String str);

        void onAmPmSelected(Dialog dialog, String str);

        void onHourSelected(Dialog dialog, String str);
    }

    /**
     * Null until setListener is called; until then picker selections are not reported.
     */
    TimeSelectListener listener;
}
