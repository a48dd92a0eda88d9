/*
 * Account settings screen: a vertical list of two rows whose taps route the user through the
 * hosting AccountLoginActivity. The Account row opens the sign-in page or the switch-account page,
 * depending on whether a stored access token exists. The Link skill row opens the skill-linking
 * home only when the user is logged in. The adapter is created in initView and gets its click
 * listener afterwards in bindSlots, so that order must hold. Going back finishes the whole
 * activity rather than popping a single page.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

public class FragIOTAccountSetting extends FragIOTAccountLoginBase {

    private View rootView = null;
    RecyclerView recyclerView;
    private AccountSettingAdapter adapter;
    List<String> items = new ArrayList<>();
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the sibling pages, the view is inflated once and reused, so list and adapter setup
        // happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_setting, null);

            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    /**
     * Builds the row labels in display order; their indices are the positions bindSlots switches
     * on, so reordering or inserting a row changes which action a tap triggers.
     */
    private void initList() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.add("Account");
        items.add("Link skill");
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        showPrevViewInVisible(rootView, true);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("Account Setting"));

        initList();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new AccountSettingAdapter(getActivity());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    public void bindSlots() {
        adapter.setItemClickListener(new AccountSettingAdapter.AccountItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Both branches cast the host to AccountLoginActivity, so this fragment only works
                // inside that activity.
                if (position == 0) {
                    if (StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
                        ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);
                    } else {
                        ((AccountLoginActivity) getActivity()).showFragment("SWITCH ACCOUNT", true);
                    }
                } else if (position == 1) {
                    // With a blank token the user gets a Please login tip and no page is opened.
                    if (StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
                        WAApplication.instance.showDialogTip(getActivity(), true, "Please login");
                        return;
                    }
                    FragIOTLinkSkillsHome iotLink = new FragIOTLinkSkillsHome();
                    iotLink.setSkillType(0);
                    ((AccountLoginActivity) getActivity()).showFragmentOnUi(iotLink, true);
                }
            }
        });
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
