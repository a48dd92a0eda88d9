package com.galsaza.model;

public class LPDeviceConfig {
}
