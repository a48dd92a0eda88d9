/*
 * Holds two lists of GATT UUID strings, one for services and one for characteristics. The arrays
 * are public and non-final, so any caller can replace or edit them.
 */
package ble.scan;

public abstract class BleUuids {    //GATT

    public static String[] serviceUuids={
            "01000100-4C69-6E6B-506C-617947415454",
            "0000180a-0000-1000-8000-00805f9b34fb",
            "83debca8-554f-4a43-ab65-afc8b1b02516"

    };

    public static String[] characteristicUuids={
            "02000100-4C69-6E6B-506C-617943484152",
            "00002a37-0000-1000-8000-00805f9b34fb"
            ,"83debca9-554f-4a43-ab65-afc8b1b02516"
            ,"CC16F6D4-1645-FA82-E340-65743AEC0747"

    };
}
