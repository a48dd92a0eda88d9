/*
 * Mutable holder that pairs an AlbumInfo with its position and a total count; the only constructor
 * sets all three public fields.
 */
package app.playitem;

import com.galsaza.model.AlbumInfo;

public class AlbumSelection {

    public int position;
    public AlbumInfo albumInfo;
    public int total;

    public AlbumSelection(int position, AlbumInfo albumInfo, int total){
        this.position = position;
        this.albumInfo = albumInfo;
        this.total = total;
    }
}
