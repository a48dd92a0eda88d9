/*
 * Holds the day and hour skip counts still remaining, each zero by default.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHeartRadioStreamUrlItem implements Serializable {
    public int daySkipsRemaining = 0;
    public int hourSkipsRemaining = 0;
}
