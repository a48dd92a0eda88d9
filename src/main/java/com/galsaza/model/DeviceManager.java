package com.galsaza.model;

public class DeviceManager {
}
