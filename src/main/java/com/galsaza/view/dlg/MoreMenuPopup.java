/*
 * Shows a full-screen menu for one network stream with two actions, editing it and saving it as a
 * preset, plus a Done button that just closes the menu. The constructor inflates the layout, looks
 * up the views, wires the clicks and then applies theme colors. That order is needed because both
 * the wiring and the theming read the view fields that findViews fills. Editing opens
 * FragEditNetWorkStream for the stream through the host fragment, while saving wraps the stream in
 * a one-item play list and passes it to PresetUtils. Both actions close the popup afterwards.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.galsaza.AudioPro.R;
import com.galsaza.model.OpenNetWorkStream;
import com.galsaza.view.pagesmsccontent.FragEditNetWorkStream;

import config.ThemeColors;
import app.playback.PresetUtils;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPopup extends PopupWindow {
    private final String TAG = "DlgStandbymodeTime_TAG";
    private View contentView = null;
    private View splitLine,splitLine1;
    private TextView subtitleView;
    private Context context;
    private TextView doneButton;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private TextView editLabel;
    private TextView presetLabel;
    private LinearLayout editLayout,presetLayout;
    ImageView editIcon;
    OpenNetWorkStream stream;
    Fragment fragment;

    public MoreMenuPopup(Context context, OpenNetWorkStream stream, Fragment fragment) {
        super();

        this.context = context;
        this.stream = stream;
        this.fragment = fragment;

        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_open_network_stream_more, null);
        setContentView(contentView);

        findViews();
        bindClickListeners();

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        this.setOutsideTouchable(false);
        // Being focusable lets the popup take key input such as Back.
        this.setFocusable(true);

        this.setAnimationStyle(R.style.dlg_favorite_anim_style);

        applyTheme();
    }

    private void bindClickListeners() {
        // All three views must be non-null here, so findViews has to run first.
        doneButton.setOnClickListener(view -> onCancelClick(view));
        editLayout.setOnClickListener(view -> onEditStreamClick(view));
        presetLayout.setOnClickListener(view -> onPresetClick(view));
    }

    private void findViews(){
        doneButton = contentView.findViewById(R.id.btn_cancel);
        topLayout = contentView.findViewById(R.id.vtop_rl);
        topLayout = contentView.findViewById(R.id.vtop_rl);
        splitLine1 =  contentView.findViewById(R.id.vspilt1);
        splitLine =  contentView.findViewById(R.id.vspilt);
        subtitleView = contentView.findViewById(R.id.top_title_sub_tv);
        editIcon = contentView.findViewById(R.id.icon_edit);
        editLabel = contentView.findViewById(R.id.tv_edit);
        editLayout = contentView.findViewById(R.id.ll_edit);
        presetLabel = contentView.findViewById(R.id.tv_preset);
        presetLayout = contentView.findViewById(R.id.ll_preset);

        bottomLayout = contentView.findViewById(R.id.vbottom);

        // Only these two labels get localized text; the guards skip them if the layout lacks those
        // views.
        if( doneButton!=null)
            doneButton.setText(ResourceUtils.getString("setting_Done"));
        if( subtitleView!=null)
            subtitleView.setText(ResourceUtils.getString("search_More"));
    }

    private void onCancelClick( View view) {
        dismiss();
    }

    /**
     * Replaces the host fragment with an edit page preloaded with this stream, then closes the
     * menu.
     */
    private void onEditStreamClick(View view) {
        FragEditNetWorkStream fragment1 = new FragEditNetWorkStream();
        fragment1.setStream(stream);
        FragmentNavigator.replaceFragment(fragment, fragment1, true);
        dismiss();
    }

    /**
     * Packs the stream into the list shape PresetUtils expects: a fixed CustomRadio account, a
     * header describing the station and a single track. The stream URL is reused as search URL,
     * header ID and track ID, so two streams with the same URL share one identity. With a null
     * stream the header stays blank and the track list is empty, yet it is still passed on.
     */
    private void onPresetClick(View view){
        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        LPAccount lpAccount = new LPAccount();
        lpAccount.setSource("CustomRadio");
        lpAccount.setUserId("CustomRadio");
        lpAccount.setToken("CustomRadio");
        lpPlayMusicList.setAccount(lpAccount);

        LPPlayHeader lpPlayHeader = new LPPlayHeader();
        List<LPPlayItem> lpPlayItemList = new ArrayList<>();
        if(stream!=null) {
            lpPlayHeader.setHeadTitle(stream.getTitle());
            lpPlayHeader.setMediaSource("CustomRadio");
            lpPlayHeader.setMediaType("RADIO-NETWORK");
            lpPlayHeader.setSearchUrl(stream.getUrl());
            lpPlayHeader.setHeadId(stream.getUrl());
            lpPlayHeader.setHeadType(4);

            LPPlayItem numItem = new LPPlayItem();
            numItem.setTrackName(stream.getTitle());
            numItem.setTrackUrl(stream.getUrl());
            numItem.setTrackId(stream.getUrl());
            numItem.setItemType(4);
            lpPlayItemList.add(numItem);
        }
        lpPlayMusicList.setHeader(lpPlayHeader);
        lpPlayMusicList.setList(lpPlayItemList);
        PresetUtils.presetMusicList(fragment, lpPlayMusicList);
        dismiss();
    }

    private void applyTheme(){
        // The cast assumes the top bar's background is a GradientDrawable; if it has none, the
        // method returns before any other view is colored.
        GradientDrawable gradientDrawable = (GradientDrawable)topLayout.getBackground();
        if(gradientDrawable == null){
            return;
        }
        // Three gradient stops, taken from the input color set rather than the header colors.
        int[] colors = new int[3];
        colors[0] = ThemeColors.inputBackgroundColor;
        colors[1] = ThemeColors.inputTextColor;
        colors[2] = ThemeColors.inputHintColor;
        gradientDrawable.setColors(colors);
        topLayout.setBackground(gradientDrawable);

        // The bottom panel and both rows share one fill color.
        bottomLayout.setBackgroundColor(ThemeColors.inputHintColor);
        editLayout.setBackgroundColor(ThemeColors.inputHintColor);
        presetLayout.setBackgroundColor(ThemeColors.inputHintColor);

        subtitleView.setTextColor(ThemeColors.titleTextColor);
        doneButton.setTextColor(ThemeColors.titleTextColor);
        editLabel.setTextColor(ThemeColors.titleTextColor);
        presetLabel.setTextColor(ThemeColors.titleTextColor);

        // The edit icon is tinted with the title color so it matches the labels.
        editIcon.setBackground(ResourceUtils.getTintedDrawable("icon_open_networkstream_edit", ThemeColors.titleTextColor));
        splitLine.setBackgroundColor(ResourceUtils.withAlpha(0.2f, ThemeColors.titleTextColor));
        splitLine1.setBackgroundColor(ResourceUtils.withAlpha(0.2f, ThemeColors.titleTextColor));
    }
}
