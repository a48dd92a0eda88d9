package com.galsaza.service.errordevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.model.DeviceItem;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// What device repair rests on: a speaker the app cannot control is kept as an offline device that the list
// draws as its repair row, and one the user chose to forget is not taken again.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorDeviceRulesTest {

    @Test
    public void aSpeakerThatCannotBeControlledBecomesARepairRowAndAForgottenOneStaysOut() {
        ErrorDeviceManager errors = ErrorDeviceManager.getInstance();
        DeviceItem kitchen = device("uuid:FF000000-0000-0000-0000-000000000001", "Kitchen");
        errors.addDevice(kitchen.uuid, kitchen);
        assertSame(kitchen, errors.getDevice(kitchen.uuid));
        assertFalse(kitchen.bOnlineDevice);
        DeviceListAdapter list = new DeviceListAdapter(RuntimeEnvironment.getApplication(), null);
        list.setDeviceList(Collections.singletonList(kitchen));
        assertEquals(2, list.getItemViewType(0)); // the unknown-device row, with its repair button

        DeviceItem garage = device("uuid:FF000000-0000-0000-0000-000000000002", "Garage");
        errors.addRemovedDevice(garage.uuid);
        errors.addDevice(garage.uuid, garage);
        assertNull(errors.getDevice(garage.uuid));
    }

    static DeviceItem device(String uuid, String name) {
        DeviceItem item = new DeviceItem();
        item.uuid = uuid;
        item.Name = name;
        item.IP = "127.0.0.9";
        return item;
    }
}
