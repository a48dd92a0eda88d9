package pin;

import app.resources3.ResourceUtils;

/** The toast shown when a device asks for its access PIN before a change. */
public class AccessPinMessages {
    public static final String pinRequiredMessage = ResourceUtils.getString("devicelist_access_pin_required");
}
