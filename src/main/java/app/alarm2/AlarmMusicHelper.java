/*
 * Wraps the chosen source item and its track list in an AlarmSourceInfo, puts that in an
 * AlarmContextItem named after the item, and passes it to the activity's onContextSelected.
 */
package app.alarm2;

import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public abstract class AlarmMusicHelper {

    public static void pickAlarmMusic(AlarmMusicSelectActivity activity, SourceItemBase item, List trackList) {
        AlarmSourceInfo alarmSourceInfo = new AlarmSourceInfo(item, trackList);
        AlarmContextItem contextItem = new AlarmContextItem("Deezer", alarmSourceInfo);
        contextItem.setName(item.Name);
        activity.onContextSelected(contextItem);
    }

}
