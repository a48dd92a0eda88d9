/*
 * Plain record of a track's id, name, artist and image URL.
 */
package app.playitem;

public class TrackData {
    public String trackId = "";
    public String trackName = "";
    public String artistName = "";
    public String imageUrl = "";
}
