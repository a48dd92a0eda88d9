/*
 * Confirms that a skill was linked and lists example voice phrases for it, then hands off to the
 * congratulations page. setSkillInfo and setDataInfo must both be called before the view is first
 * created, because initView reads the skill's name and, when the cloud flow is on, the device's
 * project. onCreateView builds the view once, running initView, bindSlots, initUtils and
 * bindSlots4StepPrevNext in that order. Done opens FragLinkAlexaSkillCongratulations with the same
 * dataInfo, the Skip step button finishes the activity, and onClickPrev pops the back stack.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

import app.resources3.ResourceUtils;

/**
 * after link alexa skill
 */
public class FragLinkAlexaSkillSuccess extends FragIOTAccountLoginBase {
    private View rootView = null;
    private ImageView iconView;
    private TextView titleLabel;
    private TextView messageLabel;
    private Button linkButton;
    private LinearLayout detailLayout;

    /**
     * Supplies the skill name and example phrases; only the first entry of skillAlexaTalks is
     * read.
     */
    private LPIoTSkillInfo skillInfo;

    DataInfo dataInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_alexa_skill_success, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    public void initView() {
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        messageLabel = (TextView) rootView.findViewById(R.id.tv_label2);
        linkButton = (Button) rootView.findViewById(R.id.btn_link);
        detailLayout = (LinearLayout)rootView.findViewById(R.id.tv_layout2);

        showPrevViewInVisible(rootView, false);
        // The next step button is turned into a Skip link: it gets a two-state text colour and its
        // background is set to null.
        showNextViewInVisible(this.rootView, true);

        setHeaderTitle(this.rootView, ResourceUtils.getString("Link alexa skill"));

        setNextTitle(this.rootView, ResourceUtils.getString("Skip"));
        ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
        setNextButtonTextColor(this.rootView, colorList);
        setNextButtonBackground(this.rootView, null);

        // Example: a skill named "Home" gives a title of "Home" in quotes, a newline, then the
        // "linked successfully" text.
        titleLabel.setText("\"" + skillInfo.skillName + "\"\n" + ResourceUtils.getString("linked successfully"));

        StringBuffer sb = new StringBuffer();
        // The header line says BATHROOM by default and MIRROR for mirror projects. The blank-line
        // separator is appended in both modes, so without the cloud flow the message starts with
        // two newlines.
        if (AppConfig.iotCloudFlowEnabled) {
            String projectName = "BATHROOM";
            if (DeviceProperty.ProjectTypeChecker.isMirror(dataInfo.deviceItem.project)) {
                projectName = "MIRROR";
            }
            sb.append(String.format("If your device named as %s, You can say:", projectName));
        }
        sb.append("\n\n");

        if (skillInfo != null && skillInfo.skillAlexaTalks != null && skillInfo.skillAlexaTalks.size() > 0){
            String phrases = skillInfo.skillAlexaTalks.get(0).examplePhrases;
            // The phrases arrive as one semicolon-separated string. For example, "turn on fan;turn
            // off fan" becomes two quoted lines, each followed by a newline, and any spaces next
            // to a semicolon stay inside the quotes.
            String[] s = phrases.split(";");
            for(int i =0;i < s.length; i++) {
                sb.append("\"" + s[i] +"\"");
                sb.append("\n");
            }
        }
        messageLabel.setText(sb.toString());
        linkButton.setText(ResourceUtils.getString("Done"));
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        // Skip: after the base class handles the click, the activity is finished, but only while
        // the fragment is attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    public void bindSlots() {
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a fresh congratulations fragment and passes dataInfo on, so
                // that page can pick its wording and decide whether to run the cloud name check.
                FragLinkAlexaSkillCongratulations f = new FragLinkAlexaSkillCongratulations();
                f.setDataInfo(dataInfo);

                ((AccountLoginActivity) getActivity()).showFragmentOnUi(f, true);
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
    public void onResume() {
        super.onResume();

        // The detail block is made visible again on every resume; setDetailHidden does nothing if
        // the layout was not found.
        setDetailHidden(false);

    }

    private void setDetailHidden(boolean bb) {
        if (detailLayout == null) return;

        if (bb) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
        applyTextTheme();

        if (iconView != null) {
            // The icon is tinted with the highlight colour; if the drawable is missing, the
            // layout's image stays.
            Drawable icon = ResourceUtils.getTintedDrawable("deviceaddflow_alternateaddsucess_001_2", ThemeColors.highlightColor);
            if (icon != null) iconView.setImageDrawable(icon);
        }
    }

    private void applyTextTheme() {
        if (titleLabel != null) titleLabel.setTextColor(ThemeColors.shadowColor);
        if (messageLabel != null) messageLabel.setTextColor(ThemeColors.shadowColor);

        int gradBgNormal = ThemeColors.progressColor;
        int gradBgPressed = ThemeColors.seekBarColor;
        Drawable gradBgNormalDrawable = ResourceUtils.getDrawable("btn_background");
        ColorStateList colorList = ResourceUtils.createColorStateList(gradBgNormal, gradBgPressed);
        Drawable drawShape = ResourceUtils.tintDrawable(gradBgNormalDrawable, colorList);

        if (linkButton != null && drawShape != null) {
            linkButton.setTextColor(ThemeColors.menuTextColor);
            linkButton.setBackground(drawShape);
        }
    }

    public void setSkillInfo(LPIoTSkillInfo skillInfo) {
        this.skillInfo = skillInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

}
