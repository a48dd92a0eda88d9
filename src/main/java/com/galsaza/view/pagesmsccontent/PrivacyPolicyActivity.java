/*
 * Shows a privacy notice that the user can leave only by accepting it. Both texts come from
 * ResourceUtils.getString, keyed by their default English wording. A tap on the accept view stores
 * the accepted status through PrivacyPolicyStatus and closes the screen.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources3.ResourceUtils;

import com.galsaza.AudioPro.R;
import com.galsaza.action.PrivacyPolicyStatus;

public class PrivacyPolicyActivity extends Activity {

    private TextView acceptView;
    private TextView policyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_policy);

        acceptView = (TextView)findViewById(R.id.accept);
        policyView = (TextView)findViewById(R.id.privacy_policy);

        acceptView.setText(ResourceUtils.getString("Accept"));
        policyView.setText(ResourceUtils.getString("PRIVACY POLICY:\n\n\n                                    When using the app your personal data will be collected and used by Technaxx Germany GmbH &amp; Co. KG. Type and scope of data collection can be found in the declaration, which can be accessed at any time in the app.\n\n"));


        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyStatus.savePrivacyPolicyStatus(true);
                finish();
            }
        });
    }

    /**
     * Left empty so the back key cannot close the notice without acceptance.
     */
    @Override
    public void onBackPressed() {
    }
}
