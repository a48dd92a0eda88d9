/*
 * Tells the user that the Alexa app will be launched to link music services. On OK it either
 * launches that app or opens its store page, then closes. Views are found and filled in onCreate,
 * so they exist only once the dialog has first been shown. The context must be an Activity,
 * because the OK handler casts it to one.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

public class SpotifyLinkDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    
    public SpotifyLinkDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call, with false, picks the branch. Only when it returns true is the
                // app launched again with true; otherwise the store page opens. Either way the
                // dialog is dismissed afterwards.
                if (AmazonAlexaHelper.launchAlexaApp((Activity) context, false)) {
                    AmazonAlexaHelper.launchAlexaApp((Activity) context, true);
                } else {
                    AmazonAlexaHelper.openAlexaStorePage((Activity) context);
                }
                dismiss();
            }
        });
    }

    private int getLayoutId() {
        return R.layout.spotify_dialog_layout;
    }

    private void initViews() {
        this.titleView = (TextView) findViewById(com.youth.banner.R.id.title);
        this.messageView = (TextView) findViewById(R.id.message);
        this.okButton = (TextView) findViewById(R.id.tv_ok);
        // The title and the OK button get the bundled font asset. The message keeps the font set
        // by the layout.
        ViewUtils.setTextWithFont(titleView, ResourceUtils.getString("spotify_Link_Music_Service"), "fonts/Montserrat-Regular.otf");
        ViewUtils.setTextWithFont(okButton, ResourceUtils.getString("OK"), "fonts/Montserrat-Regular.otf");
        messageView.setText(ResourceUtils.getString("spotify_We_will_launch_the_Alexa_mobile_app__which_will_allow_you_to_link_your_favorite_music_services_to_th"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initViews();
        setupListeners();
    }
}
