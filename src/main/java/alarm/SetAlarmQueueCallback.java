/*
 * Builds a SetAlarmQueue invocation whose AlarmContext input is one Alarm element inside an
 * AlarmList, with ten child elements in a fixed order; subclasses handle the result.
 */
package alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * RenderingControl action "SetAlarmQueue": adds or replaces one alarm, sent as "AlarmContext" XML
 * in the shape GetAlarmQueue returns (one element per alarm, one child per field).
 */
public abstract class SetAlarmQueueCallback extends ActionCallback {

    public SetAlarmQueueCallback(Service service, AlarmInfo alarm) {
        super(new ActionInvocation(service.getAction("SetAlarmQueue")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        // Each field goes through field(), so values are escaped and a null becomes an empty
        // element.
        getActionInvocation().setInput("AlarmContext", "<AlarmList><Alarm>" + field("Name", alarm.getName())
            + field("Context", alarm.getContext()) + field("Method", alarm.getMethod())
            + field("DeviceSource", alarm.getDeviceSource()) + field("Volume", alarm.getVolume())
            + field("PlayTime", alarm.getPlayTime()) + field("Enable", alarm.getEnable())
            + field("Trigger", alarm.getTrigger()) + field("DaysSpecial", alarm.getDaysSpecial())
            + field("UTCTime", alarm.getUTCTime()) + "</Alarm></AlarmList>");
    }

    private static String field(String name, Object value) {
        // The ampersand is replaced first so the entities added after it are not escaped again;
        // for example, "Rock & <Pop>" becomes "Rock &amp; &lt;Pop&gt;".
        String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
