/*
 * Ends the troubleshooting flow with a contact message: the text depends on the step value, a
 * phone icon fills the image slot, and both Skip and Done close the host activity. setStep must be
 * called before the view is first created, because initView reads step once while building the
 * text and the cached rootView is reused afterwards. It inflates the same layout as the other
 * steps and hides the No choice it does not use.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class Fraghomewerkstep9 extends FragPridaLix3Base {

    private RelativeLayout backLayout;

    @Override
    public void bindSlots() {

        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            });
        }
        // Skip and Done both finish the host activity instead of popping back one step, so neither
        // returns to an earlier page of the flow.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    private TextView descText;
    private TextView noButton;
    private TextView skipButton;
    private Button doneButton;
    @Override
    public void initView() {

        descText = (TextView) rootView.findViewById(R.id.vtv1);
        noButton =  (TextView)rootView.findViewById(R.id.vtv2);
        skipButton = (TextView)rootView.findViewById(R.id.btn_skip);
        doneButton =  (Button)rootView.findViewById(R.id.vbtn1);
        gifView = (GifView)rootView.findViewById(R.id.gif);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.vback_rl);
        String tmp = "";
        // Only the exact value step6 selects the shorter message; the default step1 and any other
        // value select the longer one. step must not be null, since equals is called on it.
        if(step.equals("step6")){
            tmp = "Please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday";

        }else{
            tmp = "Your product doesn't need to use this app, you can delete this app from your phone, then call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday";

        }

        // The %s placeholder in either template receives an HTML font span around the phone
        // number, colored with the accent theme color, and Html.fromHtml turns that markup into
        // styled text for the description.
        String htmlstring = String.format(tmp,"<font color="+
                ThemeColors.accentColor+">1-800-555-0199</font>");
        Spanned desc = Html.fromHtml(htmlstring);

        descText.setText(desc);
        // The GIF view serves as a plain image holder here: the phone icon becomes its background,
        // and if the drawable is not found the view stays empty.
        Drawable buy = ResourceUtils.getDrawable("icon_24_phone");
        if (buy != null) {
            this.gifView.setBackground(buy);
        }
        // INVISIBLE rather than GONE keeps the No view's space, so the shared layout keeps the
        // same positions as in the other steps.
        noButton.setVisibility(View.INVISIBLE);
    }
    /**
     * Defaults to step1, which selects the longer message when setStep is never called.
     */
    private String step = "step1";

    private GifView gifView;
    public void setStep(String step) {
        this.step = step;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            createView(inflater);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null);
        initView();
        bindSlots();
        initUtils();
    }


    private void updateTheme() {

        skipButton.setTextColor(ThemeColors.accentColor);
        skipButton.setText(ResourceUtils.getString("alexa_Skip"));
        noButton.setText(ResourceUtils.getString("No"));
        noButton.setTextColor(ThemeColors.accentColor);
        doneButton.setText(ResourceUtils.getString("Done"));
        descText.setTextColor(ThemeColors.titleTextColor);

        Drawable buttonBgLeft = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1))
                , ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        doneButton.setBackground(buttonBgLeft);
        doneButton.setTextColor(ThemeColors.menuTextColor);
    }

}
