package smbshare

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist

/** One entry of a playlist file on an SMB share, with its SMB path resolved against the share. */
class SmbFileInfo(val segment: HlsMediaPlaylist.Segment, val smbUrl: String) {
    val path: String
        get() = smbUrl
}
