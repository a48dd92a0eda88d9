/*
 * Shows the setup-failed screen: a fail image, a message that highlights two action names, and
 * three buttons. Try again steps back three entries on the fragment back stack, while the
 * alternate and help buttons both jump to the device-settings step. onCreateView runs initView,
 * bindSlots and initUtils in that order. initUtils builds the styled message and then applies the
 * theme, which needs the views and resources set by initView. The inherited SelectMode chooses the
 * bottom picture.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkFailed extends FragEasyLinkBackBase {

    // Views
    private View rootView = null;

    private TextView messageView = null;
    private TextView subtitleView = null;
    private TextView hintView = null;

    private ImageView topImage = null;
    private ImageView bottomImage = null;

    private Button tryAgainButton = null;
    private Button alternateButton = null;
    private Button helpButton = null;

    private Resources resources = null;

    /**
     * Needs the buttons found in initView.
     */
    public void bindSlots() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three pops undo the last three back stack transactions. Each pop is queued on
                // the fragment manager, and nothing is popped while the fragment is detached.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        alternateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }

        });

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Help leads to the same settings step as the alternate button.
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });
    }



    /**
     * Inserts the localized button labels into the localized template. It then colors the first
     * occurrence of the try-again label with the accent color and bolds the first occurrence of
     * the alternate-setup label.
     */
    public void initUtils() {

        String errorMsgParsed = String.format(ResourceUtils.getLocalizedString("There seems to be a problem configuring your speaker to the Wi-Fi network. If you have given a wrong password, you can press %s , otherwise press %s to try a different approach."), ResourceUtils.getLocalizedString("TRY AGAIN"), ResourceUtils.getLocalizedString("ALTERNATE SETUP"));

        int bottomNaviTextColor = ThemeColors.accentColor;
        SpannableStringBuilder spanText = new SpannableStringBuilder(errorMsgParsed);
        ForegroundColorSpan fgcs = new ForegroundColorSpan(bottomNaviTextColor);
        // indexOf returns -1 when the text lacks the label, and the check below then skips the
        // span. For example, a 9-character label found at index 120 gets the span 120 to 129, end
        // excluded.
        int fgStart = errorMsgParsed.indexOf(ResourceUtils.getLocalizedString("TRY AGAIN"));
        int fgEnd = fgStart + ResourceUtils.getLocalizedString("TRY AGAIN").length();

        if (fgStart >= 0 && fgEnd >= 0) {
            spanText.setSpan(fgcs, fgStart, fgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        fgStart = errorMsgParsed.indexOf(ResourceUtils.getLocalizedString("ALTERNATE SETUP"));
        fgEnd = fgStart + ResourceUtils.getLocalizedString("ALTERNATE SETUP").length();

        if (fgStart >= 0 && fgEnd >= 0) {
            spanText.setSpan(bss, fgStart, fgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageView.setText(spanText);

        updateTheme();
    }

    /**
     * Sets resources here because updateTheme uses it for fallback colors.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();

        topImage = (ImageView) rootView.findViewById(R.id.vimg1);
        bottomImage = (ImageView) rootView.findViewById(R.id.vimg2);
        helpButton = (Button) rootView.findViewById(R.id.vbtn);
        tryAgainButton = (Button) rootView.findViewById(R.id.vbtn1);
        alternateButton = (Button) rootView.findViewById(R.id.vbtn2);
        messageView = (TextView) rootView.findViewById(R.id.vtxt1);
        helpButton.setText(ResourceUtils.getLocalizedString("adddevice_Help").toUpperCase());
        alternateButton.setText(ResourceUtils.getLocalizedString("adddevice_Continue"));
        alternateButton.setText(ResourceUtils.getLocalizedString("ALTERNATE SETUP"));
        tryAgainButton.setText(ResourceUtils.getLocalizedString("adddevice_Try_Again").toUpperCase());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later view creations.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_link_failed, null);
        }

        initView();
        bindSlots();
        initUtils();
        return this.rootView;
    }

    /**
     * Named drawables fall back to a transparent color when not found. The bottom image is made
     * visible first, then SelectMode picks its picture: 1 and 2 each select their own image, and
     * any other value leaves a transparent background.
     */
    public void updateTheme(){
        // Fail icon
        Drawable drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_fabriq_001");
        if (drawableBackground != null) {
            topImage.setImageDrawable(drawableBackground);
        }
        else {
            topImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        bottomImage.setVisibility(View.VISIBLE);

        // Bottom image
        if (SelectMode == 1) {
            drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        }
        else if (SelectMode == 2) {
            drawableBackground = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        }
        else {
            drawableBackground = null;
        }

        if (drawableBackground != null) {
            bottomImage.setImageDrawable(drawableBackground);
        }
        else {
            bottomImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Button backgrounds
        Drawable drawable = resources.getDrawable(R.drawable.alexa_button8);
        drawable = ResourceUtils.mutateDrawable(drawable);
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl != null) {
            drawable = ResourceUtils.tintWithColorStateList(drawable, csl);
        }
        if (drawable != null) {
            if (tryAgainButton != null) {
                tryAgainButton.setBackgroundDrawable(drawable);
            }
        }

        // The alternate button uses two named images for its default and highlighted states.
        // Nothing is set if the state list cannot be built.
        StateListDrawable slb = DrawableStateFactory.getFactory(getActivity()).createStateListDrawable(getResources(), ResourceIds.getPackageName(), "deviceaddflow_addfail_fabriq_002_default", "deviceaddflow_addfail_fabriq_002_highlighted");
        if (slb != null) {
            if (alternateButton != null) {
                alternateButton.setBackgroundDrawable(slb);
            }
        }
    }


}
