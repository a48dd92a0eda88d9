/*
 * This header's value is fixed to NotificationSubtype.DMSALL. setString only checks the text with
 * an exact, case-sensitive match and leaves the stored value unchanged.
 */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.NotificationSubtype;

public class DMSAllHeader extends UpnpHeader<NotificationSubtype> {

    public DMSAllHeader() {
        setValue(NotificationSubtype.DMSALL);
    }
    @Override
    public String getString() {
        return getValue().getHeaderString();
    }

    @Override
    public void setString(String s) {
        // A null input throws NullPointerException here rather than InvalidHeaderException.
        if (!s.equals(NotificationSubtype.DMSALL.getHeaderString())) {
            throw new InvalidHeaderException("Invalid ST header value (not " + NotificationSubtype.DMSALL + "): " + s);
        }
    }

}
