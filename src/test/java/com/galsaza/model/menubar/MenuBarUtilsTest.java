/*
 * Checks the parsing helpers that turn a speaker's replies into menu choices. A hex format mask
 * decides which audio types count as decodable. A status JSON yields the capability masks for
 * services and inputs. A medium name maps to a play-medium key, with network play as the fallback.
 */
package com.galsaza.model.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.DeviceProperty;

import org.junit.Test;

// Inputs and audio output: what a speaker's replies say about its inputs and formats.
public class MenuBarUtilsTest {

    @Test
    public void theHexFormatMaskASpeakerRepliesTellsWhichFormatsItDecodes() {
        // "0x0A" parses to 10, and the long result is narrowed to int because isAudioTypeSupported
        // takes an int mask.
        int mask = (int) MenuBarUtils.parseHexValue("0x0A");
        assertTrue(MenuBarUtils.isAudioTypeSupported("AC3", mask));
        assertTrue(MenuBarUtils.isAudioTypeSupported("dts", mask));
        assertFalse(MenuBarUtils.isAudioTypeSupported("PCM", mask));
        assertTrue(MenuBarUtils.isAudioTypeSupported("FLAC", mask));
        // An uppercase 0X prefix is accepted, and the full 32-bit value stays positive only
        // because the result is a long.
        assertEquals(0xFFFFFFFFL, MenuBarUtils.parseHexValue("0XFFFFFFFF"));
    }

    @Test
    public void aSpeakersStatusTellsTheMusicServicesAndInputsItOffers() {
        DeviceProperty status = DeviceProperty.withJsonConvert("{\"plm_support\":\"0x12\",\"streams\":\"0x10400000\"}");
        assertEquals(-1, status.streamAll); // no combined mask: the menu reads streams
        MenuBarCapability cap = new MenuBarCapability(status.capability, status.plm_support, status.streams);
        assertTrue(MenuBarUtils.isSupported(cap, 22)); // Spotify
        assertTrue(MenuBarUtils.isSupported(cap, 28)); // Deezer
        assertFalse(MenuBarUtils.isSupported(cap, 18)); // TIDAL
        assertTrue(MenuBarUtils.isSupported(cap, 1)); // line-in
        assertFalse(MenuBarUtils.isSupported(cap, 2)); // Bluetooth
    }

    @Test
    public void thePlayMediumNamesTheInputAndAnythingElseIsNetworkPlay() {
        assertEquals("plm_line-in", MenuBarUtils.parseMediumType("LINE-IN"));
        // The surrounding spaces do not stop the name from being recognised.
        assertEquals("plm_coaxial", MenuBarUtils.parseMediumType(" co-axial "));
        assertEquals("PLM_CLOUD_PLAY", MenuBarUtils.parseMediumType("SONGLIST-NETWORK"));
        // Null and unknown names both fall back to network play rather than failing.
        assertEquals("PLM_CLOUD_PLAY", MenuBarUtils.parseMediumType(null));
    }
}
