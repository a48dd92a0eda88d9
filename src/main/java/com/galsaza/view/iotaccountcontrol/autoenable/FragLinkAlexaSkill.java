/*
 * Shows a fixed Alexa skill link screen with no network request. It displays a skill name picked
 * by skillIndex, a fixed description, and a notice naming the stored account email. The layout is
 * inflated once; the views are found first and then themed. Prev pops the back stack, and Next
 * only forwards to the base class.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragLinkAlexaSkill extends FragIOTAccountLoginBase {

    private TextView nameText;
    private TextView descText;
    private TextView phrasesText;
    private Button linkButton;

    private View rootView = null;
    /**
     * No member of this class changes it, so it stays 0 and the first name is shown.
     */
    private int skillIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_alexa_skill, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
        applyColors();
    }


    /**
     * Uses the same coloring as the detail screen: text views are null-checked, and the button is
     * themed only when the tinted drawable resolves.
     */
    private void applyColors() {

        if (nameText != null) {
            nameText.setTextColor(ThemeColors.shadowColor);
        }
        if (descText != null) {
            descText.setTextColor(ThemeColors.shadowColor);
        }
        if (phrasesText != null) {
            phrasesText.setTextColor(ThemeColors.shadowColor);
        }


        int progressColor = ThemeColors.progressColor;
        int iconColor = ThemeColors.seekBarColor;

        Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.getDrawable("btn_background"), ResourceUtils.createColorStateList(progressColor, iconColor));
        if (linkButton != null && drawable != null) {
            linkButton.setTextColor(ThemeColors.menuTextColor);
            linkButton.setBackground(drawable);
        }

    }

    public void bindSlots() {

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public void initUtils() {
        updateTheme();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    public void initView() {

        nameText = rootView.findViewById(R.id.tv_label1);
        descText = rootView.findViewById(R.id.tv_label2);
        phrasesText = rootView.findViewById(R.id.tv_label3);
        linkButton = rootView.findViewById(R.id.btn_link);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("Link alexa skill"));
        setNextTitle(rootView, ResourceUtils.getString("Skip"));


        // Index 0 and index 1 each pick a fixed name. Any other value leaves the name text as the
        // layout set it.
        if (skillIndex == 0) {
            nameText.setText(ResourceUtils.getString("Zentalia Smart Home"));
        } else if (skillIndex == 1) {
            nameText.setText(ResourceUtils.getString("Homewerks Smart Fan"));
        }

        descText.setText(ResourceUtils.getString("Alexa can convert distance, weights, speeds, currencies, and more."));

        // The email is wrapped in a font tag and rendered through Html.fromHtml.
        String text = String.format("Please ensure your Alexa account is <font size='20px'>%s</font>", IOTLocalPreference.Companion.getEmail());
        phrasesText.setText(Html.fromHtml(text));


    }


}
