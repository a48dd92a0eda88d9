/*
 * Runs off the main thread and fills each item's albumArtURI from AlbumArtHelper, writing into the
 * fragment's shared albumInfos list. It then posts an AdapterRefresher to the fragment's
 * mainHandler, so that all view updates happen on the main thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;

import localmusic.adapter.LocalAlbumAdapter;

class AlbumArtLoader implements Runnable {
    final LocalAlbumAdapter adapter;
    final FragNormalLocalMusicAlbumDetails details;

    AlbumArtLoader(FragNormalLocalMusicAlbumDetails albumDetails, LocalAlbumAdapter adapter) {
        this.details = albumDetails;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.details.albumInfos.size(); ++i) {
            ((AlbumInfo) this.details.albumInfos.get(i)).albumArtURI = AlbumArtHelper.getAlbumArtUri((AlbumInfo) this.details.albumInfos.get(i));
        }
        // Posting only after the loop ends means the refresh sees every URI already set.
        this.details.mainHandler.post(new AdapterRefresher(this));
    }
}
