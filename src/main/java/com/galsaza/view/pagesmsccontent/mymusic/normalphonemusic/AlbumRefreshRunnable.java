/*
 * Runs on the fragment's handler once AlbumArtUpdater finishes. It refreshes the header, then
 * resets the adapter to mode 0 with the updated albumList and redraws it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

class AlbumRefreshRunnable implements Runnable {
    final AlbumArtUpdater updater ;

    AlbumRefreshRunnable( final AlbumArtUpdater tinner) {
        updater = tinner;
    }

    @Override
    public void run() {
        updater.fragment.updateHeader() ;
        updater.adapter.setMode( 0 );
        updater.adapter.setItems( updater.fragment.albumList );
        updater.adapter.notifyDataSetChanged();
    }
}
