package com.galsaza.model.event_bus;

public class DeviceAddMessage {
}
