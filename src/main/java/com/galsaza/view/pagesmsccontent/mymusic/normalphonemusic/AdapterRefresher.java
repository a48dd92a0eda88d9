/*
 * Runs on the main thread after AlbumArtLoader has filled in art URIs, and redraws the header and
 * the list with them.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

class AdapterRefresher implements Runnable {
    final AlbumArtLoader loader;

    AdapterRefresher(AlbumArtLoader albumArtLoader) {
        this.loader = albumArtLoader;
    }

    @Override
    public void run() {
        this.loader.details.refreshHeader();
        // Hands the list over again, so the rows pick up the new albumArtURI values set on the
        // background thread.
        this.loader.adapter.setMode(0);
        this.loader.adapter.setItems(this.loader.details.albumInfos);
        this.loader.adapter.notifyDataSetChanged();
    }
}
