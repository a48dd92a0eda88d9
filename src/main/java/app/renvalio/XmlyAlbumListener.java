/*
 * Receives either an album and its track list or the throwable that stopped the request.
 */
package app.renvalio;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;

import java.util.List;

public interface XmlyAlbumListener
{
    public abstract void onSuccess(XmlyNewAlbumListItem album, List tracks);
    public abstract void onFailure(Throwable error);
}
