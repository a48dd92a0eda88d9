/*
 * Turns a JSON alarm report into an AlexaAlarmItem. parseAlexaAlarm reads four top-level integer
 * settings and passes the allAlarm array to parseAlarmStatusList, which builds one
 * AlarmStatusInfoItem per object through parseAlarmStatusItem. Alarm timestamps are reformatted by
 * TimeFormatter.formatDate. Each level catches JSONException itself and returns what it had read
 * so far, so callers get partly filled objects rather than that exception.
 */
package app.alarm;

import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析alexa alarm数据
 *
 */
public abstract class AlexaAlarmParser {

    /**
     * Fills one alarm from a JSON object; each key is optional, and an absent key leaves that
     * field at the item's default.
     */
    private static AlarmStatusInfoItem parseAlarmStatusItem(JSONObject x_json, int index){

        AlarmStatusInfoItem alarm = new AlarmStatusInfoItem();

        // One try covers every field, so a JSONException on one key skips the keys after it but
        // still returns the item.
        try {
            if(x_json.has("ID")) {
                String alarmId = x_json.getString("ID");
                if(!TextUtils.isEmpty(alarmId)){
                    // A non-numeric ID throws NumberFormatException, which the JSONException catch
                    // does not take, so it reaches the caller.
                    alarm.setId(Integer.parseInt(alarmId));
                }

            }

            if(x_json.has("Time")){
                String timestamp =x_json.getString("Time");
                // formatDate gives null for blank or unmatched text, leaving the time unset.
                String alarmTime =  TimeFormatter.formatDate(timestamp);
                if(!StringUtils.isBlank(alarmTime)){
                    alarm.setTime(alarmTime);
                }

            }

            if(x_json.has("LocalTime")){
                String localTimestamp =x_json.getString("LocalTime");
                // The raw value is stored first so it remains when formatting fails; a successful
                // format replaces it.
                alarm.setLocalTime(localTimestamp);
                String localAlarmTime =  TimeFormatter.formatDate(localTimestamp);
                if(!StringUtils.isBlank(localAlarmTime)){
                    alarm.setLocalTime(localAlarmTime);
                }
            }

            if(x_json.has("type")) {
                String alarmType = x_json.getString("type");
                // Unlike status and repeat, type is stored even when empty.
                alarm.setType(alarmType);
            }

            //状态
            if(x_json.has("status")) {
                String alarmStatus = x_json.getString("status");
                if(!TextUtils.isEmpty(alarmStatus)){
                    alarm.setStatus(alarmStatus);
                }

            }

            //重复
            if(x_json.has("repeat")) {
                String alarmRepeat = x_json.getString("repeat");
                if(!TextUtils.isEmpty(alarmRepeat)){
                    alarm.setRepeat(alarmRepeat);
                }
            }





        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alarm;

    }

    private static List parseAlarmStatusList(JSONArray jsonArray){

        JSONObject x_json = null;

        // Null or empty input gives null, not an empty list, so the item's alarm list can be null.
        if(jsonArray == null || jsonArray.length() == 0){
            return null;
        }

        List<AlarmStatusInfoItem> alarms =  new ArrayList<AlarmStatusInfoItem>();

        for(int i = 0 ; i < jsonArray.length() ; i++){
            try {
                // An element that is not an object throws here and is skipped, so three entries
                // with one number among them give two alarms.
                x_json = jsonArray.getJSONObject(i);
                alarms.add(parseAlarmStatusItem(x_json, i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return alarms;

    }

    public static AlexaAlarmItem parseAlexaAlarm(String result){

        // item stays null when result is not valid JSON, since the constructor below throws first.
        AlexaAlarmItem item =  null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            item = new AlexaAlarmItem();

            if(jsonObject.has("tonecount")) {
                String tonecount = jsonObject.getString("tonecount");
                if(!TextUtils.isEmpty(tonecount)){
                    // The settings arrive as strings; non-numeric text throws
                    // NumberFormatException out of this method.
                    item.setTonecount(Integer.parseInt(tonecount));
                }
            }

            //tonid
            if(jsonObject.has("toneid")) {

                String toneid = jsonObject.getString("toneid");
                if(!TextUtils.isEmpty(toneid)){
                    item.setToneid(Integer.parseInt(toneid));
                }
            }

            //prewake
            if(jsonObject.has("prewake")) {

                String prewake = jsonObject.getString("prewake");
                if(!TextUtils.isEmpty(prewake)){
                    item.setPrewake(Integer.parseInt(prewake));
                }

            }

            //volume
            if(jsonObject.has("volume")) {

                String volume = jsonObject.getString("volume");
                if(!TextUtils.isEmpty(volume)){
                    item.setVolume(Integer.parseInt(volume));
                }

            }

            //all alarm
            if(jsonObject.has("allAlarm")) {
                // If allAlarm is not an array, getJSONArray throws and the item keeps the four
                // settings already read.
                item.setmAlarmsList(parseAlarmStatusList(jsonObject.getJSONArray("allAlarm")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;

    }
}
