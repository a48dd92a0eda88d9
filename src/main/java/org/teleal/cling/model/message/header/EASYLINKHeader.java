/*
 * This header's value is fixed to NotificationSubtype.EASYLINK. setString only checks the text
 * with an exact, case-sensitive match and leaves the stored value unchanged.
 */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.NotificationSubtype;

public class EASYLINKHeader extends UpnpHeader<NotificationSubtype> {

    public EASYLINKHeader() {
        setValue(NotificationSubtype.EASYLINK);
    }
    @Override
    public String getString() {
        return getValue().getHeaderString();
    }

    @Override
    public void setString(String s) {
        // A null input throws NullPointerException here rather than InvalidHeaderException.
        if (!s.equals(NotificationSubtype.EASYLINK.getHeaderString())) {
            throw new InvalidHeaderException("Invalid ST header value (not " + NotificationSubtype.EASYLINK + "): " + s);
        }
    }

}
