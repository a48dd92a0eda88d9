/*
 * Completion handler for a playlist edit started by FragPlaylistDetail.updatePlaylist. It keeps
 * the new name and visibility flags, and on success posts a PlaylistEditUpdater to the fragment's
 * uiHandler, so the view changes run on that handler's thread.
 */
package com.galsaza.view.pagesmsccontent.veltabex.playlist;

import java.util.List;

import app.veltabex.VeltabexApi;

class PlaylistEditCallback implements VeltabexApi.ApiCallback {
    final FragPlaylistDetail owner;
    final String name;
    final boolean isCollaborative;
    final boolean isPublic;

    PlaylistEditCallback(FragPlaylistDetail owner, String name, boolean isCollaborative, boolean isPublic) {
        this.owner = owner;
        this.name = name;
        this.isCollaborative = isCollaborative;
        this.isPublic = isPublic;
    }

    @Override
    public void onError(Throwable t, int errorCode)
    {

    }

    @Override
    public void onSuccess(List items)
    {
        if (owner.uiHandler == null)
            return;
        owner.uiHandler.post(new PlaylistEditUpdater(this));
    }
}
