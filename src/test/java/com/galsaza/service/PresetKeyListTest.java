package com.galsaza.service;

import static org.junit.Assert.assertEquals;

import com.galsaza.view.dlg.PresetKeyDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parser.QueueContextParser;
import presets.PresetItem;

// The speaker's preset key list as the preset pages read and write it: key n is the n-th slot shown, an empty key
// an empty slot, and a slot written back keeps its key.
@RunWith(RobolectricTestRunner.class)
public class PresetKeyListTest {

    @Test
    public void keysKeepTheirSlotsFromTheSpeakerToTheScreenAndBack() throws Exception {
        String fromSpeaker = "<?xml version=\"1.0\"?><KeyList><ListName>KeyList</ListName>"
            + "<Key2><Name>Evening</Name><Source>TuneIn</Source></Key2><Key4><Name>Jazz</Name><Source>Tidal</Source></Key4></KeyList>";
        List<PresetItem> shown = PresetKeyDialog.fillPresetList(QueueContextParser.parse(fromSpeaker), 6);
        assertEquals(5, shown.size());
        assertEquals("", shown.get(0).name);
        assertEquals("Evening", shown.get(1).name);
        assertEquals("Jazz", shown.get(3).name);
        assertEquals("Tidal", shown.get(3).source);

        shown.get(0).name = "Morning";
        shown.get(0).source = "Local";
        List<PresetItem> again = PresetKeyDialog.fillPresetList(QueueContextParser.parse(DeviceService.keyList(shown)), 6);
        assertEquals("Morning", again.get(0).name);
        assertEquals("Evening", again.get(1).name);
        assertEquals("", again.get(2).name);
        assertEquals("Jazz", again.get(3).name);
    }
}
