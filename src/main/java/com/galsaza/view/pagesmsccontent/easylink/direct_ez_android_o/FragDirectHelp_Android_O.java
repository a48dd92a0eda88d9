/*
 * Shows a help page in the direct-link flow with setup tips. The main tip is rewritten with the
 * selected product's SSID header, and the embedded device address becomes a tap target that opens
 * it in a browser. onCreateView inflates the layout only once but repeats initView, bindSlots,
 * initUtils and the prev/next binding on every call. Because of that, the tip is rebuilt from the
 * current static deviceHeader each time. Back pops this fragment, and Next does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirectHelp_Android_O extends FragDirectLinkBase
{

    /**
     * Kept across view re-creation. Only inflation is skipped on reuse, and the setup calls still
     * run again.
     */
    private View rootView = null;
    private Resources resources;
    private TextView mainText, subText;
    private TextView hintText1, hintText2, hintText3, hintText4, hintText5, hintText6;

    @Override
    protected boolean isTranslateHeaderMenuEnabled()
    {
        return false;
    }

    private void initHintText()
    {
        String mainString = ResourceUtils.getString("adddevice_Before_setting_up_the_speaker__please_be_sure_the_router_is_running_on_a_2_4_GHz_Wi_Fi_band_network_");
        // Case-insensitive "Zentalia" becomes the current product's SSID header, and "_XXXX"
        // becomes "--xxxx". replaceAll reads '$' and '\' in the replacement as group syntax.
        mainString = mainString.replaceAll("(?i)Linkplay", FragDirectLinkBase.deviceHeader).replaceAll("_XXXX", "--xxxx");
        // Position of the device address in the localised text, or -1 when the text does not
        // contain it.
        final int startIndex = mainString.indexOf("http://10.10.10.254");
        SpannableString spanString = new SpannableString(mainString);

        // The test is strictly greater than zero, so an address at the very start of the text is
        // not linked, and a missing one leaves the text plain.
        if(startIndex > 0)
        {
           ClickableSpan span = new ClickableSpan()
           {
               @Override
               public void onClick(View widget)
               {
                   Intent intent = new Intent();
                   intent.setAction("android.intent.action.VIEW");
                   Uri content_url = Uri.parse("http://10.10.10.254");
                   intent.setData(content_url);
                   // Sends a VIEW intent for the address, so whichever app handles http links
                   // opens the device page.
                   startActivity(intent);
               }

               @Override
               public void updateDrawState(TextPaint ds)
               {
                   // Keeps the default link paint, then recolours it with the theme highlight and
                   // removes the underline.
                   super.updateDrawState(ds);
                   ds.setColor(ThemeColors.highlightColor);
                   ds.setUnderlineText(false);
               }
           };

           // 19 is the length of the address string, so the span covers exactly the address. For
           // example, startIndex 40 gives the range 40 to 59, end exclusive.
           spanString.setSpan(span, startIndex, startIndex + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mainText.setText(spanString);
        // A transparent highlight hides the press tint. LinkMovementMethod is what routes taps on
        // the text to the ClickableSpan.
        mainText.setHighlightColor(Color.TRANSPARENT);
        mainText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateTheme()
    {
        applyStepTheme(rootView);
        mainText.setTextColor(ThemeColors.cardBackgroundColor);
    }

    public void bindSlots()
    {
        // The sixth hint view may not exist in the layout, so the feedback link is bound only when
        // it was found.
        if (hintText6 != null)
        {
            hintText6.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
            });
        }
    }

    public void initUtils()
    {
        updateTheme();
    }

    public void initView()
    {
        mainText = (TextView) rootView.findViewById(R.id.vtxt1);
        subText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText1 = (TextView) rootView.findViewById(R.id.vtxt_hint1);
        hintText2 = (TextView) rootView.findViewById(R.id.vtxt_hint2);
        hintText3 = (TextView) rootView.findViewById(R.id.vtxt_hint3);
        hintText4 = (TextView) rootView.findViewById(R.id.vtxt_hint4);
        hintText5 = (TextView) rootView.findViewById(R.id.vtxt_hint5);
        hintText6 = (TextView) rootView.findViewById(R.id.vtxt_hint6);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Help").toUpperCase());
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);

        initHintText();
    }

    @Override
    public void onClickPrev()
    {
        super.onClickPrev();
        // Pops only while the fragment is still attached to an activity.
        if(getActivity() != null)
        FragmentNavigator.popTopFragment(getActivity());
    }

    /**
     * Overrides without calling super, so Next on this page does nothing at all.
     */
    @Override
    public void onClickNext()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_direct_help_android_o, null);
        }

        resources = WAApplication.instance.getResources();

        // Runs on every call, even with a reused rootView, so listeners are rebound and the help
        // text is rebuilt from the current deviceHeader.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }
}
