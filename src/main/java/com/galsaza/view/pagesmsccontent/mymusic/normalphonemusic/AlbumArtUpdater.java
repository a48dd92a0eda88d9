/*
 * Resolves the album art URI of each entry in the fragment's albumList off the main thread and
 * writes it back into that entry. It then posts an AlbumRefreshRunnable to the fragment's handler
 * so the header and adapter pick up the new URIs.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;

import localmusic.adapter.LocalAlbumAdapter;

class AlbumArtUpdater implements Runnable {
    final FragNormalLocalMusicArtistDetails fragment ;
    final LocalAlbumAdapter adapter ;

    AlbumArtUpdater(final FragNormalLocalMusicArtistDetails tfragment, final LocalAlbumAdapter tadapter) {
        fragment = tfragment ;
        adapter = tadapter ;
    }


    @Override
    public void run() {
        for ( int j = 0 ; j < fragment.albumList.size() ; j++ ) {
            ((AlbumInfo)fragment.albumList.get(j)).albumArtURI = AlbumArtHelper.resolveAlbumArtUri( (AlbumInfo) fragment.albumList.get(j) );
        }
        fragment.handler.post( new AlbumRefreshRunnable( this ) );
    }


}
