/*
 * Lets the user pick the Veltabex streaming quality from four rows, listed from highest to lowest.
 * initView loads the user info first, then initList builds the rows and marks the stored level,
 * and only then is the adapter created over that list. A click on an enabled row sends its
 * position to handler2. handler2 checks only that row, saves level 4 minus the position, and
 * refreshes both the list and the optional settings fragment. bindSlots uses qualityAdapter, so it
 * has to run after initView.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.streaming;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.veltabex.AuthUrlBuilder;
import app.veltabex.VeltabexPlayerConfig;
import app.veltabex.adapter.QualityAdapter;
import app.resources3.ResourceUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.veltabex.VeltabexStreamingItem;
import com.galsaza.model.veltabex.VeltabexUserInfo;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.options.FragVeltabexSettings;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the Veltabex streaming quality. The row position maps to a stored quality level.
 */
public class FragStreaming extends FragVeltabexBase {
    /**
     * msg.what is the clicked row. Row p saves level 4 - p, so row 0 saves 4 (HiRes 192 kHz) and
     * row 3 saves 1 (MP3). Every row is visited, and only the one matching p stays checked.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int item = msg.what;
            for (int i = 0; i < streamingItems.size(); i++) {
                VeltabexStreamingItem it = (VeltabexStreamingItem) streamingItems.get(i);
                if (item == i) {
                    it.bChecked = true;
                    quality = 4 - item;
                    VeltabexPlayerConfig.getInstance().setQuality(quality);
                } else {
                    it.bChecked = false;
                }
                streamingItems.set(i, it);
            }

            qualityAdapter.setItems(streamingItems);
            qualityAdapter.notifyDataSetChanged();
            // Set through setSettingsFragment; when present, it rewrites its quality label after
            // each choice.
            if (null != settingsFragment) {
                settingsFragment.updateStreamingQualityText();
            }
        }
    };
    private FragVeltabexSettings settingsFragment;
    //Select Streaming
    private Resources resouce7;
    private TextView vtitle = null;
    private LinearLayout vtips = null;
    private TextView tv1, tv2 = null;
    private Button vback = null;
    private Button vmore = null;
    private QualityAdapter qualityAdapter = null;

    /**
     * The row order is part of the mapping: initList adds levels 4, 3, 2, 1 in that order, so
     * index i stands for level 4 - i.
     */
    private List streamingItems = new ArrayList();
    /**
     * The current level, from 1 to 4: loaded and possibly lowered in initList, then replaced on
     * each click.
     */
    int quality = 0;

    private VeltabexUserInfo userInfo = null;

    private void initList() {
        quality = VeltabexPlayerConfig.getInstance().getQuality();
        if (null != userInfo) {
            // Without HiRes streaming, a stored level above 2 is shown as CD (2). This is for
            // display only, since nothing is saved here, so a stored 4 checks the CD row.
            if (!userInfo.isHiresPurchasesStreaming() && quality > 2) {
                quality = 2;
            }
        }

        VeltabexStreamingItem item0 = new VeltabexStreamingItem();
        // Each row is checked when the level equals its own value, 4 down to 1, so at most one row
        // starts checked.
        if (quality == 4) {
            item0.bChecked = true;
        } else {
            item0.bChecked = false;
        }
        // With no user info, enable keeps the VeltabexStreamingItem default for the two HiRes rows.
        if (null != userInfo) {
            item0.enable = userInfo.isHiresPurchasesStreaming();
        }
        item0.name = ResourceUtils.getString("HiRes - 24 bits / up to 192 kHz");
        item0.icon_id = R.drawable.global_choice_an;
        streamingItems.add(item0);

        VeltabexStreamingItem item1 = new VeltabexStreamingItem();
        if (quality == 3) {
            item1.bChecked = true;
        } else {
            item1.bChecked = false;
        }
        if (null != userInfo) {
            item1.enable = userInfo.isHiresPurchasesStreaming();
        }
        item1.name = ResourceUtils.getString("HiRes - 24 bits / up to 96 kHz");
        item1.icon_id = R.drawable.global_choice_an;
        streamingItems.add(item1);
        VeltabexStreamingItem item2 = new VeltabexStreamingItem();
        if (quality == 2) {
            item2.bChecked = true;
        } else {
            item2.bChecked = false;
        }
        // The CD and MP3 rows are always enabled, so they stay selectable whatever the account
        // allows.
        item2.enable = true;
        item2.name = ResourceUtils.getString("CD - 16 bits / 44,1 kHz");
        item2.icon_id = R.drawable.global_choice_an;
        streamingItems.add(item2);

        VeltabexStreamingItem item3 = new VeltabexStreamingItem();
        if (quality == 1) {
            item3.bChecked = true;
        } else {
            item3.bChecked = false;
        }
        item3.enable = true;
        item3.name = ResourceUtils.getString("MP3 - 320kbps");
        item3.icon_id = R.drawable.global_choice_an;
        streamingItems.add(item3);

        // The two hint lines are shown only when the current device reports a MUZO Home project;
        // each view is null-checked first.
        if (null != WAApplication.instance.currentDevice && DeviceProperty.isMUZOHomeProject(WAApplication.instance.currentDevice.devStatus.project)) {
            if (vtips != null) {
                vtips.setVisibility(View.VISIBLE);
            }
            if (tv1 != null) {
                tv1.setText(ResourceUtils.getString("Choose your listening quality"));
                tv1.setTextColor(ThemeColors.titleTextColor);
            }

            if (tv2 != null) {
                tv2.setText(ResourceUtils.getString("It will be used as default for your next plays."));
                tv2.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor));
            }
        }

    }

    public void setSettingsFragment(FragVeltabexSettings frag) {
        settingsFragment = frag;
    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.useMusicSourceSpecialDialog)
                    dismissMusicSourceSpecialDialog();

                if (null != FragStreaming.this.getParentFragment()) {
                    FragmentNavigator.popBackStack(FragStreaming.this.getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(FragStreaming.this.getActivity());
                }
            }
        });

        qualityAdapter.setOnItemClickListener(new QualityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                VeltabexStreamingItem item = (VeltabexStreamingItem) streamingItems.get(position);

                // A click on a disabled HiRes row does nothing, so nothing is saved for it.
                if (!item.enable) {
                    return;
                }

                // The choice is applied later, when handler2 handles the message, after this click
                // callback has returned.
                handler2.sendEmptyMessage(position);
            }
        });
    }

    @Override
    public void initView() {
        resouce7 = WAApplication.instance.getResources();
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vtips = (LinearLayout) cview.findViewById(R.id.vtips);
        tv1 = (TextView) cview.findViewById(R.id.tv1);
        tv2 = (TextView) cview.findViewById(R.id.tv2);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(cview);

        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_more);
        vtitle.setText(ResourceUtils.getString("veltabex_Streaming"));
        vtitle.setEllipsize(TextUtils.TruncateAt.END);

        // The user info must be read before initList, since it decides both the level clamp and
        // whether the HiRes rows are enabled.
        userInfo = AuthUrlBuilder.getUserInfo();
        initList();
        // The adapter is created after initList, so it starts with all four rows and the correct
        // check mark.
        qualityAdapter = new QualityAdapter(getActivity());
        qualityAdapter.setItems(streamingItems);
        listView.setAdapter(qualityAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_streaming;
    }
}
