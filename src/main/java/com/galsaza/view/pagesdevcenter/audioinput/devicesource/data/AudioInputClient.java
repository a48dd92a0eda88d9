/*
 * Builds and matches the payload of audio input events: an EventModel keeps a device's uuid, an
 * input type name and a recommended name. Its checks tell a receiver whether an event concerns a
 * given device and input, comparing the input either by name or by the code AudioInputHelper gives
 * the stored name.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data;

import com.galsaza.model.DeviceItem;

import device.audioinput.AudioInputHelper;

/** The audio input events posted on the EventBus. */
public class AudioInputClient {

    public static class Event {

        public static class EventModel {
            public String deviceUUID;
            public String inputType;
            public String recommendName;

            public static EventModel create(DeviceItem device, String inputType, String recommendName) {
                EventModel eventModel = new EventModel();
                // A null device is stored as an empty uuid rather than null.
                eventModel.deviceUUID = device == null ? "" : device.uuid;
                eventModel.inputType = inputType;
                eventModel.recommendName = recommendName;
                return eventModel;
            }

            private boolean isTheInputType(String inputType) {
                return inputType != null && inputType.equals(this.inputType);
            }

            public boolean isTheDevice(DeviceItem device) {
                return (device != null) && device.uuid.equals(deviceUUID);
            }

            public boolean isTheRecommendName(DeviceItem item, String inputType) {
                return isTheDevice(item) && isTheInputType(inputType);
            }

            public boolean isTheInputType(int inputType) {
                // The stored name is turned into its code on each call, so the int and String
                // overloads agree only as far as AudioInputHelper's mapping does.
                return inputType == AudioInputHelper.getInputTypeCodeFor(this.inputType);
            }

            /**
             * Both overloads match on device and input type alone; the recommended name plays no
             * part in the match.
             */
            public boolean isTheRecommendName(DeviceItem device, int inputType) {
                return isTheDevice(device) && isTheInputType(inputType);
            }
        }
    }
}
