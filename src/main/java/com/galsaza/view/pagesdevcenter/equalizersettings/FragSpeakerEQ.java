/*
 * Shows bass and treble sliders for the selected device, sends new levels over that device's
 * socket thread and moves the sliders when the device reports its levels. onCreateView reads the
 * selected device and then runs initView, bindSlots and initUtils in that order; each of them
 * returns early when there is no device. Releasing a slider or pressing reset sends a level
 * command followed by an EQ query, and records when it was sent. A report for a band that arrives
 * within updateDelayMs of that band's send is ignored. Reports are handled only between onResume,
 * which registers on EventBus and asks for the current values, and onPause, which unregisters.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.graphics.Typeface;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import app.config.DeviceCommandBuilder;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.socket.SocketThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Equalizer settings for the speaker.
 */

public class FragSpeakerEQ extends FragDevCenterBase {

    private TextView eqTitle = null;

    private Button resetButton = null;
    private Button backButton = null;

    private TextView bassLabel;
    private TextView trebleLabel;

    /**
     * Bass Seek Bar
     */
    private SeekBar bassSeekBar = null;

    /**
     * TREBLE Seek Bar
     */
    private SeekBar trebleSeekBar = null;

    /**
     * Read from WAApplication.instance.selectedDevice each time the view is created; while it is
     * null, initView, bindSlots, initUtils and onEQStatusChanged do nothing.
     */
    private DeviceItem device = null;

    /**
     * Upper end of both sliders, so the range is 0 to maxLevel; it is also used to compute the
     * reset midpoint.
     */
    public static int maxLevel = 10;

    /**
     * Needs rootView to be inflated already; it fills the view fields that bindSlots and
     * updateTheme use later.
     */
    public void initView() {

        if(device == null) return;

        backButton = rootView.findViewById(R.id.vback);
        eqTitle = rootView.findViewById(R.id.vtitle);

        resetButton = rootView.findViewById(R.id.vbtn5);

        bassLabel = rootView.findViewById(R.id.vtxt2);
        trebleLabel = rootView.findViewById(R.id.vtxt3);

        bassSeekBar = rootView.findViewById(R.id.vseekbar1);
        trebleSeekBar = rootView.findViewById(R.id.vseekbar2);
        bassSeekBar.setMax(maxLevel);
        trebleSeekBar.setMax(maxLevel);

        // Starts the sliders at the levels stored on the device item; SeekBar clamps a value
        // outside 0..maxLevel to the nearest end.
        bassSeekBar.setProgress(device.bassValue);
        trebleSeekBar.setProgress(device.trebleVlue);
        setLabelTexts();
    }

    /**
     * AppConfig.useDevicelistStrings picks between two sets of string keys; the same four views
     * get bold text either way.
     */
    private void setLabelTexts(){
        if (AppConfig.useDevicelistStrings) {




            ViewUtils.setText(eqTitle, ResourceUtils.getString("devicelist_EQ"),Typeface.BOLD);
            ViewUtils.setText(bassLabel, ResourceUtils.getString("devicelist_Bass"),Typeface.BOLD);
            ViewUtils.setText(trebleLabel, ResourceUtils.getString("devicelist_Treble"),Typeface.BOLD);
            ViewUtils.setButtonText(resetButton, ResourceUtils.getString("devicelist_Reset"),Typeface.BOLD);
        }else {
            ViewUtils.setText(eqTitle, ResourceUtils.getString("EQ"),Typeface.BOLD);
            ViewUtils.setText(bassLabel, ResourceUtils.getString("Bass"),Typeface.BOLD);
            ViewUtils.setText(trebleLabel, ResourceUtils.getString("Treble"),Typeface.BOLD);
            ViewUtils.setButtonText(resetButton, ResourceUtils.getString("Reset"),Typeface.BOLD);
        }
    }

    /**
     * Midpoint by integer division: with maxLevel 10 both bars go to 5, and with 9 they would go
     * to 4. Calling setProgress from code does not trigger onStopTrackingTouch, so both levels are
     * also sent here.
     */
    private void resetToDefault(){
        bassSeekBar.setProgress(maxLevel/2);
        trebleSeekBar.setProgress(maxLevel/2);

        sendEqLevel(0, maxLevel / 2);
        sendEqLevel(1, maxLevel / 2);
    }

    private void handleResetClick(View v){
        if(v == resetButton){
            resetToDefault();
        }
    }

    /**
     * Band 0 is bass and band 1 is treble; any other band sends nothing. If the device has no
     * service or no socket thread, the method returns without sending anything.
     */
    private void sendEqLevel(int band, int level){
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        if(deviceService == null)
            return;
        SocketThread socket = deviceService.getSocketThread();
        if(socket == null) return;
        if(band == 0) {
            socket.send(DeviceCommandBuilder.bassCommand(level));
            // The time is stored between the set command and the query, so the reply to the query
            // falls inside the suppression window in onEQStatusChanged.
            bassUpdateTime = System.currentTimeMillis();
            socket.send(DeviceCommandBuilder.queryEqCommand());
        }else if(band == 1) {
            socket.send(DeviceCommandBuilder.trebleCommand(level));
            trebleUpdateTime = System.currentTimeMillis();
            socket.send(DeviceCommandBuilder.queryEqCommand());
        }
    }

    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleResetClick(v);
        }
    };

    /**
     * One listener serves both bars and tells them apart by reference; only the release of a touch
     * sends a level.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Nothing is sent unless the bar reports itself as pressed when tracking stops.
            if(!seekBar.isPressed()) return;

            int level = seekBar.getProgress();
            if(seekBar == bassSeekBar) {
                sendEqLevel(0, level);
            }else if(seekBar == trebleSeekBar) {
                sendEqLevel(1, level);
            }
        }
    };

    /**
     * The header and title get theme colours in every case. When useThemedBackground is set, the
     * root background is either a colour or an image drawable; otherwise it is a plain background
     * colour. The back icon is tinted with a state list of title and highlight colours.
     */
    private void applyHeaderTheme() {
        View headerMainView = rootView.findViewById(R.id.vheader);
        if (eqTitle != null) {
            eqTitle.setTextColor(ThemeColors.titleTextColor);
        }
        if (AppConfig.useThemedBackground) {
            if (headerMainView != null) {
                headerMainView.setBackgroundColor(ThemeColors.headerBackgroundColor);
            }
            if (eqTitle != null) {
                eqTitle.setTextColor(ThemeColors.titleTextColor);
            }
            Drawable bg;
            if (AppConfig.useColorBackground) {
                bg = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                // The image drawable is used when useColorBackground is false.
                bg = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (bg != null) {
                rootView.setBackgroundDrawable(bg);
            }
        } else {
            if (headerMainView != null) {
                headerMainView.setBackgroundColor(ThemeColors.headerBackgroundColor);
            }
            if (eqTitle != null) {
                eqTitle.setTextColor(ThemeColors.titleTextColor);
            }
            if (rootView != null) {
                rootView.setBackgroundColor(ThemeColors.backgroundColor);
            }
        }
        Drawable backIcon = ResourceUtils.wrapDrawable(WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_back));
        backIcon = ResourceUtils.tintDrawable(backIcon, ResourceUtils.createColorStateList(ThemeColors.titleTextColor, ThemeColors.highlightColor));
        if (backIcon != null && backButton != null) {
            backButton.setBackground(backIcon);
        }
    }

    /**
     * The scale strip has thirteen children: positions 1, 6 and 11 are text and get a text colour,
     * and the rest are images that get a tint list. Both use primaryTextColor, and a missing child
     * is skipped.
     */
    private void tintScaleIcons(View scaleView) {
        if (scaleView == null) return;
        TextView scale1 = scaleView.findViewById(R.id.scale_1);
        ImageView scale2 = scaleView.findViewById(R.id.scale_2);
        ImageView scale3 = scaleView.findViewById(R.id.scale_3);
        ImageView scale4 = scaleView.findViewById(R.id.scale_4);
        ImageView scale5 = scaleView.findViewById(R.id.scale_5);
        TextView scale6 = scaleView.findViewById(R.id.scale_6);
        ImageView scale7 = scaleView.findViewById(R.id.scale_7);
        ImageView scale8 = scaleView.findViewById(R.id.scale_8);
        ImageView scale9 = scaleView.findViewById(R.id.scale_9);
        ImageView scale10 = scaleView.findViewById(R.id.scale_10);
        TextView scale11 = scaleView.findViewById(R.id.scale_11);
        ImageView scale12 = scaleView.findViewById(R.id.scale_12);
        ImageView scale13 = scaleView.findViewById(R.id.scale_13);
        if (scale1 != null) scale1.setTextColor(ThemeColors.primaryTextColor);
        if (scale6 != null) scale6.setTextColor(ThemeColors.primaryTextColor);
        if (scale11 != null) scale11.setTextColor(ThemeColors.primaryTextColor);
        ColorStateList tint = ResourceUtils.createTintList(ThemeColors.primaryTextColor, ThemeColors.primaryTextColor);
        if (scale2 != null && tint != null) {
            scale2.setImageTintList(tint);
        }
        if (scale3 != null && tint != null) {
            scale3.setImageTintList(tint);
        }
        if (scale4 != null && tint != null) {
            scale4.setImageTintList(tint);
        }
        if (scale5 != null && tint != null) {
            scale5.setImageTintList(tint);
        }
        if (scale7 != null && tint != null) {
            scale7.setImageTintList(tint);
        }
        if (scale8 != null && tint != null) {
            scale8.setImageTintList(tint);
        }
        if (scale9 != null && tint != null) {
            scale9.setImageTintList(tint);
        }
        if (scale10 != null && tint != null) {
            scale10.setImageTintList(tint);
        }
        if (scale12 != null && tint != null) {
            scale12.setImageTintList(tint);
        }
        if (scale13 != null && tint != null) {
            scale13.setImageTintList(tint);
        }
    }

    /**
     * Replaces the slider track with three layers: grey background, grey secondary progress and a
     * progress layer in the theme colour. The ids let SeekBar find each layer, and the side
     * padding is width_7.
     */
    private void styleSeekBar(SeekBar seekBar) {
        if (seekBar == null) return;
        ColorDrawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable progressDrawable = new ColorDrawable(ThemeColors.progressColor);
        // ProgressBar sets the progress layer's level from 0 to 10000. A scaleWidth of 1.0 makes
        // the drawn width proportional to that level, so 5 of 10 gives level 5000 and half the
        // width; a scaleHeight of -1 leaves the height unscaled.
        ScaleDrawable progress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0F, -1.0F);
        LayerDrawable x2Layer = new LayerDrawable(new Drawable[] { background, secondaryProgress, progress });
        x2Layer.setId(0, android.R.id.background);
        x2Layer.setId(1, android.R.id.secondaryProgress);
        x2Layer.setId(2, android.R.id.progress);

        // The bounds are copied from the old drawable so the new one draws in the same rectangle
        // before the next layout.
        Rect hitRect = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(x2Layer);
        seekBar.getProgressDrawable().setBounds(hitRect);

        android.graphics.drawable.Drawable thumb = ResourceUtils.getDrawableByName("thumb_color_arc_picker");
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        seekBar.setPadding((int) WAApplication.appResources.getDimension(R.dimen.width_7), 0, (int) WAApplication.appResources.getDimension(R.dimen.width_7), 0);
    }

    /**
     * Assumes initView has run; bassLabel and trebleLabel are used without null checks.
     */
    private void updateTheme() {
        applyHeaderTheme();
        android.graphics.drawable.Drawable btnBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        ColorStateList btnTint = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor);
        if (btnTint != null) {
            btnBg = ResourceUtils.tintDrawable(btnBg, btnTint);
        }
        if (btnBg != null && resetButton != null) {
            resetButton.setBackground(btnBg);
            resetButton.setTextColor(ThemeColors.buttonTextColor);
        }
        bassLabel.setTextColor(ThemeColors.primaryTextColor);
        trebleLabel.setTextColor(ThemeColors.primaryTextColor);
        styleSeekBar(bassSeekBar);
        styleSeekBar(trebleSeekBar);
        // Each slider has its own scale strip, and both are tinted the same way.
        View trableView = rootView.findViewById(R.id.treble_scale);
        View bassView = rootView.findViewById(R.id.bass_scale);
        tintScaleIcons(trableView);
        tintScaleIcons(bassView);
    }

    /**
     * Reset and both sliders get the shared listeners. Back pops the top fragment when there is a
     * back stack; otherwise it finishes the activity.
     */
    public void bindSlots() {

        if(device == null) return;
        if(resetButton != null)
            resetButton.setOnClickListener(resetClickListener);
        bassSeekBar.setOnSeekBarChangeListener(seekBarListener);
        trebleSeekBar.setOnSeekBarChangeListener(seekBarListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FragmentNavigator.hasBackStack(getActivity())){
                    FragmentNavigator.popTopFragment(getActivity());
                }else
                    getActivity().finish();
            }
        });
    }

    public void initUtils(){
        if(device == null) return;
        updateTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is kept across calls; a reused view is first removed from its old parent so the
     * container can attach it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        device = WAApplication.instance.selectedDevice;

        if (rootView == null) {
            // Inflated without a parent; the caller attaches the returned view.
            rootView = inflater.inflate(R.layout.frag_speaker_eq, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }


    /**
     * These start at 0, so the first report for each band is always applied.
     */
    private long bassUpdateTime = 0;
    private long trebleUpdateTime = 0;
    /**
     * Suppression window in milliseconds, checked separately for each band.
     */
    private long updateDelayMs = 1000;


    /**
     * Runs on the main thread, so it can move the sliders directly. Only reports for the current
     * device's uuid with a bass or treble key are used. For example, if bass is sent at 10000 ms,
     * a report at 10400 ms is ignored because 400 < 1000, while a report at 11200 ms is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {

        if(getActivity() == null) return;

        if(device == null) return;
        if(!device.uuid.equals(status.getUuid())) return;

       if(status.getKey().equals("MCU+PAS+EQ:bass:")) {
           long cur = System.currentTimeMillis();
           if(cur - bassUpdateTime < updateDelayMs) return;

           int level = status.getValue();
           // A programmatic setProgress does not reach onStopTrackingTouch, so an incoming report
           // never triggers another send.
           bassSeekBar.setProgress(level);
       }else if (status.getKey().equals("MCU+PAS+EQ:treble:")){
           long cur = System.currentTimeMillis();
           if(cur - trebleUpdateTime < updateDelayMs) return;

           int level = status.getValue();
           trebleSeekBar.setProgress(level);
       }
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the query is sent lets onEQStatusChanged receive the reply.
        EventBus.getDefault().register(this);

        if(device == null) return;
        // Request the current EQ values from the device.
        DeviceService service= DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        if(service!= null) {
            SocketThread s= service.getSocketThread();
            if(s!= null) {
                s.send(DeviceCommandBuilder.queryEqCommand());
            }
        }
    }
}
