/*
 * Shows legal text: an end-user license agreement assembled from a note and seventeen titled
 * sections, plus a privacy policy text. The TYPE_HINT argument selects the content: "TYPE_PRIVCAY"
 * shows only the privacy policy, any other non-blank value shows only the agreement, and a missing
 * or blank value shows both under a general legal title. Back finishes the activity when it is a
 * ContainerActivity and otherwise pops the top fragment through FragmentNavigator. Colors are
 * applied by updateTheme, which does nothing until the view exists.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragZoloLicense extends Fragment {
    private View rootView = null;
    private Resources resources;
    private View header;
    private TextView titleText;
    private TextView hintContent, hintContentTitle, privacyText, privacyTitle;
    private Button backButton, moreButton;

    /**
     * Read from getArguments in onCreateView, before initView uses it.
     */
    private Bundle arguments;

    public FragZoloLicense() {
    }

    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ContainerActivity) {
                    getActivity().finish();
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        // Taken from the application instance, so dimensions come from the application's resources
        // rather than the activity's.
        resources = WAApplication.instance.getResources();
        header = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        hintContent = (TextView) rootView.findViewById(R.id.hint_content);
        hintContentTitle = (TextView) rootView.findViewById(R.id.hint_content_title);
        privacyTitle = (TextView) rootView.findViewById(R.id.hint_privacy_title);
        privacyText = (TextView) rootView.findViewById(R.id.hint_privacy);
        // The more button has no action here; INVISIBLE keeps its space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
        String note = ResourceUtils.getString("setting_END_USER_LICENSE_AGREEMENT_NOTE");

        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_20));

        // setText replaces any text from an earlier initView run, so the appends below do not pile
        // up when the view is recreated.
        hintContent.setText(note);
        hintContent.append("\n");
        hintContent.append("\n");
        // Each section appends its title, a blank line, its content and another blank line, in
        // order 1 to 17.
        for (int i = 1; i <= 17; i++){
            String title;
            switch (i){
                case 1:
                    title = ResourceUtils.getString("setting_1__License_");
                    break;
                case 2:
                    title = ResourceUtils.getString("setting_2__Restrictions_");
                    break;
                case 3:
                    title = ResourceUtils.getString("setting_3__Automatic_Software_Updates_");
                    break;
                case 4:
                    title = ResourceUtils.getString("setting_4__Ownership_");
                    break;
                case 5:
                    title = ResourceUtils.getString("setting_5__Open_Source_");
                    break;
                case 6:
                    title = ResourceUtils.getString("setting_6__Term_and_Termination_");
                    break;
                case 7:
                    title = ResourceUtils.getString("setting_7__Warranty_Disclaimer_");
                    break;
                case 8:
                    title = ResourceUtils.getString("setting_8__Limitation_of_Liability_");
                    break;
                case 9:
                    title = ResourceUtils.getString("setting_9__Limitations_of_Product_Software_");
                    break;
                case 10:
                    title = ResourceUtils.getString("setting_10__Confidentiality_");
                    break;
                case 11:
                    title = ResourceUtils.getString("setting_11__Export_Compliance_");
                    break;
                case 12:
                    title = ResourceUtils.getString("setting_12__Governing_Law__Venue_");
                    break;
                case 13:
                    title = ResourceUtils.getString("setting_13__Assignment_");
                    break;
                case 14:
                    title = ResourceUtils.getString("setting_14__Feedback_");
                    break;
                case 15:
                    title = ResourceUtils.getString("setting_15__Severability_");
                    break;
                case 16:
                    title = ResourceUtils.getString("setting_16__Waiver_");
                    break;
                case 17:
                    title = ResourceUtils.getString("setting_17__General_");
                    break;
                // Reached only if the loop range is widened past the listed sections; such a
                // section then has an empty title.
                default:
                    title = "";
                    break;
            }
            // The key is zero-padded to three digits: i = 3 gives "setting_Legal_About_003" and i
            // = 12 gives "setting_Legal_About_012".
            String content = ResourceUtils.getString("setting_Legal_About_0" + (i < 10 ? 0 : "") + i);
            hintContent.append(title);
            hintContent.append("\n");
            hintContent.append("\n");
            hintContent.append(content);
            hintContent.append("\n");
            hintContent.append("\n");
        }
        // The agreement and privacy sections each have their own title view, filled before
        // visibility is chosen below.
        hintContentTitle.setText(ResourceUtils.getString("setting_END_USER_LICENSE_AGREEMENT"));
        privacyTitle.setText(ResourceUtils.getString("setting_Anker_Privacy_Policy"));
        privacyText.setText(ResourceUtils.getString("setting_Privacy_Policy_String"));
        // A null arguments bundle, or a value that StringUtils.isBlank rejects, falls through to
        // the combined view.
        if (arguments != null && !StringUtils.isBlank(arguments.getString("TYPE_HINT"))) {
            // The comparison is exact and case-sensitive, so any other spelling shows the
            // agreement only.
            if (arguments.getString("TYPE_HINT").equals("TYPE_PRIVCAY")) {
                this.hintContent.setVisibility(View.GONE);
                this.hintContentTitle.setVisibility(View.GONE);
                this.privacyText.setVisibility(View.VISIBLE);
                this.privacyTitle.setVisibility(View.VISIBLE);
                titleText.setText(ResourceUtils.getString("setting_Anker_Privacy_Policy").toUpperCase());
            } else {
                this.hintContent.setVisibility(View.VISIBLE);
                this.hintContentTitle.setVisibility(View.VISIBLE);
                this.privacyText.setVisibility(View.GONE);
                this.privacyTitle.setVisibility(View.GONE);
                titleText.setText(ResourceUtils.getString("setting_Terms_of_Use").toUpperCase());
            }
        } else {
            // With no type given, all four text views are shown under the general legal title.
            titleText.setText(ResourceUtils.getString("setting_Legal___about").toUpperCase());
            this.hintContent.setVisibility(View.VISIBLE);
            this.hintContentTitle.setVisibility(View.VISIBLE);
            this.privacyText.setVisibility(View.VISIBLE);
            this.privacyTitle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The back button's text and icon share one color state list from dialogTextColor and
     * hintTextColor; if either the list or the drawable is missing, the button is left untinted.
     */
    private void applyColors() {
        rootView.setBackgroundColor(ThemeColors.overlayColor);

        // header and titleText are checked for null, so a layout without them still gets its
        // background color.
        if (header != null){
            header.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        if (titleText != null){
            titleText.setTextColor(ThemeColors.dialogTextColor);
        }

        Drawable d = ResourceUtils.getMutableDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList colors = ResourceUtils.createColorStateList(
                ThemeColors.dialogTextColor,
                ThemeColors.hintTextColor);
        if (colors != null) {
            if (d != null) {
                d = ResourceUtils.applyTintList(d, colors);
                // The same color list drives the text color and the background tint, so both
                // change together by state.
                backButton.setTextColor(colors);
                backButton.setBackground(d);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, but arguments are re-read and initView reruns on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_zolo_license, null);
        }
        this.arguments = getArguments();
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    public void updateTheme() {
        // Returns early when called before onCreateView, since applyColors reads rootView and the
        // views that initView found.
        if (rootView == null) {
            return;
        }

        applyColors();
    }

}
