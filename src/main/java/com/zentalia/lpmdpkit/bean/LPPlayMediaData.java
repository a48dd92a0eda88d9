package com.zentalia.lpmdpkit.bean;

/**
 * A music list made ready for the speaker: its queue context (playData, the PlayList XML the
 * play-queue service takes), the queue's name and the 1-based track to start from.
 */
public class LPPlayMediaData {
    private String playData;
    private String queueName;
    private int index;

    public String getPlayData() {
        return playData;
    }

    public void setPlayData(String playData) {
        this.playData = playData;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
