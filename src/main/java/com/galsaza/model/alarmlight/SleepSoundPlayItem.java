package com.galsaza.model.alarmlight;

public class SleepSoundPlayItem {
}
