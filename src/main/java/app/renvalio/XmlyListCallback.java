/*
 * Callback receiving the album list on success or the error.
 */
package app.renvalio;

import java.util.List;

public abstract class XmlyListCallback
{
	public abstract void onSuccess(List albums);
	public abstract void onFailure(Throwable error);

}
