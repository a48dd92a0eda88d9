/*
 * Fired with the update list's items and the tapped row's position.
 */
package app.deviceupdate;

import java.util.List;

public interface OnUpdateClickListener
{
    public abstract void onUpdateClick(List deviceList, int pos);
}
