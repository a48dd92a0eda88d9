package com.galsaza.view.pagesmsccontent.tidal;

import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.pulltorefresh.library.view.PTRListView;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the Tidal pages: the song-option menu, pull-to-refresh and alarm mode of FragTabBackBase,
 * plus the item of the music-source loading dialog and the alarm pick of a Tidal track.
 */
public class FragTidalBase extends FragTabBackBase {

    /** What the music-source loading dialog shows; pages fill it before each show. */
    protected CusDialogProgItem progItem = new CusDialogProgItem();

    protected PTRListView mPTRListView;

    /** Set when this page logged the user out of Tidal. */
    protected boolean isMeLogout = false;

    /**
     * In alarm mode a tapped track becomes the alarm's music: the list, starting at the tapped
     * track, goes to the AlarmMusicSelectActivity host under the track's title. Other hosts get
     * nothing.
     */
    protected void setAlarm(SourceItemBase source, List items, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        if (!(getActivity() instanceof AlarmMusicSelectActivity)) {
            return;
        }
        List<AlbumInfo> queue = new ArrayList<>(items);
        Collections.rotate(queue, -position);
        AlarmContextItem context = new AlarmContextItem("Tidal", new AlarmSourceInfo(source, queue));
        context.setName(((AlbumInfo) items.get(position)).title);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(context);
    }
}
