/*
 * Shows whether one Alexa skill is linked to the account and offers a button that opens the login
 * screen to link or relink it. The caller must hand over the skill through setSkillInfo and the
 * device context through setDataInfo before the view is created, because initView reads
 * dataInfo.type to choose a path. Type 0 runs two requests in a chain: first the member uid, then
 * the skill state for that uid and skillInfo.skillId. That chain ends in updateSkillUi with linked
 * true or false. Any other type draws the unlinked layout at once.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.IoTSkillState;
import com.galsaza.view.iotaccountcontrol.model.callback.LookupMemberUidBean;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

public class FragIOTLinkSkill extends FragIOTAccountLoginBase {

    private TextView nameText;
    private TextView descText;
    private TextView phrasesText;
    private Button linkButton;

    private View rootView = null;
    /**
     * Made with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment. updateSkillUi posts through it so that view changes run there, not on
     * whatever thread delivers the network callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Read by updateSkillUi for the name and phrases and by fetchSkillState for skillId, then
     * handed on unchanged to the login fragment.
     */
    LPIoTSkillInfo skillInfo = null;
    /**
     * Must be set before onCreateView, since initView reads dataInfo.type without a null check.
     */
    DataInfo dataInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log("IOT_SERVICE", "FragIOTLinkSkill:onCreateView");
        // The view is inflated only once. Later calls, such as after returning from the login
        // screen, reuse it with its text and listeners intact, and the fetch does not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_link_skill, null);
            // Must come first, because bindSlots and initUtils use the views found here; it also
            // starts the state lookup.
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
        Logger2.log("IOT_SERVICE", "FragIOTLinkSkill:onResume");
    }

    public void setSkillInfo(LPIoTSkillInfo o) {
        skillInfo = o;
        // A null argument is replaced by an empty LPIoTSkillInfo, so later reads of skillId,
        // skillName and skillAlexaTalks have an object to read from.
        if (skillInfo == null) {
            skillInfo = new LPIoTSkillInfo();
        }
    }

    public void setDataInfo(DataInfo dataInfo1) {
        dataInfo = dataInfo1;
    }


    private void fetchMemberUid() {

        // The overlay stays up across both requests: success here does not dismiss it, and
        // fetchSkillState's callbacks do.
        showLoading(30000);


        HttpApiBase.ResultCallback callback = new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {

                // On failure the screen falls back to the unlinked layout, so the Link button
                // still becomes usable.
                updateSkillUi(false);

                hideLoading();

                Logger2.e("IOT_SERVICE", "get Lookup Member Uid Failed: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object data) {
                ApiResponse response = (ApiResponse) data;

                Logger2.e("IOT_SERVICE", "get Lookup Member Uid Success: " + response.body);

                LookupMemberUidBean lookupMemberUidBean = GsonUtil.parseJsonToBean2(response.body, LookupMemberUidBean.class);

                // Chains straight into the second request with the uid parsed from the response
                // body.
                fetchSkillState(lookupMemberUidBean.getResult().getMemberUid());

            }
        };

        IotAccountService.Companion.getInstance().getMemberUid(IOTLocalPreference.Companion.getAppId(), callback);

    }


    private void fetchSkillState(String uid) {


        HttpApiBase.ResultCallback callback = new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {

                updateSkillUi(false);

                hideLoading();

                Logger2.e("IOT_SERVICE", "get Skill State Failed: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object data) {

                // Dismisses the overlay opened by fetchMemberUid, ending the two-step chain.
                hideLoading();

                ApiResponse response = (ApiResponse) data;

                Logger2.e("IOT_SERVICE", "get Skill State Success: " + response.body);

                IoTSkillState ioTSkillState = GsonUtil.parseJsonToBean2(response.body, IoTSkillState.class);

                // Only the state strings "disable" and "none" count as unlinked. Any other value,
                // for example "enable", shows the Relink layout.
                if (ioTSkillState.getResult().getState().equals("disable") ||
                        ioTSkillState.getResult().getState().equals("none")) {
                    updateSkillUi(false);
                } else {
                    updateSkillUi(true);
                }


            }
        };

        IotAccountService.Companion.getInstance().getSkillState(uid, skillInfo.skillId, callback);



    }

    private void showLoading(int delay) {
        this.showLoadingView(delay);
    }

    private void hideLoading() {
        this.dismissLoadingView();
    }

    private void updateSkillUi(boolean linked) {

        // Both branches rewrite the same three views, so the last posted call decides what the
        // screen shows.
        handler.post(new Runnable() {
            @Override
            public void run() {

                nameText.setText(skillInfo.skillName);
                descText.setText("");
                // The button starts INVISIBLE in initView and is shown only once a state, or a
                // fallback, is known.
                linkButton.setVisibility(View.VISIBLE);
                if (linked) {
                    linkButton.setText("Relink");

                    StringBuffer stringBuffer = new StringBuffer();
                    // The device-name hint depends on the project type: a mirror project shows
                    // "MIRROR", and every other project shows "BATHROOM". dataInfo.deviceItem is
                    // read only on this path.
                    if (AppConfig.showDeviceNameHint) {

                        boolean bMirror = DeviceProperty.ProjectTypeChecker.isMirror(dataInfo.deviceItem.project);

                        stringBuffer.append(String.format("If your device named as %s, You can say:", bMirror ? "MIRROR" : "BATHROOM"));

                    }

                    // The blank lines separate the hint from the quoted phrases below it.
                    stringBuffer.append("\n\n\n");
                    if (skillInfo != null) {
                        if (skillInfo.skillAlexaTalks != null && skillInfo.skillAlexaTalks.size() > 0) {

                            // Only the first talk entry is used, and its phrases are separated by
                            // ";". For example, "turn on;turn off" becomes "\"turn on\"" and
                            // "\"turn off\"", each followed by two newlines.
                            String examples = skillInfo.skillAlexaTalks.get(0).examplePhrases;

                            String[] strings = examples.split(";");
                            for (int i = 0; i < strings.length; i++) {
                                stringBuffer.append("\"" + strings[i] + "\"");
                                stringBuffer.append("\n\n");
                            }
                        }
                    }

                    phrasesText.setText(stringBuffer.toString());

                    phrasesText.setVisibility(View.VISIBLE);

                } else {
                    descText.setText(ResourceUtils.getString("Alexa can convert distance, weights, speeds, currencies, and more."));

                    // The stored email is placed inside <b> tags and rendered through
                    // Html.fromHtml, so it appears in bold.
                    String text = String.format("Please ensure your Alexa account is <b>%s</b>", IOTLocalPreference.Companion.getEmail());
                    phrasesText.setText(Html.fromHtml(text));
                    linkButton.setText("Link");
                    phrasesText.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    private void updateTheme() {
        applyHeaderStyle(rootView);
        applyColors();
    }


    /**
     * Each text view is null-checked. The button gets its colors only when the tinted drawable
     * resolves.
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

        // The button background is tinted with a state list built from progressColor and
        // seekBarColor.
        Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.getDrawable("btn_background"), ResourceUtils.createColorStateList(progressColor, iconColor));
        if (linkButton != null && drawable != null) {
            linkButton.setTextColor(ThemeColors.menuTextColor);
            linkButton.setBackground(drawable);
        }

    }

    public void bindSlots() {

        // Both Link and Relink open the same login fragment, carrying this screen's dataInfo and
        // skillInfo.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be an AccountLoginActivity, because the cast below assumes it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragIOTAmazonLogin random = new FragIOTAmazonLogin();
                        random.setDataInfo(dataInfo);
                        random.setSkillInfo(skillInfo);
                        ((AccountLoginActivity) getActivity()).showFragmentOnUi(random, true);

                    }
                });
            }
        });

    }

    public void initUtils() {
        updateTheme();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // Prev pops the back stack to the skill list, while Next (titled "Skip") finishes the
        // activity and ends the whole flow.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void initView() {

        nameText = rootView.findViewById(R.id.tv_label1);
        descText = rootView.findViewById(R.id.tv_label2);
        phrasesText = rootView.findViewById(R.id.tv_label3);
        linkButton = rootView.findViewById(R.id.btn_link);
        linkButton.setVisibility(View.INVISIBLE);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, true);
        setHeaderTitle(rootView, ResourceUtils.getString("Link alexa skill"));
        setNextTitle(rootView, ResourceUtils.getString("Skip"));

        // The Next text uses a color state list built from iconColor and dividerColor.
        ColorStateList nextButtonTextColor = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
        setNextButtonTextColor(rootView, nextButtonTextColor);

        Drawable nextButtonBackground = null;
        setNextButtonBackground(rootView, nextButtonBackground);

        // Type 0 asks the server for the real state. Other types skip the network and show the
        // unlinked layout.
        if (dataInfo.type == 0) {
            //fetch Member Uid
            fetchMemberUid();
        } else {
            // update UI
            updateSkillUi(false);
        }

    }


}
