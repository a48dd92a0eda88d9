/*
 * Builds the base fragment for the local music tabs. initOptionList turns the "song_options"
 * string array into SongOptionItem entries, setting visibility, enabled state, type and icon by
 * array position. initPageView can also re-lay the title bar so the back button and title sit at
 * the left. The lifecycle and dialog overrides here only pass through to FragTabBackBase.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import app.resources3.ResourceUtils;

public class FragTabLocBase extends FragTabBackBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds moptionList with one item per entry of "song_options", and the item's title is the
     * resolved string named by that entry. Positions 1 and 2, and any past 9, fall to the default
     * case and become hidden, disabled, type -1 items with no icon. With ten names, the list holds
     * ten items, and positions 3, 4, 5, 6 and 7 are the visible ones (6 and 7 only while
     * hideExtraSongOptions is off).
     */
    @Override
    public void initOptionList() {
        strOptions = ResourceUtils.getStringArray("song_options");
        // With no array, the method returns before clearing, so the previous options stay as they
        // were.
        if (strOptions == null)
            return;

        // Clearing stops repeated calls from stacking duplicate entries. The add at the end of the
        // loop still needs moptionList to exist beforehand, because nothing here creates it.
        if (moptionList != null) {
            moptionList.clear();
        }

        for (int i = 0; i < strOptions.length; i++) {
            SongOptionItem mSongOptionItem = new SongOptionItem();
            mSongOptionItem.strTitle = ResourceUtils.getString(strOptions[i]);
            // In every handled case option_Type equals the array position, so code that reads the
            // type and code that reads the index see the same number.
            switch (i) {
                // Position 0 stays enabled but is not shown in the menu.
                case 0:
                    mSongOptionItem.bVisible = false;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 0;
                    mSongOptionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 3:
                    mSongOptionItem.bVisible = true;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 3;
                    mSongOptionItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 4:
                    mSongOptionItem.bVisible = true;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 4;
                    mSongOptionItem.icon_ID = R.drawable.icon_option2;
                    break;
                case 5:
                    mSongOptionItem.bVisible = true;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 5;
                    mSongOptionItem.icon_ID = R.drawable.icon_option3;
                    break;
                case 6:
                    mSongOptionItem.bVisible = true;
                    mSongOptionItem.bEnable = true;
                    // Positions 6 and 7 are visible by default, and the hideExtraSongOptions
                    // configuration flag can hide them.
                    if (AppConfig.hideExtraSongOptions)
                        mSongOptionItem.bVisible = false;
                    mSongOptionItem.option_Type = 6;
                    mSongOptionItem.icon_ID = R.drawable.icon_option4;
                    break;
                case 7:
                    mSongOptionItem.bVisible = true;
                    mSongOptionItem.bEnable = true;
                    if (AppConfig.hideExtraSongOptions)
                        mSongOptionItem.bVisible = false;
                    mSongOptionItem.option_Type = 7;
                    mSongOptionItem.icon_ID = R.drawable.icon_option5;
                    break;
                // Positions 8 and 9 are enabled but hidden, and each keeps its own icon.
                case 8:
                    mSongOptionItem.bVisible = false;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 8;
                    mSongOptionItem.icon_ID = R.drawable.icon_option7_an;
                    break;
                case 9:
                    mSongOptionItem.bVisible = false;
                    mSongOptionItem.bEnable = true;
                    mSongOptionItem.option_Type = 9;
                    mSongOptionItem.icon_ID = R.drawable.icon_option6_an;
                    break;
                default:
                    mSongOptionItem.bVisible = false;
                    mSongOptionItem.bEnable = false;
                    mSongOptionItem.option_Type = -1;
                    mSongOptionItem.icon_ID = 0;
                    break;
            }

            moptionList.add(mSongOptionItem);
        }
    }

    @Override
    public void showMusicSourceSpecialLoadingDialog(CusDialogProgItem item) {
        super.showMusicSourceSpecialLoadingDialog(item);
    }

    @Override
    public void optionNextPlay() {
        super.optionNextPlay();
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);

        // These layout params replace the ones from the layout XML outright, so any rules set
        // there for these two views are dropped while the flag is on.
        if (AppConfig.leftAlignedTitleBar) {
            View vrlback = view.findViewById(R.id.rl_back);
            // The null checks let layouts that lack a back button or a title view go through
            // unchanged.
            if (vrlback != null) {
                RelativeLayout.LayoutParams Layoutlps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                Layoutlps.addRule(RelativeLayout.CENTER_VERTICAL);
                Layoutlps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The back button is pinned to the parent's left edge, centred vertically, with a
                // width_5 margin converted to whole pixels.
                int left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                Layoutlps.leftMargin = left;
                vrlback.setLayoutParams(Layoutlps);
            }
            View vtitle = view.findViewById(R.id.vtitle);
            if (vtitle != null) {
                RelativeLayout.LayoutParams Layoutlps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                Layoutlps.addRule(RelativeLayout.CENTER_VERTICAL);
                int left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                Layoutlps.leftMargin = left;
                // RIGHT_OF places the title just after rl_back. It only takes effect when rl_back
                // is a sibling in the same RelativeLayout.
                Layoutlps.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                vtitle.setLayoutParams(Layoutlps);
            }
        }
    }
}
