package com.galsaza.utils.FirmwareUpdateWithApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

// App-side firmware download: a downloaded image is kept only if its MD5 matches the server's list.
public class Md5UtilsTest {

    @Test
    public void fileDigestKeepsLeadingZeroesAndAMissingFileHasNone() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        try {
            Files.write(file.toPath(), "a".getBytes(StandardCharsets.US_ASCII));
            assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5OfFile(file));
        } finally {
            file.delete();
        }
        assertNull(Md5Utils.md5OfPath(file.getAbsolutePath()));
    }
}
