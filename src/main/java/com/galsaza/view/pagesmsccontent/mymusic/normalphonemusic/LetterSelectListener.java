/*
 * Jumps the fragment's list to the touched side-bar letter's section, scrolling there smoothly;
 * blank letters are ignored.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.view.custom_view.SideBar;

import localmusic.adapter.IndexedAlbumAdapter;

class LetterSelectListener implements SideBar.OnTouchingLetterChangedListener {
    final FragNormalLocalPhoneMusicMain fragment;
    final IndexedAlbumAdapter adapter;

    LetterSelectListener(FragNormalLocalPhoneMusicMain main, IndexedAlbumAdapter adapter) {
        fragment = main;
        this.adapter = adapter;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (StringUtils.isBlank(s)) {
            return;
        }

        // Only the first character is used as the section key, and a position of -1 (no such
        // section) leaves the list where it is.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            fragment.vptrList.setSelection(position);
            fragment.vptrList.smoothScrollToPosition(position);
        }
    }
}
