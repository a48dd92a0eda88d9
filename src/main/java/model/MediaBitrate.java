package model;

/** One stream of a Qingting program: bitrate, file path and its qetag. */
public class MediaBitrate {
    public long bitrate;
    public String filePath = "";
    public String qetag = "";
}
