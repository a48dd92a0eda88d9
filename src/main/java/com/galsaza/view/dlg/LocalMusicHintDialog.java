/*
 * Shows a one-time hint about local music playback, with a "never show again" checkbox stored in
 * private shared preferences. show only opens the dialog when the saved flag is unset and
 * AppConfig.showLocalMusicHint is on. Views are built in onCreate, which runs on the first real
 * show, so view fields stay null until then. OK saves the flag if the box is checked, then
 * dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;
import config.AppConfig;

public class LocalMusicHintDialog extends Dialog {

    private TextView titleView, confirmView;
    private CheckBox checkBox;
    private Context context;


    SharedPreferences preferences = null;


    public LocalMusicHintDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        // The preferences file and the PLAY_HINT key here must match what isHintSuppressed reads.
        preferences = context.getSharedPreferences("SP_LOCAL_MUSIC_PLAY", Context.MODE_PRIVATE);
    }


    private void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox.isChecked()) {
                    if (preferences != null) {
                        // commit writes the value to storage before returning. An unchecked box
                        // leaves any earlier saved value unchanged.
                        preferences.edit().putBoolean("PLAY_HINT", true).commit();
                    }
                }
                dismiss();
            }
        });
    }

    private int getLayoutId() {
        return R.layout.layout_dialog_local_music;
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.youth.banner.R.id.title);
        checkBox = (CheckBox) findViewById(R.id.check);
        confirmView = (TextView) findViewById(R.id.tv_ok);

        // The hint text is a format string that takes the app name as its argument.
        String titleResultString = String.format(ResourceUtils.getString("mymusic_To_ensure_a_continuous_connection_to_the_speaker_in_stand_by_mode__we_recommend_switching_off_batter"), ResourceUtils.getString("app_name"));


        titleView.setText(titleResultString);
        confirmView.setText(ResourceUtils.getString("OK"));
        checkBox.setText(ResourceUtils.getString("mymusic_Never_show_this_hint_again_"));


    }



    /**
     * False until OK has been pressed with the box checked. After that it stays true, and from
     * then on show returns without opening the dialog.
     */
    public boolean isHintSuppressed() {
        if (preferences == null) return false;
        boolean hint = preferences.getBoolean("PLAY_HINT", false);
        return hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        // Either condition is enough to skip the dialog, so onCreate and the view setup never run
        // in that case.
        if (isHintSuppressed() || !AppConfig.showLocalMusicHint) {
            return;
        }
        super.show();
    }


}
