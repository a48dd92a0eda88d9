/*
 * Placeholder row of type -1 for the loading layout. It fills two hint texts and tints the wave
 * loading bars with the primary text color.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.utils.ResourceUtils;
import com.zentalia.wiimu.common.widget.loadingview.WaveLoadingView;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;

public class HomeMusicLoadingItem extends HomeMusicShareItem<String> {

    public HomeMusicLoadingItem() {
        // The row carries no data of its own; convert ignores the empty string passed to the
        // superclass.
        super("");
    }

    @Override
    public int getItemType() {
        return -1;
    }

    @Override
    public void convert(BaseViewHolder helper, String data) {
        // Both texts are static strings from HomeMusicClient.HomeMusicStrings, so every loading
        // row shows the same hints.
        helper.setText(R.id.tips, HomeMusicClient.HomeMusicStrings.searchHint);
        helper.setText(R.id.subTips, HomeMusicClient.HomeMusicStrings.deviceHint);
        ((WaveLoadingView) helper.getView(R.id.loadingView)).setBarColor(ResourceUtils.getColor2(com.galsaza.AudioPro.R.color.text_color_primary));
    }
}
