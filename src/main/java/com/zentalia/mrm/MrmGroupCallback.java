package com.zentalia.mrm;

/** Told the speaker's answer (its text) when a multi-room group change has been sent. */
public interface MrmGroupCallback {
    void onResult(String result);
}
