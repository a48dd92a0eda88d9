/*
 * Lists the Alexa skills available to the app's project and opens a detail screen for the row the
 * user taps. When skillType is 0, initView runs two requests in a chain. The first gets the
 * project id for the stored app id, and the second gets the skill list for the first project
 * returned. Parsed entries go into the skills list that the adapter shares, and a refresh posted
 * through the handler displays them. Tapping a row pushes FragIOTLinkSkill with that entry and a
 * DataInfo built from the current device and skillType. setSkillType must be called before the
 * view is created.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPidByAppid;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragIOTLinkSkillsHome extends FragIOTAccountLoginBase {


    private View rootView = null;
    private Handler handler = new Handler();
    /**
     * The adapter receives this same list, which is filled by fetchSkillsByProject and indexed by
     * openSkill.
     */
    private List skills = new ArrayList();
    private SkillListAdapter adapter;

    /**
     * Left at its default of 0 if setSkillType is never called, which triggers the fetch. It is
     * also copied into DataInfo.type for the detail screen.
     */
    int skillType;

    RecyclerView recyclerView;


    /**
     * A new DataInfo is built on every tap. Its type carries skillType, so the detail screen
     * decides from it whether to query the link state.
     */
    private DataInfo buildDataInfo() {
        DataInfo dataInfo = new DataInfo();
        dataInfo.frameId = R.id.activity_content;
        dataInfo.deviceItem = WAApplication.instance.currentDevice;
        dataInfo.type = skillType;

        return dataInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, so the fetch runs only on the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_link_skill_home, null);
            initView();
            // Must follow initView, which creates the adapter that this call attaches its listener
            // to.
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


    public void setSkillType(int skillType) {
        this.skillType = skillType;
    }




    private void fetchProjectId() {

        // The overlay spans both requests. It is dismissed on either error, when no project comes
        // back, or in the finally block of the second request.
        showLoading(30000);

        HttpApiBase.ResultCallback callback = new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                Logger2.e("IOT_SERVICE", "get GetPid Failed: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object data) {
                ApiResponse response = (ApiResponse) data;
                GetPidByAppid getPidByAppid = GsonUtil.parseJsonToBean2(response.body, GetPidByAppid.class);
                Logger2.e("IOT_SERVICE", "get GetPid Success: " + response.body);
                // Only the first project in the result is used. A null or empty result ends the
                // chain by just hiding the overlay.
                if (getPidByAppid != null && getPidByAppid.getResult() != null && getPidByAppid.getResult().size() > 0)

                    fetchSkillsByProject(getPidByAppid.getResult().get(0).getProjectId());

                else {
                    hideLoading();
                }
            }
        };

        String appId = IOTLocalPreference.Companion.getAppId();
        IotAccountService.Companion.getInstance().getPidByAppId(appId, callback);
    }


    private void fetchSkillsByProject(String pid) {

        HttpApiBase.ResultCallback callback = new HttpApiBase.ResultCallback() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                Logger2.e("IOT_SERVICE", "get Skill by project faile: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object data) {
                ApiResponse response = (ApiResponse) data;
                Logger2.e("IOT_SERVICE", "get Skill by project Success: " + response.body);


                // Each element of the "result" array is turned back into a string and parsed by
                // Gson into an LPIoTSkillInfo; elements that parse to null are skipped.
                try {
                    JSONObject jsonObject = new JSONObject(response.body);
                    if (jsonObject.has("result")) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        if (array != null) {


                            // Entries are appended without clearing the list first.
                            for (int i = 0; i < array.length(); i++) {
                                LPIoTSkillInfo skillInfo = GsonUtil.parseJsonToBean2(((JSONObject) array.get(i)).toString(), LPIoTSkillInfo.class);
                                if (skillInfo != null) {
                                    skills.add(skillInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    hideLoading();
                    // The refresh is posted to the handler's Looper so the adapter changes outside
                    // the network callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(skills);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

            }
        };

        IotAccountService.Companion.getInstance().getSkillByProjectId(pid, callback);

    }


    /**
     * The detail fragment gets the entry at the tapped position plus a fresh DataInfo; the host
     * must be an AccountLoginActivity.
     */
    private void openSkill(int pos) {
        FragIOTLinkSkill f = new FragIOTLinkSkill();
        if (skills != null && skills.size() >= pos) {
            f.setSkillInfo((LPIoTSkillInfo) skills.get(pos));
        }
        DataInfo dataInfo = buildDataInfo();
        f.setDataInfo(dataInfo);
        ((AccountLoginActivity) getActivity()).showFragmentOnUi(f, true);
    }

    private void showLoading(int delay) {
        this.showLoadingView(delay);
    }

    private void hideLoading() {
        this.dismissLoadingView();
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
    }


    public void bindSlots() {
        adapter.setItemClickListener(new SkillListAdapter.SkillItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                openSkill(pos);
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
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void initView() {

        recyclerView = rootView.findViewById(R.id.recycle_view);

        showPrevViewInVisible(rootView, true);
        // Next is hidden on this list screen, unlike on the detail screen.
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("Link alexa skill"));
        setNextTitle(rootView, ResourceUtils.getString("Skip"));

        ColorStateList nextButtonTextColor = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
        setNextButtonTextColor(rootView, nextButtonTextColor);

        Drawable nextButtonBackground = null;
        setNextButtonBackground(rootView, nextButtonBackground);

        // The skills appear as a vertical list with dividers between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        adapter = new SkillListAdapter(getActivity());
        adapter.setItems(skills);
        recyclerView.setAdapter(adapter);


        // Any other type leaves the list empty and makes no request.
        if (skillType == 0) {
            fetchProjectId();
        }


    }


}
