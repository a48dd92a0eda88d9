package com.galsaza.model;

public class DeviceState {
}
