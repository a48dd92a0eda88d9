/*
 * One sleep timer choice: a duration in seconds, a type code and a title, each with a getter and a
 * setter.
 */
package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class PlayMoreSleepTimerItem implements Serializable {
    /**
     * Zero by default, like type.
     */
    public int seconds = 0;
    public int type = 0;
    public String title = "";

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
