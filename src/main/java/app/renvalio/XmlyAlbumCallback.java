/*
 * Result callback for an album request: the album with its tracks, or the error.
 */
package app.renvalio;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;

import java.util.List;

public interface XmlyAlbumCallback
{
    public abstract void onSuccess(XmlyNewAlbumListItem album, List tracks);
    public abstract void onFailure(Throwable error);
}
