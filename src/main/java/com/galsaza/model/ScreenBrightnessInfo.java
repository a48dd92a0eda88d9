package com.galsaza.model;

public class ScreenBrightnessInfo {
}
