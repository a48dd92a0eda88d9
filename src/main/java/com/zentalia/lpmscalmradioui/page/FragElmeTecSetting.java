/*
 * The Calm Radio settings page. It builds one radio button per quality label, tagged with the
 * label's index. Checking a button stores that index through LPMSElmeTecManager.setQuality.
 * loadData shows the account's user name on the logout row and checks the button whose tag equals
 * the stored quality. Tapping the logout row opens ElmeTecService's logout dialog.
 */
package com.zentalia.lpmscalmradioui.page;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;

import app.elmetec.ElmeTecService;
import res.ViewIds;
import v4.AppContext;

/**
 * The Calm Radio settings: the stream quality (level 0 ... 3, the bit rates of
 * LPMSElmeTecManager.getQualityParam) and the account, whose row signs the speaker out.
 */
public class FragElmeTecSetting extends FragElmeTecBase {
    /**
     * A label's array index is the quality level it stores, so reordering this array changes which
     * level each label sets.
     */
    private static final String[] QUALITY_LABELS = {"64 kbps", "128 kbps", "192 kbps", "320 kbps"};

    private View backButton;
    private RadioGroup qualityGroup;
    private TextView logoutButton;

    @Override
    protected int getLayoutId() {
        return R.layout.lpms_frag_elmetec_setting;
    }

    @Override
    protected void initViews() {
        backButton = getRootView().findViewById(ViewIds.title_button_back);
        TextView title = getRootView().findViewById(ViewIds.title);
        if (title != null) {
            title.setText(AppContext.getString(R.string.setting_Quality));
        }
        qualityGroup = getRootView().findViewById(R.id.quality_group);
        logoutButton = getRootView().findViewById(ViewIds.logout_account);
        if (qualityGroup != null) {
            for (int i = 0; i < QUALITY_LABELS.length; i++) {
                RadioButton button = new RadioButton(getContext());
                // A distinct generated id lets RadioGroup keep one choice and lets the listener
                // find the checked button.
                button.setId(View.generateViewId());
                // The tag is a boxed Integer; the listener casts it back and loadData matches it
                // with findViewWithTag.
                button.setTag(i);
                button.setText(QUALITY_LABELS[i]);
                qualityGroup.addView(button);
            }
        }
    }

    @Override
    protected void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(this));
        }
        if (logoutButton != null) {
            logoutButton.setOnClickListener(v -> ElmeTecService.INSTANCE.showLogoutDialog(this));
        }
        if (qualityGroup != null) {
            // If this listener is already set when loadData checks the saved button, it fires too
            // and writes the same level back.
            qualityGroup.setOnCheckedChangeListener((group, checkedId) -> {
                View button = group.findViewById(checkedId);
                if (button != null) {
                    LPMSElmeTecManager.getInstance().setQuality((Integer) button.getTag());
                }
            });
        }
    }

    @Override
    protected void loadData() {
        if (logoutButton != null) {
            logoutButton.setText(LPMSElmeTecManager.getInstance().getAccount().getUserName());
        }
        if (qualityGroup != null) {
            // findViewWithTag compares tags with equals, so a stored level of 2 checks "192 kbps";
            // a level outside 0 to 3 matches no button and leaves none checked.
            View button = qualityGroup.findViewWithTag(LPMSElmeTecManager.getInstance().getQuality());
            if (button instanceof RadioButton) {
                ((RadioButton) button).setChecked(true);
            }
        }
    }
}
