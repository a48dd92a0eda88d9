/*
 * Shows and edits how long an alarm lasts, in seconds, with a "no limit" switch and a row that
 * opens a duration picker popup. The owner calls setDuration before the views are built. initView
 * then derives noLimit from that value, and updateTheme applies it through updateNoLimitState.
 * Every change is reported to the OnDurationChangeListener, with -1 sent when the switch turns
 * no-limit on. The back button pops this fragment from FragmentNavigator's stack.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.DurationSelectPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class FragAlarmDuration extends FragTabAlarmBase {

    /**
     * Receives the duration in seconds. It gets -1 when the no-limit switch turns on, and the raw
     * popup value when one is picked.
     */
    public interface OnDurationChangeListener {
        void onDurationChanged(int seconds);
    }

    private final String logTag = "FragAlarmDuration";
    private View rootView;
    private RelativeLayout headerLayout;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private TextView durationText;
    private ImageView prevIcon;
    private Switch onOffSwitch;
    private TextView hintTextView;
    private TextView labelTextView;
    private DurationSelectPopup durationDialog;
    private RelativeLayout durationLayout;
    /**
     * Alarm length in seconds; 0 or below means no limit. Set through setDuration, and changed by
     * the popup or by the 2700 default in updateNoLimitState.
     */
    private int duration;

    private OnDurationChangeListener listener;
    /**
     * Example: 5400 gives 1 hour and (5400 % 3600) / 60 = 30, so "1 hour 30 mins" with the
     * resource suffixes. 2700 gives "45 mins". Leftover seconds are dropped, so 90 gives 1 min.
     * The singular suffix is used for 0 or 1 of a unit.
     */
    private String formatDuration(long durationSeconds) {
        if (durationSeconds <= 0) {
            return ResourceUtils.getString("alarm_No_limit");
        }

        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds % 3600) / 60;

        String minuteSuffix = (minutes > 1) ? ResourceUtils.getString("NewPlayView_mins") : ResourceUtils.getString("NewPlayView_min");
        String hourSuffix = (hours > 1) ? ResourceUtils.getString("NewPlayView_hours") : ResourceUtils.getString("NewPlayView_hour");
        if (hours > 0) {
            return hours + " " + hourSuffix + " " + minutes + " " + minuteSuffix;
        } else {
            return minutes + " " + minuteSuffix;
        }
    }

    /**
     * Syncs the switch and greys out the duration row, text and arrow icon at 30% alpha while no
     * limit is on, and disables the row so the popup cannot open. Every call also reports the
     * resulting value to the listener.
     */
    private void updateNoLimitState(boolean isNoLimit) {
        if (onOffSwitch != null) {
            onOffSwitch.setChecked(isNoLimit);
        }

        if (isNoLimit) {
            if (listener != null) {
                listener.onDurationChanged(-1);
            }

            if (labelTextView != null) {
                labelTextView.setTextColor(ResourceUtils.applyAlpha(0.3f, ThemeColors.shadowColor));
            }
            if (durationText != null) {
                durationText.setText(ResourceUtils.getString("alarm_No_limit"));
                durationText.setTextColor(ResourceUtils.applyAlpha(0.3f, ThemeColors.shadowColor));
            }
            if (durationLayout != null) {
                durationLayout.setEnabled(false);
            }

            Drawable prev = ResourceUtils.getTintedDrawable("devicemanage_deviceinfo_001_an", ResourceUtils.applyAlpha(0.3f, ThemeColors.shadowColor));
            if (prevIcon != null) {
                prevIcon.setImageDrawable(prev);
            }
        } else {
            // Turning no-limit off with no positive duration on hand starts from 2700 seconds,
            // which is 45 minutes.
            if (duration <= 0) {
                duration = 2700;
            }
            if (listener != null) {
                listener.onDurationChanged(duration);
            }

            if (labelTextView != null) {
                labelTextView.setTextColor(ThemeColors.shadowColor);
            }

            if (durationText != null) {
                durationText.setText(ResourceUtils.getString(formatDuration(duration)));
                durationText.setTextColor(ThemeColors.shadowColor);
            }

            if (durationLayout != null) {
                durationLayout.setEnabled(true);
            }

            Drawable prev = ResourceUtils.getTintedDrawable("devicemanage_deviceinfo_001_an", ThemeColors.shadowColor);
            if (prevIcon != null) {
                prevIcon.setImageDrawable(prev);
            }
        }
    }


    /**
     * Tints the switch track for checked and unchecked states and colors the header. It then
     * reapplies the no-limit state from the noLimit field set in initView.
     */
    private void updateTheme() {
        if (onOffSwitch != null) {
            onOffSwitch.setBackground(null);

            int accent = ThemeColors.accentColor;
            onOffSwitch.setThumbResource(R.drawable.global_switch_thumb);

            Drawable on = ResourceUtils.tintDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0, "global_switch_track"),
                    ResourceUtils.createCheckedColorStateList(ThemeColors.hintTextColor, accent));
            if (on != null) {
                onOffSwitch.setTrackDrawable(on);
            }
        }

        if(hintTextView != null) {
            hintTextView.setTextColor(ThemeColors.shadowColor);
        }

        updateNoLimitState(noLimit);

        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.dialogTextColor);
        }

        ColorStateList colorStateList = ResourceUtils.createPressedColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor);
        if (backButton != null && moreButton != null) {
            backButton.setTextColor(colorStateList);
            moreButton.setTextColor(colorStateList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_alarm_duration;
    }

    @Override
    public void onBackPressed() {
        FragmentNavigator.popTopFragment(getActivity());
    }

    public void setListener(OnDurationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only takes effect on screen if called before initView, which reads duration to set the
     * initial text and noLimit.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Wires the back button, the switch and the duration row. Setting the switch in code also runs
     * the check handler bound here, whenever the checked state actually changes.
     */
    @Override
    public void bindSlots() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        if (onOffSwitch != null) {
            onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    updateNoLimitState(isChecked);
                }
            });
        }

        if (durationLayout != null) {
            durationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each tap, seeded with the current duration.
                    durationDialog = new DurationSelectPopup(getActivity(), duration);
                    durationDialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    durationDialog.setOnDurationSelectListener(new DurationSelectPopup.OnDurationSelectListener() {
                        @Override
                        public void onDurationSelected(int newDuration) {
                            duration = newDuration;
                            if (listener != null) {
                                listener.onDurationChanged(newDuration);
                            }
                            if (newDuration > 0) {
                                durationText.setText(formatDuration(newDuration));
                            } else {
                                durationText.setText(ResourceUtils.getString("alarm_No_limit"));
                                // Checking the switch runs its check handler, which calls
                                // updateNoLimitState(true). The listener then gets -1 after
                                // already receiving newDuration.
                                onOffSwitch.setChecked(true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Default and value from initView. The switch handler passes isChecked directly and does not
     * write back here.
     */
    boolean noLimit = true;
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Finds the header and content views inside cview and sets their texts.
     */
    @Override
    public void initView() {
        rootView = cview.findViewById(R.id.vlayout);
        headerLayout = cview.findViewById(R.id.vheader);
        backButton = headerLayout.findViewById(R.id.vback);
        moreButton = headerLayout.findViewById(R.id.vmore);
        titleView = headerLayout.findViewById(R.id.vtitle);
        initPageView(cview);

        onOffSwitch = cview.findViewById(R.id.onOff);
        prevIcon = cview.findViewById(R.id.vprev);
        durationText = cview.findViewById(R.id.duration_text);
        hintTextView = cview.findViewById(R.id.vtxt1);
        labelTextView = cview.findViewById(R.id.vtxt2);
        durationLayout = cview.findViewById(R.id.vlayout2);

        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("alarm_Duration"));
        }
        if (hintTextView != null) {
            hintTextView.setText(ResourceUtils.getString("alarm_No_limit"));
        }
        if (labelTextView != null) {
            labelTextView.setText(ResourceUtils.getString("alarm_Duration"));
        }

        // A positive duration shows its formatted text and starts with no-limit off. Anything else
        // shows "no limit" and starts with it on.
        if(duration > 0) {
            if (durationText != null) {
                durationText.setText(formatDuration(duration));
            }
            noLimit = false;
        }else{
            if (durationText != null) {
                durationText.setText(ResourceUtils.getString("alarm_No_limit"));
            }
            noLimit = true;
        }
    }
}
