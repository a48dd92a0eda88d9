/*
 * Applies a successful playlist edit on the fragment's handler thread. It stores the new name on
 * playlistItem(), shows it in the title, notifies observers with Type_Edit_Playlist_Name, and
 * relabels the visibility line from the flags the callback carries.
 */
package com.galsaza.view.pagesmsccontent.veltabex.playlist;

import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import app.resources3.ResourceUtils;

class PlaylistEditUpdater implements Runnable {
    final PlaylistEditCallback callback;

    PlaylistEditUpdater(PlaylistEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((SortModel) callback.owner.playlistItem()).name = callback.name;
        // The name is written to the model first, so later readers such as showDlg and
        // presetAlbums see the new value.
        callback.owner.titleText.setText(((SortModel) callback.owner.playlistItem()).name);
        MessageItem msgItem = new MessageItem(MessageType.Type_Edit_Playlist_Name);
        VeltabexObervableInstaller.me().notifyVeltabexStatus(msgItem);
        // Same precedence as the header: collaborative over public, and neither means private.
        if (callback.isCollaborative) {
            callback.owner.visibilityText.setText(ResourceUtils.getString("veltabex_Collaborative"));
        } else if (callback.isPublic) {
            callback.owner.visibilityText.setText(ResourceUtils.getString("veltabex_Public"));
        } else {
            callback.owner.visibilityText.setText(ResourceUtils.getString("veltabex_Private"));
        }
    }
}
