/*
 * Section header row of type 0 that holds a title and an optional subtitle. The subtitle view is
 * shown only when the subtitle is non-empty.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.youth.banner.R;

import utils.AppUtils2;

public class HomeMusicShareHeaderItem extends HomeMusicShareItem<HomeMusicShareHeaderItem.HeaderData> {

    /**
     * The constructor is private, so headers can only be built through the create factories.
     */
    private HomeMusicShareHeaderItem(HeaderData data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public static HomeMusicShareHeaderItem create(String title) {
        // A title-only header gets an empty subtitle, which convert then hides.
        return create(title, "");
    }

    public static HomeMusicShareHeaderItem create(String title, String subTitle) {
        return new HomeMusicShareHeaderItem(new HeaderData(title, subTitle));
    }

    @Override
    public void convert(BaseViewHolder helper, HeaderData data) {
        helper.setText(R.id.title, data.title);
        // Both branches set visibility explicitly because view holders are recycled. Without this,
        // a reused row that once showed a subtitle would keep showing it.
        if (AppUtils2.isNotEmpty(data.subTitle)) {
            helper.setText(com.galsaza.AudioPro.R.id.subTitle, data.subTitle);
            helper.setGone(com.galsaza.AudioPro.R.id.subTitle, false);
        } else {
            helper.setGone(com.galsaza.AudioPro.R.id.subTitle, true);
        }
    }

    /**
     * The fields are package-private and are read directly by convert.
     */
    public static class HeaderData {
        String title;
        String subTitle;

        public HeaderData(String title, String subTitle) {
            this.title = title;
            this.subTitle = subTitle;
        }
    }
}
