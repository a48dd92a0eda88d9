package com.galsaza.model.alarmlight;

public class DlgChooseitem {
}
