package com.galsaza.view.dlg;

/** EventBus event: the device's audio output changed, so views showing it refresh. */
public class AudioOutputEvent {
}
