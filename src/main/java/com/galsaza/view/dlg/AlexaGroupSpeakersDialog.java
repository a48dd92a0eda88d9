/*
 * Shows a fixed, cancelable info dialog built from one layout, and the confirm button's only
 * action is to close it. The constructor inflates the layout and then looks up the views before it
 * attaches the listener, so that order must be kept.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

public class AlexaGroupSpeakersDialog extends Dialog {
    private Context context = null;
    private View contentView = null;


    private Button confirmButton;
    private ImageView imageView;
    private TextView titleView;
    TextView descView;


    public AlexaGroupSpeakersDialog(Context ctx) {
        super(ctx, R.style.CustomDialog);
        context = ctx;
        setCancelable(true);

        // With a null context no layout is inflated, so the view fields stay null and no listener
        // is attached.
        if (context == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dlg_fabriq_group_speakers_alexa, null);
        setContentView(contentView);
        initViews();
        bindListeners();
        onPostInit();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void onPostInit() {

    }

    /**
     * These lookups must run before bindListeners, which uses confirmButton.
     */
    private void initViews() {
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        imageView = (ImageView) contentView.findViewById(R.id.vimg);
        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        descView = (TextView) contentView.findViewById(R.id.vtxt_desc);

    }


}
