package com.galsaza.model.alarmlight;

/** A sleep sound to play; the queue helper plays it from its source item. */
public class SleepSoundPlayItem {
}
