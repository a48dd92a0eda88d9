package com.galsaza.model;

public class ConfigSettingInfo {
}
